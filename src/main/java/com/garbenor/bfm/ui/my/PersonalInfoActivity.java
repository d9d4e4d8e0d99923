/*
 * Shows and edits the local user's profile in a pull-to-refresh list. A pull-down fetches details
 * with HTTP_PersonalInfo, and onRefreshEventEnd fills the avatar and the info rows. Tapping a row
 * opens an editor, a chooser or a date dialog. Each result is stored in mHttpValues, shown in its
 * row at once and sent with HTTP_ChangePersonalInfo. Avatar changes go through an action sheet,
 * the camera or album, an optional crop and an HTTP_PostFile upload. On a successful change, the
 * sent values are merged into mUserDetail and the local User, and the vCard is saved.
 */
package com.garbenor.bfm.ui.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.ui.rank.SelectCityActivity;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.dialog.DateDialog;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FilePaths;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class PersonalInfoActivity extends PullToRefreshActivity implements View.OnClickListener,ActionSheet.ActionSheetListener,DateDialog.OnDateChooseEndListener{
	
	@ViewInject(id=R.id.lvPhoto)
	ListView			mListViewPhoto;
	@ViewInject(id=R.id.viewAvatar)
	View				mViewAvatar;
	@ViewInject(id=R.id.ivAvatar,click="onClick")
	ImageView			mImageViewAvatar;
	
	private ActionSheet			mActionSheet;
	private ActionSheet			mActionSheetAlbum;
	
	private TextView			mTextViewTitleRight;
	
	private InfoItemAdapter		mInfoAdapter;
	
	/**
	 * Request code for the album picker; onActivityResult sends its result to launchCrop or
	 * onPictureChoosed.
	 */
	public static final int RequestCode_LaunchChoosePhoto	= 15005;
	
	/**
	 * Fixed request codes for the free-text editors; they must stay clear of the ChooseInfo codes
	 * counted from 1200 and of 15001 and 15005.
	 */
	private int 	RequestCode_Nick	= 50;
	private int 	RequestCode_Sign	= 51;
	private int 	RequestCode_Position= 52;
	private int 	RequestCode_Height	= 53;
	private int 	RequestCode_Want	= 54;
	private int 	RequestCode_City	= 55;
	
	/**
	 * Next request code handed to a ChooseInfo; the five addChooseInfo calls in onCreate take 1200
	 * (industry) through 1204 (car state), in call order.
	 */
	private int		mRequestCodeInc		= 1200;
	
	/**
	 * Set once an avatar URL is known; tapping ivAvatar opens the full-size mXPicUrl only when
	 * this is true.
	 */
	private boolean	mHasHeadPic;
	private String	mXPicUrl;
	
	/**
	 * True after the avatar area is tapped; it makes uploads go as type "1". It is saved in
	 * instance state so the choice survives the activity being recreated while the camera or
	 * picker is open.
	 */
	private boolean mIsChooseAvatar;
	
	/**
	 * Pending profile changes keyed by server field name. Each edit adds to it and updateInfo
	 * sends all of it, so the map is cleared only after a successful HTTP_ChangePersonalInfo.
	 * Values from a failed request are sent again with the next edit.
	 */
	private HashMap<String,String> mHttpValues = new HashMap<String, String>();
	private UserDetail mUserDetail;
	
	/**
	 * Keyed by the displayed label (getString(resId)), because onItemClick looks rows up by
	 * InfoItem.name; labels must match those built in buildInfoItems.
	 */
	private HashMap<String, ChooseInfo> mMapNameToChooseInfo = new HashMap<String, ChooseInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsHideViewFirstLoad(true);
		setIsXProgressFocusable(true);
		setTheme(R.style.ActionSheetStyleIOS7);
		// With cropping on, album results go through launchCrop before onPictureChoosed uploads
		// them.
		mIsChoosePhotoCrop = true;
		if(savedInstanceState != null) {
			mIsChooseAvatar = savedInstanceState.getBoolean("choose_avatar", false);
		}
		
		mViewAvatar.setOnClickListener(this);
		
		// Each call registers one choice row and takes the next request code, so reordering these
		// calls changes which code belongs to which row.
		addChooseInfo(R.string.industry, "career_id", "career_name", BFMEventCode.HTTP_GetCareerList,"/user/career");
		addChooseInfo(R.string.emotion_state, "marriage_id", "marriage_name", BFMEventCode.HTTP_GetMarriageList,"/user/marriage");
		addChooseInfo(R.string.income, "revenue_id", "revenue_name", BFMEventCode.HTTP_GetRevenueList,"/user/revenue");
		addChooseInfo(R.string.house, "housing_id", "housing_name", BFMEventCode.HTTP_GetHousingList,"/user/housing");
		addChooseInfo(R.string.car_state, "cars_id", "cars_name", BFMEventCode.HTTP_GetCarsList,"/user/cars");
		
		// The id passed by onPullDownToRefresh (the local user) is sent under the "buser" key.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_PersonalInfo, new SimpleGetDetailRunner("/user/details",UserDetail.class).setIdHttpKey("buser"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ChangePersonalInfo, new SimpleRunner("/user/updata"));
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
		ba.mTitleTextStringId = R.string.personal_info;
		ba.mAddBackButton = true;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The header section (avatar layout) comes first, then the info rows; mInfoAdapter is kept
		// so rows can be replaced or updated later.
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new HeadAdapter(this));
		sa.addSection(mInfoAdapter = new InfoItemAdapter().setShowBottomLine(true));
		return sa;
	}
	
	public void addChooseInfo(int resId,String fieldName_id,String fieldName_name,int eventCode,String url){
		// The label string becomes the map key; an existing key would be overwritten, but the code
		// counter still advances.
		mMapNameToChooseInfo.put(getString(resId), new ChooseInfo(mRequestCodeInc++,fieldName_id,fieldName_name,eventCode,url));
	}
	
	public void addChooseInfo(int resId,String fieldName_id,String fieldName_name,int eventCode,String url,boolean bMultiLevel){
		// Same as above, but the multi-level flag makes onItemClick open MultiLevelChooseActivity
		// instead of ChooseListActivity.
		mMapNameToChooseInfo.put(getString(resId), new ChooseInfo(mRequestCodeInc++,fieldName_id,fieldName_name,eventCode,url).setIsMultiLevel(bMultiLevel));
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(BFMEventCode.HTTP_PersonalInfo, IMKernel.getLocalUser());
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// The detail is cached because change results are later merged into this same object.
			UserDetail ud = mUserDetail = event.findReturnParam(UserDetail.class);
			// Pre-select the current choice ids by reading the matching UserDetail fields
			for(ChooseInfo ci:mMapNameToChooseInfo.values()){
				// getField finds only public fields. A missing field, or a null value failing on
				// toString, is skipped and keeps the previous choose_id.
				try {
					Field f = ud.getClass().getField(ci.httpKey_id);
					ci.choose_id = f.get(ud).toString();
				} catch (Exception e) {
					continue;
				}
			}
			
			XApplication.setBitmap(mImageViewAvatar, ud.thumb_pic,R.drawable.avatar_user);
			// The avatar view is only made visible, and viewing enabled, when a thumbnail URL
			// exists; the full-size URL is kept for the viewer.
			if(!TextUtils.isEmpty(ud.thumb_pic)){
				mHasHeadPic = true;
				mXPicUrl = ud.pic;
				mImageViewAvatar.setVisibility(View.VISIBLE);
			}
			
			mInfoAdapter.replaceAll(buildInfoItems(ud));
		}
	}

	/**
	 * List order here is display order. Rows with showArrow(false) (phone, online time, region)
	 * match no branch in onItemClick, so tapping them does nothing.
	 */
	public List<InfoItem> buildInfoItems(UserDetail ud){
		List<InfoItem> iis = new ArrayList<InfoItem>();
		
		iis.add(new InfoItem(R.string.nick,ud.getName()));
		iis.add(new InfoItem(R.string.phone,ud.phone).showArrow(false));
		iis.add(new InfoItem(R.string.industry,ud.career_name));
		iis.add(new InfoItem(R.string.position,ud.position));
		// "cm" is appended only to a non-empty height, e.g. "175" shows "175cm" and an empty value
		// shows "".
		iis.add(new InfoItem(R.string.userinfo_height,TextUtils.isEmpty(ud.user_height)?"":ud.user_height + "cm"));
		iis.add(new InfoItem(R.string.birthday, BUtils.getFormatBirthday(ud.getBirthday())));
		iis.add(new InfoItem(R.string.emotion_state,ud.marriage_name));
		iis.add(new InfoItem(R.string.userinfo_want,ud.most_want).setWideMode(true));
		iis.add(new InfoItem(R.string.personal_desc,ud.explain));
		iis.add(new InfoItem(R.string.userinfo_onlinetime, BUtils.getFormatTimeY(ud.last_do_time)).setWideMode(true).showArrow(false));
		iis.add(new InfoItem(R.string.userinfo_city, ud.live_city));
		iis.add(new InfoItem(R.string.income,ud.revenue_name));
		iis.add(new InfoItem(R.string.house,ud.housing_name));
		iis.add(new InfoItem(R.string.car_state,ud.cars_name));
		
		// Region shows the device's local city from BUtils rather than a field of the detail.
		iis.add(new InfoItem(R.string.region, BUtils.getLocalCity()).showArrow(false));
		return iis;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewAvatar:
			// A square crop and avatar mode are set before the sheet opens, so later camera, crop
			// and upload steps treat the picture as an avatar.
			mIsCropPhotoSquare = true;
			mIsChooseAvatar = true;
			showActionSheet();
			break;
		case R.id.ivAvatar:
			if(mHasHeadPic){
				LookPhotosActivity.launch(this, mXPicUrl, null);
			}
			break;
		}
	}
	
	/**
	 * The first button label differs by mode, and hasTitle(true) is set on the sheet.
	 * onOtherButtonClick acts only on index 1 (camera) and index 2 (album).
	 */
	public void showActionSheet(){
		if (mIsChooseAvatar) {
			mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(R.string.cancel)
					.setOtherButtonTitles(getString(R.string.personalinfo_change_avatar), 
							getString(R.string.photograph),getString(R.string.choose_from_albums))
					.setCancelableOnTouchOutside(true).setListener(this).show();
		} else {
			mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(R.string.cancel)
					.setOtherButtonTitles(getString(R.string.personalinfo_add_photo),
							getString(R.string.photograph), getString(R.string.choose_from_albums))
					.setCancelableOnTouchOutside(true).setListener(this).show();
		}
		mActionSheet.hasTitle(true);
	}

	protected void showActionSheetAlbum() {
		mActionSheetAlbum = new ActionSheet.Builder(this,
				getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.delete))
				.setListener(this).show();
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 1 opens the camera with the avatar flag as argument; index 2 opens the album
		// picker in both modes. Index 0 is ignored.
		if (actionSheet == mActionSheet) {
			if (1 == index) {
				if (mIsChooseAvatar) {
					launchCameraPhoto(true);
				} else {
					launchCameraPhoto(false);
				}
			} else if (2 == index) {
				if (mIsChooseAvatar) {
					ChoosePhotoActivity.launchForResult(this,
							RequestCode_LaunchChoosePhoto);
				} else {
					ChoosePhotoActivity.launchForResult(this,
							RequestCode_LaunchChoosePhoto);
				}
			}
		} else if (actionSheet == mActionSheetAlbum) {
			// Delete is the only button; the photo to delete is whatever getTag() returns, cast to
			// UserDetail.Photo.
			if (index == 0) {
				UserDetail.Photo p = (UserDetail.Photo) getTag();
				pushEvent(BFMEventCode.HTTP_DeletePhoto, p.getId());
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("choose_avatar", mIsChooseAvatar);
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// The type string is sent as the first event parameter; onEventRunEnd reads it back to
		// choose between the avatar update ("1") and adding a photo ("2").
		if (mIsChooseAvatar) {
			pushEvent(EventCode.HTTP_PostFile, "1", filePath);
		} else {
			pushEvent(EventCode.HTTP_PostFile, "2", filePath);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof InfoItem){
			InfoItem ii = (InfoItem)item;
			// Rows are routed by label. A ChooseInfo hit opens a list chooser; otherwise the label
			// is compared against each editor's string, and the current text and label are passed
			// as "data" and "title".
			ChooseInfo ci = mMapNameToChooseInfo.get(ii.name);
			if(ci == null){
				Bundle b = new Bundle();
				b.putString("data", String.valueOf(ii.info));
				b.putString("title", ii.name);
				if(BUtils.textEquals(ii.name, R.string.nick)){
					SystemUtils.launchActivityForResult(this, EditNameActivity.class, b, RequestCode_Nick);
				}else if(BUtils.textEquals(ii.name, R.string.personal_desc)){
					SystemUtils.launchActivityForResult(this, EditSignActivity.class, b, RequestCode_Sign);
				}else if(BUtils.textEquals(ii.name, R.string.position)){
					SystemUtils.launchActivityForResult(this, EditNameActivity.class, b, RequestCode_Position);
				}else if(BUtils.textEquals(ii.name, R.string.userinfo_height)){
					SystemUtils.launchActivityForResult(this, EditHeightActivity.class, b, RequestCode_Height);
				}else if(BUtils.textEquals(ii.name, R.string.userinfo_want)){
					SystemUtils.launchActivityForResult(this, EditWantActivity.class, b, RequestCode_Want);
				}else if(BUtils.textEquals(ii.name, R.string.userinfo_city)){
					SystemUtils.launchActivityForResult(this, SelectCityActivity.class, b, RequestCode_City);
				}else if(BUtils.textEquals(ii.name, R.string.birthday)){
					new DateDialog(this).setOnDateChooseEndListener(this).show();
				}
			}else{
				Bundle b = new Bundle();
				// The chooser gets the current id for preselection, plus the event code and URL it
				// needs to load the options list.
				b.putString("data", ci.choose_id);
				b.putString("title", ii.name);
				b.putInt("code", ci.eventCode);
				b.putString("url", ci.url);
				SystemUtils.launchActivityForResult(this, ci.bMultiLevel?MultiLevelChooseActivity.class:ChooseListActivity.class, b, ci.requestCode);
			}
		}
	}
	
	@Override
	public void onDateChooseEnd(String date) {
		// A birthday is sent as soon as it is picked, through the same pending map as the other
		// edits.
		mHttpValues.put("birthday", date);
		mInfoAdapter.updateInfoItem(R.string.birthday, date);
		updateInfo();
	}
	
	protected void updateInfo(){
		// Nothing is sent when there are no pending values. A copy is sent so that clearing the
		// map later does not alter the event's parameter, which onEventRunEnd reads back.
		if(mHttpValues.size() > 0){
			pushEvent(BFMEventCode.HTTP_ChangePersonalInfo, new HashMap<String, String>(mHttpValues));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each editor result follows the same steps: queue under its server key, show it in the
		// row, then send. A non-OK result (cancel) changes nothing.
		if(requestCode == RequestCode_Nick){
			if(resultCode == RESULT_OK){
				String nick = data.getStringExtra("result");
				mHttpValues.put("name", nick);
				mInfoAdapter.updateInfoItem(R.string.nick, nick);
				updateInfo();
			}
		}else if(requestCode == RequestCode_Sign){
			if(resultCode == RESULT_OK){
				String sign = data.getStringExtra("result");
				mHttpValues.put("explain", sign);
				mInfoAdapter.updateInfoItem(R.string.personal_desc, sign);
				updateInfo();
			}
		}else if(requestCode == RequestCode_Position){
			if(resultCode == RESULT_OK){
				String position = data.getStringExtra("result");
				mHttpValues.put("position", position);
				mInfoAdapter.updateInfoItem(R.string.position, position);
				updateInfo();
			}
		}else if(requestCode == RequestCode_Height){
			if(resultCode == RESULT_OK){
				String height = data.getStringExtra("result");
				mHttpValues.put("user_height", height);
				mInfoAdapter.updateInfoItem(R.string.userinfo_height, height + (TextUtils.isEmpty(height)?"":"cm"));
				updateInfo();
			}
		}else if(requestCode == RequestCode_Want){
			if(resultCode == RESULT_OK){
				String want = data.getStringExtra("result");
				mHttpValues.put("most_want", want);
				mInfoAdapter.updateInfoItem(R.string.userinfo_want, want);
				updateInfo();
			}
		}else if(requestCode == RequestCode_City){
			if(resultCode == RESULT_OK){
				String city = data.getStringExtra("result");
				mHttpValues.put("live_city", city);
				mInfoAdapter.updateInfoItem(R.string.userinfo_city, city);
				updateInfo();
			}
		}else if (requestCode == RequestCode_LaunchChoosePhoto) {
			// With cropping on (set in onCreate), the picked file goes to the crop activity; the
			// upload happens after the crop.
			if(resultCode == RESULT_OK && data != null){
				String filePath = data.getStringExtra("path");
				String displayName = data.getStringExtra("displayName");
				if(mIsChoosePhotoCrop){
					launchCrop(filePath);
				}else{
					onPictureChoosed(filePath, displayName);
				}
			}
		}else{
			if(resultCode == RESULT_OK){
				// Any other code is matched against the ChooseInfo codes. For example, 1202 is the
				// income row: it stores the result under revenue_id and revenue_name and updates
				// that row's text. Codes with no match, such as the crop's 15001, do nothing here.
				for(Map.Entry<String, ChooseInfo> e:mMapNameToChooseInfo.entrySet()){
					ChooseInfo ci = e.getValue();
					if(ci.requestCode == requestCode){
						ChooseItem result = (ChooseItem) data.getSerializableExtra("result");
						ci.choose_id = result.getId();
						mHttpValues.put(ci.httpKey_id, result.getId());
						mHttpValues.put(ci.httpKey_name, result.name);
						mInfoAdapter.updateInfoItem(e.getKey(), result.name);
						updateInfo();
						
						break;
					}
				}
			}
		}
	}
	
	protected void launchCrop(String filePath){
		// The output path's directory is created and any old file there is removed, so the crop
		// result cannot be confused with an earlier one.
		FileHelper.checkOrCreateDirectory(FilePaths.getPictureChooseFilePath());
		FileHelper.deleteFile(FilePaths.getPictureChooseFilePath());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
        
        onSetCropExtra(intent);
        
        // onSetCropExtra adds the crop options before launch; 15001 is the crop's request code.
        startActivityForResult(intent, 15001);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.HTTP_PostFile){
			if (event.isSuccess()) {
				
				// Parameter 0 is the type sent by onPictureChoosed; return values 0 and 1 are the
				// full picture URL and the thumbnail URL.
				String type = (String) event.getParamAtIndex(0);
				String pic = (String) event.getReturnParamAtIndex(0);
				String thumb = (String) event.getReturnParamAtIndex(1);
				if ("1".equals(type)) {
					// An avatar is saved through the normal profile update as pic and thumb_pic,
					// and the view is refreshed right away without waiting for that request.
					mHttpValues.put("pic", pic);
					mHttpValues.put("thumb_pic", thumb);
					updateInfo();
					XApplication.setBitmap(mImageViewAvatar, thumb,R.drawable.avatar_user);
					mHasHeadPic = true;
					mXPicUrl = pic;
					mImageViewAvatar.setVisibility(View.VISIBLE);
					mToastManager.show(R.string.change_head_success);
				} else if ("2".equals(type)) {// 图片
					// A gallery photo is added with its own HTTP_AddPhoto request, not the profile
					// update.
					pushEvent(BFMEventCode.HTTP_AddPhoto, new HttpMapValueBuilder().put("pic", pic).put("thumb_pic", thumb).build());
				}
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_ChangePersonalInfo){
			if(event.isSuccess()){
				@SuppressWarnings("unchecked")
				HashMap<String,String> values = event.findParam(HashMap.class);
				// 更新本地 
				JSONObject jo = JsonParseUtils.safePutMapToJsonObject(null, values);
				JsonParseUtils.parseAll(jo, mUserDetail);
				
				mHttpValues.clear();
				if(mTextViewTitleRight != null){
					mTextViewTitleRight.setVisibility(View.INVISIBLE);
				}
				
				User u = BUtils.getLocalUser();
				JsonParseUtils.parseAll(jo, u);
				// The updated local user is stored as the vCard.
				VCardProvider.getInstance().saveVCard(u);
			}
		}
	}
	
	private static class HeadAdapter extends HideableAdapter{

		View mConvertView;
		
		public HeadAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.my_adapter_pics);
			FinalActivity.initInjectedView(context, mConvertView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}
	
	/**
	 * One choice row: its request code, the currently chosen id, the server and UserDetail field
	 * names for id and name, and the event code and URL passed to the chooser.
	 */
	private static class ChooseInfo{
		public ChooseInfo(int requestCode, String fieldName_id, String fieldName_name,int eventCode,String url) {
			this.requestCode = requestCode;
			this.httpKey_id = fieldName_id;
			this.httpKey_name = fieldName_name;
			this.eventCode = eventCode;
			this.url = url;
		}

		int		requestCode;
		/**
		 * Filled by reflection on refresh and replaced on each chooser result; passed to the
		 * chooser as "data".
		 */
		String 	choose_id;
		String	httpKey_id;
		String	httpKey_name;
		int		eventCode;
		String	url;
		boolean	bMultiLevel;
		public ChooseInfo setIsMultiLevel(boolean multiLevel) {
			this.bMultiLevel = multiLevel;
			return this;
		}
	}
}
