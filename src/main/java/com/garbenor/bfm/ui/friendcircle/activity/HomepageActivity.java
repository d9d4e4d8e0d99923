/*
 * Shows one user's homepage: a header with cover, avatar, name and signature above a paged list of
 * that user's posts, loaded through HTTP_Homepage events. onCreate requires a user_id extra and
 * requests the first page with offset "0". Each successful refresh or load-more stores the
 * response's "offset" into offest for the next request. On the local user's own page, a
 * placeholder record sits at the top of the list, and its add image opens a menu to shoot a photo,
 * pick album pictures or publish text. choosePicMode, shared by the click handlers and
 * onPictureChoosed, decides whether a picked picture becomes the cover (upload, then profile
 * change) or a new post.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.BFMExpressionCoding;
import com.garbenor.bfm.ui.friendcircle.Constant;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCPublishInfo;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePhoto;
import com.garbenor.bfm.ui.friendcircle.model.HomepageHost;
import com.garbenor.bfm.ui.friendcircle.model.HomepageRecord;
import com.garbenor.bfm.ui.friendcircle.runner.HomepageRunner;
import com.garbenor.bfm.ui.friendcircle.seek.topic.TopicChoosePictureActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.view.dialog.ActionSheetDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpException;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class HomepageActivity extends PullToRefreshActivity implements View.OnClickListener,EventManager.OnEventRunner {

	public static final String Param_key = "user_id";
	
	private ImageView mCover;
	private ImageView mHostIcon;
	private TextView mHostName;
	private TextView mHostSign;
	
	private String user_id;
	private HomepageHost host;
	/**
	 * Paging cursor kept as a string: reset to "0" on pull-down, replaced by the server's "offset"
	 * after each successful refresh or load-more, and kept unchanged if that key is missing.
	 */
	private String offest  = "0";
	private final String Size = "20";
	
	private HomepageAdapter mAdapter;
	private Dialog addDialog;
	
	private final String ChooseCoverPic = "1";
	private final String ChoosePublishPic = "2";
	
	/**
	 * Set just before a picture is requested, either from a cover click or from the camera menu
	 * item; onPictureChoosed reads it to route the result.
	 */
	private String choosePicMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fired before this instance registers itself as the runner for the same code below, so a
		// homepage registered earlier runs onEventRun and finishes, while this one keeps running.
		mEventManager.runEvent(BFMEventCode.ACTIVITY_FinishHomePage);
		user_id = getIntent().getStringExtra(Param_key);
		// Checked before super.onCreate, so a missing or empty id throws before any base setup
		// runs.
		if(TextUtils.isEmpty(user_id)){
			throw new IllegalArgumentException("user_id为必传参数。");
		}
		super.onCreate(savedInstanceState);
		// Only the owner's page gets the title-right button, which onTitleRightButtonClicked turns
		// into a menu sheet.
		if(isMyself()){
			addImageButtonInTitleRight(R.drawable.top_more_black);
		}
		initEventListener();
		// Built once and reused by every click on the placeholder's add image.
		addDialog = createAddDialog();
		mEventManager.registerEventRunner(BFMEventCode.ACTIVITY_FinishHomePage, this);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_Homepage, new HomepageRunner());
		// The header must exist before the first refresh result arrives, because updateHeader
		// writes into the views that createHeader stores in fields.
		mPullToRefreshPlugin.getListView().addHeaderView(createHeader());
		// The first page always starts at offset "0" with page size Size.
		pushEventRefresh(BFMEventCode.HTTP_Homepage, user_id,"0",Size);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_homepage;
		if(isMyself()){
			ba.mTitleTextStringId = R.string.homepage_mine;
		}
	}
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Uses the offset saved from the previous response, so each load-more continues where the
		// last page ended.
		pushEventLoad(BFMEventCode.HTTP_Homepage,user_id,offest,Size);
	}
	
	@Override
	public void onPullDownToRefresh() {
		offest = "0";
		pushEventRefresh(BFMEventCode.HTTP_Homepage,user_id,offest,Size);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// The refresh result carries the host at return index 1 and the record list at index
			// 2; the header is updated before the list is replaced.
			host = event.getReturnParamAtIndex(1);
			updateHeader();
			List<HomepageRecord> records = event.getReturnParamAtIndex(2);
			// A null list is treated as empty, so replaceAll still clears the old rows and the
			// owner still gets the placeholder.
			if(records == null){
				records = new ArrayList<HomepageRecord>();
			}
			// The placeholder goes in at index 0, which is why a newly published post on the
			// owner's page is inserted at index 1.
			if(isMyself() && host != null){
				setAddItem(records);
			}
			mAdapter.replaceAll(records);
			JSONObject jsonObject = event.findReturnParam(JSONObject.class);
			try {
				offest = jsonObject.getString("offset");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			// Load-more only appends the first List return value; no placeholder is added here.
			mAdapter.addAll(event.findReturnParam(List.class));
			JSONObject jsonObject = event.findReturnParam(JSONObject.class);
			try {
				offest = jsonObject.getString("offset");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (Constant.RequestCode_LaunchChooseMutilePhoto == requestCode) {
				Class<PublishMoodActivity> c = PublishMoodActivity.class;
				// Reads the same key that createAddDialog puts into the picker's request bundle.
				ArrayList<String> paArrayList = data.getStringArrayListExtra("piaturePathList");
				SystemUtils.launchActivity(this, c, PublishMoodActivity.getBundle(paArrayList));
			}else if(Constant.RequestCode_LaunchChooseMyPhoto == requestCode){
				if(null != data){
					ArrayList<NameObject> objs = (ArrayList<NameObject>) data.getSerializableExtra("pics");
					// Only the first chosen picture's id is passed on as the file path, and
					// choosePicMode then decides what happens to it.
					onPictureChoosed(objs.get(0).getId(), null);
				}
			}
		}
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered so that homepages opened later no longer reach this destroyed activity.
		mEventManager.removeEventListener(BFMEventCode.ACTIVITY_FinishHomePage, this);
		super.onDestroy();
	}
	
	private void initEventListener() {
		// These mood events are answered in onEventRunEnd, which updates the list locally instead
		// of reloading it.
		addAndManageEventListener(BFMEventCode.HTTP_FC_PublishMood);
		addAndManageEventListener(BFMEventCode.HTTP_FC_DeleteMood);
		addAndManageEventListener(BFMEventCode.HTTP_FC_PraiseMood);
		addAndManageEventListener(BFMEventCode.HTTP_FC_Comment);
		addAndManageEventListener(BFMEventCode.HTTP_FC_DeleteComment);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mHostIcon){
			Intent intent = new Intent(this,UserDetailActivity.class);
			intent.putExtra("id", user_id);
			startActivity(intent);
		}else if(v == mCover && user_id.equals(IMKernel.getLocalUser())){
			choosePicMode = ChooseCoverPic;
			FCUtils.getInstance().choosePhoto(this);
		}
	}
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// With mode "1" the picture is uploaded as the new cover; with mode "2" (camera from the
		// add menu) it opens the publish screen; with no mode set, only the base handling runs.
		if(ChooseCoverPic.equals(choosePicMode)){
			// The upload result comes back in onEventRunEnd under HTTP_PostFile, which then pushes
			// HTTP_ChangePersonalInfo with the returned value as "cover".
			pushEvent(BFMEventCode.HTTP_PostFile, ChooseCoverPic, filePath, null,null,false);
		}else if(ChoosePublishPic.equals(choosePicMode)){
			SystemUtils.launchActivity(this, PublishMoodActivity.class, PublishMoodActivity.getBundle(filePath));
		}
	}

	/**
	 * Builds the extras this activity requires; launching without them makes onCreate throw.
	 */
	public static Bundle getBundle(String user_id){
		Bundle b = new Bundle();
		b.putString(Param_key, user_id);
		return b;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new HomepageAdapter();
		return mAdapter;
	}
	
	private void updateHeader(){
		if(host != null){
			mCover.setVisibility(View.VISIBLE);
			// An empty cover URL shows a fixed drawable; otherwise the URL is loaded with i_top_bg
			// as its fallback.
			if(TextUtils.isEmpty(host.getCover())){
			   mCover.setImageResource(R.drawable.circle_png);
			}else{
			   XApplication.setBitmap(mCover, host.getCover(),R.drawable.i_top_bg);
			}
			mHostIcon.setVisibility(View.VISIBLE);
			// The vCard is read only to prefer its name over the host's name when viewing someone
			// else's page.
			UserDetail detail = (UserDetail) VCardProvider.getInstance().loadVCard(user_id, false);
			if(detail != null){
			XApplication.setBitmap(mHostIcon, host.getPicUrl(), R.drawable.default_avatar);
			}else{
				XApplication.setBitmap(mHostIcon, host.getPicUrl(), R.drawable.default_avatar);
			}
			mHostName.setVisibility(View.VISIBLE);
			mHostSign.setVisibility(View.VISIBLE);
			mHostSign.setText(host.getSign());
			// On another user's page both the title and the name line show that name; on one's own
			// page the title stays the one set in onInitAttribute.
			if (!isMyself()) {
				// the cached vCard may be missing; fall back to the host's name
				String name = detail != null ? detail.getName() : host.getName();
				getBaseScreen().getTextViewTitle().setText(name);
				mHostName.setText(name);
			} else {
				mHostName.setText(host.getName());
			}
		}
	}
	
	// Placeholder record shown first on one's own homepage for adding a new mood
	private void setAddItem(List<HomepageRecord> records){
		// Placeholder with an empty id, stamped with the current time in seconds so setShowTime
		// groups it with today's posts.
		HomepageRecord add = new HomepageRecord("");
		add.setTime(System.currentTimeMillis()/1000);
		add.setAdd(true);
		records.add(0, add);
	}
	
	// Only the first record of each day shows its date
	private void setShowTime(List<HomepageRecord> records){
		// Requires a non-empty list; the adapter's notifyDataSetChanged checks the count before
		// calling this.
		records.get(0).setShowTime(true);
		long showTime = records.get(0).getTime();
		for(int i=1; i<records.size(); i++){
			// Compares against the first record of the current day group, not the previous row.
			// Example: times Mon 10:00, Mon 08:00, Sun 22:00 give true, false, true.
			if(!FCUtils.getInstance().isSameDay(records.get(i).getTime(), showTime)){
				showTime = records.get(i).getTime();
				records.get(i).setShowTime(true);
			}else{
				records.get(i).setShowTime(false);
			}
		}
	}
	
	private class HomepageAdapter extends SetBaseAdapter<HomepageRecord>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the view lookups are done once per inflated view and kept in
			// its tag.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.adapter_homepage, parent, false);
				ViewHolder vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.updateItem((HomepageRecord) getItem(position));
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Day headers are recomputed on every change, so inserts, removals and appends all
			// regroup dates before the list redraws.
			if(getCount() != 0){
				setShowTime(getAllItem());
			}
			super.notifyDataSetChanged();
		}
		
		private class ViewHolder implements View.OnClickListener{
			@ViewInject(id = R.id.tvDate)
			TextView mtvDate;
			@ViewInject(id = R.id.tvYearMonth)
			TextView tvYearMonth;
			@ViewInject(id = R.id.llAll)
			LinearLayout llAll;
			
			@ViewInject(id = R.id.layoutHavePhoto)
			LinearLayout mLayoutHavePhoto;
			@ViewInject(id = R.id.layoutOnePhoto)
			LinearLayout mLayoutOnePhoto;
			@ViewInject(id = R.id.layoutTwoPhoto)
			LinearLayout mLayoutTwoPhoto;
			@ViewInject(id = R.id.layoutThreePhoto)
			LinearLayout mLayoutThreePhoto;
			@ViewInject(id = R.id.layoutFourPhoto)
			LinearLayout mLayoutFourPhoto;
			
			@ViewInject(id = R.id.ivOne)
			ImageView mImageViewOne;
			@ViewInject(id = R.id.ivTwoOne)
			ImageView mImageViewTwoOne;
			@ViewInject(id = R.id.ivTwoTwo)
			ImageView mImageViewTwoTwo;
			@ViewInject(id = R.id.ivThreeOne)
			ImageView mImageViewThreeOne;
			@ViewInject(id = R.id.ivThreeTwo)
			ImageView mImageViewThreeTwo;
			@ViewInject(id = R.id.ivThreeThree)
			ImageView mImageViewThreeThree;
			@ViewInject(id = R.id.ivFourOne)
			ImageView mImageViewFourOne;
			@ViewInject(id = R.id.ivFourTwo)
			ImageView mImageViewFourTwo;
			@ViewInject(id = R.id.ivFourThree)
			ImageView mImageViewFourThree;
			@ViewInject(id = R.id.ivFourFour)
			ImageView mImageViewFourFour;
			@ViewInject(id = R.id.ivLock)
			ImageView mivLock;
			
			@ViewInject(id = R.id.tvContentHavePic)
			TextView mTextViewContentHavePic;
			@ViewInject(id = R.id.tvPicNum)
			TextView mTextViewPicNum;
			
			@ViewInject(id = R.id.layout_nopic)
			LinearLayout mLayoutNoPic;
			@ViewInject(id = R.id.tvContentNoPic)
			TextView mTextViewContentNoPic;
			
			@ViewInject(id = R.id.layout_share)
			LinearLayout mLayoutShare;
			@ViewInject(id = R.id.tv_share)
			TextView mTvShare;
			@ViewInject(id = R.id.iv_share)
			ImageView mIvShare;
			
			@ViewInject(id = R.id.ivAddPic)
			ImageView mImageViewAddPic;
			
			private HomepageRecord record;
			
			public ViewHolder(View view){
				// Fills every @ViewInject field by looking up its id in the row view.
				FinalActivity.initInjectedView(this, view);
				llAll.setOnClickListener(this);
				mImageViewAddPic.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if(v == mImageViewAddPic){
					addDialog.show();
				}else if(v == llAll){
					// Tapping the placeholder row does nothing; only its add image reacts.
					if(!record.isAdd()){
						List<FriendCirclePhoto> pic = record.getPhotos();
						boolean isShare = false;
						// A null type or type "1" is a normal post; any other type counts as a
						// share.
						if (record.getType() != null
								&& !record.getType().equals("1")) {
							isShare = true;
						}
						// Shares and posts without photos open the mood detail; posts with photos
						// open the picture viewer at the first picture.
						if(pic == null || pic.size() <= 0 || isShare){
							SystemUtils.launchActivity(HomepageActivity.this, MoodDetailActivity.class,
									MoodDetailActivity.getBundle(record.getId()));
						}else{
							SystemUtils.launchActivity(HomepageActivity.this, PicDetailActivity.class,
									PicDetailActivity.getBundle(record.getId(), 0));
						}
					}
				}
			}
			
			public void updateItem(HomepageRecord record){
				this.record = record;
				// Holders are reused across rows, so every optional view is hidden first and only
				// the ones this record needs are shown again.
				resetViews();
				if(record.isShowTime()){
					Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
					// Calendar.MONTH counts from 0, so 1 is added to compare with the record's
					// month; on 5 March, MONTH is 2 and the record must have month 3.
					if(record.getYear() == currentCalendar.get(Calendar.YEAR) && record.getMonth() == (currentCalendar.get(Calendar.MONTH) + 1)
							&& record.getDate() == currentCalendar.get(Calendar.DAY_OF_MONTH)){
						mtvDate.setVisibility(View.VISIBLE);
						mtvDate.setText(R.string.friendcircle_today);
					}else{
						mtvDate.setVisibility(View.VISIBLE);
						tvYearMonth.setVisibility(View.VISIBLE);
						// Older days show a two-digit day, for example 7 becomes "07", plus a
						// year-and-month line.
						mtvDate.setText(String.format("%02d", record.getDate()));
						tvYearMonth.setText(getString(R.string.homepage_time_format, record.getYear(),String.format("%02d", record.getMonth())));
					}
				}
				List<FriendCirclePhoto> photos = record.getPhotos();
				boolean isShare = false;
				if (record.getType() != null
						&& !record.getType().equals("1")) {
					isShare = true;
				}
				if(photos != null && photos.size() > 0 && !isShare){
					mLayoutHavePhoto.setVisibility(View.VISIBLE);
					// One to three photos each have their own layout; four or more use the
					// four-cell grid with only the first four pictures, while the count text still
					// shows the full size (9 photos show 4 images and a count of 9).
					switch (photos.size()) {
					case 1:
						mLayoutOnePhoto.setVisibility(View.VISIBLE);
						XApplication.setBitmap(mImageViewOne, photos.get(0).getPic(), R.drawable.default_pic_126);
						break;

					case 2:
						mLayoutTwoPhoto.setVisibility(View.VISIBLE);
						XApplication.setBitmap(mImageViewTwoOne, photos.get(0).getPic(), R.drawable.default_pic_126);
						XApplication.setBitmap(mImageViewTwoTwo, photos.get(1).getPic(), R.drawable.default_pic_126);
						break;
						
					case 3:
						mLayoutThreePhoto.setVisibility(View.VISIBLE);
						XApplication.setBitmap(mImageViewThreeOne, photos.get(0).getPic(), R.drawable.default_pic_126);
						XApplication.setBitmap(mImageViewThreeTwo, photos.get(1).getPic(), R.drawable.default_pic_126);
						XApplication.setBitmap(mImageViewThreeThree, photos.get(2).getPic(), R.drawable.default_pic_126);
						break;
						
					default:
						mLayoutFourPhoto.setVisibility(View.VISIBLE);
						XApplication.setBitmap(mImageViewFourOne, photos.get(0).getPic(), R.drawable.default_pic_126);
						XApplication.setBitmap(mImageViewFourTwo, photos.get(1).getPic(), R.drawable.default_pic_126);
						XApplication.setBitmap(mImageViewFourThree, photos.get(2).getPic(), R.drawable.default_pic_126);
						XApplication.setBitmap(mImageViewFourFour, photos.get(3).getPic(), R.drawable.default_pic_126);
						break;
					}
					// The lock icon marks posts that are not public.
					if(!record.isIs_public()){
						mivLock.setVisibility(View.VISIBLE);
					}
					mTextViewContentHavePic.setText(BFMExpressionCoding.getInstance().spanMessage(new SpannableStringBuilder(record.getContent())));
                    mTextViewPicNum.setText(getString(R.string.homepage_photocount,photos.size()));
				}else{
					// A share shows its data text and, when present, the first photo's thumbnail;
					// the no-picture block below is still shown with the post text.
					if(isShare){
						mLayoutShare.setVisibility(View.VISIBLE);
						if(record.getData() != null){
							mTvShare.setText(record.getData().getText());
						}
						if(photos != null && photos.size() > 0){
							mIvShare.setVisibility(View.VISIBLE);
							XApplication.setBitmap(mIvShare, photos.get(0).getThumb_pic(), R.drawable.ic_launcher);
						}else{
							mIvShare.setVisibility(View.GONE);
						}
					}
					mLayoutNoPic.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(record.getContent())){
						mTextViewContentNoPic.setVisibility(View.VISIBLE);
						mTextViewContentNoPic.setText(BFMExpressionCoding.getInstance().spanMessage(new SpannableStringBuilder(record.getContent())));
					}
				}
				// The placeholder has no photos, so it passed through the no-picture branch; this
				// undoes that and shows only the add image.
				if(record.isAdd()){
					mLayoutNoPic.setVisibility(View.GONE);
					mImageViewAddPic.setVisibility(View.VISIBLE);
					mTextViewContentNoPic.setVisibility(View.GONE);
				}
			}
			
			private void resetViews(){
				mtvDate.setVisibility(View.GONE);
				tvYearMonth.setVisibility(View.GONE);
				mTextViewContentNoPic.setVisibility(View.GONE);
				mImageViewAddPic.setVisibility(View.GONE);
				mLayoutHavePhoto.setVisibility(View.GONE);
				mLayoutOnePhoto.setVisibility(View.GONE);
				mLayoutTwoPhoto.setVisibility(View.GONE);
				mLayoutThreePhoto.setVisibility(View.GONE);
				mLayoutFourPhoto.setVisibility(View.GONE);
				mivLock.setVisibility(View.GONE);
				mLayoutNoPic.setVisibility(View.GONE);
				mLayoutShare.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if(event.isSuccess()){
			if(eventCode == BFMEventCode.HTTP_FC_DeleteMood){
				// The first request parameter of a delete is the id of the row to remove.
				String share_id = event.getParamAtIndex(0);
				mAdapter.removeItemById(share_id);
			}else if(eventCode == BFMEventCode.HTTP_FC_PublishMood){
				// The new post is built locally from the returned id and the request's
				// FCPublishInfo instead of reloading the page; an isPublic other than "1" or "0"
				// leaves the record's default.
				HomepageRecord record = new HomepageRecord((String) event.getReturnParamAtIndex(0));
				FCPublishInfo info = event.getParamAtIndex(0);
				if("1".equals(info.isPublic)){
					record.setIs_public(true);
				}else if("0".equals(info.isPublic)){
					record.setIs_public(false);
				}
				record.setContent(info.content);
				record.setPhotos(info.photos);
				record.setIs_praise(false);
				record.setTime(System.currentTimeMillis()/1000);
				record.setPraise_num(0);
				record.setComm_num(0);
				// Type and data are copied only for shares, so a normal post keeps a null type and
				// is drawn with its photos.
				if(info.type != null && !info.type.equals("1")){
					record.setData(info.data);
					record.setType(info.type);
				}
				if(isMyself()){
					// Inserted at index 1 so the new post stays under the add placeholder.
					mAdapter.addItem(1, record);
				}else{
					mAdapter.addItem(0, record);
				}
			}else if(eventCode == BFMEventCode.HTTP_PostFile){
				String pic = event.getReturnParamAtIndex(0);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("cover", pic);
				pushEvent(BFMEventCode.HTTP_ChangePersonalInfo, map);
			}else if(eventCode == BFMEventCode.HTTP_ChangePersonalInfo){
				JSONObject jo = event.findReturnParam(JSONObject.class);
				String coverUrl = null;
				try {
					coverUrl = jo.getString("cover");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The cover is reloaded only when the response actually contains a non-empty cover
				// URL.
				if(!TextUtils.isEmpty(coverUrl)){
					XApplication.setBitmap(mCover, coverUrl, R.drawable.i_top_bg);
				}
			}
		}else{
			Exception e = event.getFailException();
			// Only HTTP failures are shown as a toast; other failures are ignored.
			if(e != null && e instanceof XHttpException){
				mToastManager.show(event.getFailMessage());
			}	
		}
	}
	
	private Dialog createAddDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.friendcircle_take_photo));
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.friendcircle_from_album));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.friendcircle_publish_text));
		// The which value in the click handler is the menu position; position 3, cancel, matches
		// no branch, so the dialog simply closes.
		adapter.addItem(new MenuItemAdapter.MenuItem(3,R.string.cancel));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 2){
					SystemUtils.launchActivity(HomepageActivity.this, PublishMoodActivity.class);
				}else if(which == 0){
					// The camera result comes back through onPictureChoosed, where mode "2" opens
					// the publish screen.
					choosePicMode = ChoosePublishPic;
					launchCameraPhoto(true);
				}else if(which == 1){
					Bundle mBundle = new Bundle();
					// Allows up to 9 album pictures, starting with an empty selection; the chosen
					// paths come back in onActivityResult.
					mBundle.putInt("maxchoosecount", 9);
					mBundle.putStringArrayList("piaturePathList", new ArrayList<String>());
					SystemUtils.launchActivityForResult(HomepageActivity.this, TopicChoosePictureActivity.class, mBundle, Constant.RequestCode_LaunchChooseMutilePhoto);
				}
			}
		});
		return builder.create();
	}
	
	private boolean isMyself(){
		return IMKernel.isLocalUser(user_id);
	}
	
	private View createHeader(){
		// Inflated against a temporary ListView so the root gets list layout params, without
		// attaching it, because addHeaderView attaches it. Name and sign stay INVISIBLE and the
		// cover GONE until updateHeader has host data.
		View headerView = getLayoutInflater().inflate(R.layout.headerview_homepage, new ListView(this), false);
		mCover = (ImageView)headerView.findViewById(R.id.ivCover);
		mHostIcon = (ImageView)headerView.findViewById(R.id.ivHostAvatar);
		mHostName = (TextView)headerView.findViewById(R.id.tvHostName);
		mHostSign = (TextView)headerView.findViewById(R.id.tvSign);
		mHostName.setVisibility(View.INVISIBLE);
		mHostSign.setVisibility(View.INVISIBLE);
		mCover.setVisibility(View.GONE);
		mCover.setOnClickListener(this);
		mHostIcon.setOnClickListener(this);
		return headerView;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View view) {
		// Shows a one-item sheet whose only entry opens the message list.
		super.onTitleRightButtonClicked(view);
			(new ActionSheetDialog(HomepageActivity.this)).addItems("消息列表")
					.setOnItemClickListener(
							new ActionSheetDialog.OnItemClickListener() {

								@Override
								public void onItemClick(ActionSheetDialog Sheetdialog, View v) {
									SystemUtils.launchActivity(HomepageActivity.this, MessageListActivity.class);										
								}
							}
						).show();
	}
	
}
