/*
 * Composes and publishes a friend-circle mood post made of text with expressions, up to nine
 * photos or a shared item, a city, a visibility range and mentioned contacts. The intent's type
 * extra decides which sections are shown. Photos come from the intent, the camera or the picker.
 * Tapping the title's right button posts one HTTP_PostFile event per photo. onEventRunEnd gathers
 * the returned URLs into mUploadPic and calls publishMood once every photo is back; publishMood
 * sends HTTP_FC_PublishMood, and the activity finishes when that succeeds. isPublishing blocks a
 * second round while one is running, and a failed upload or publish resets it and clears the
 * gathered photos.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.XLocationManager;
import com.garbenor.bfm.ui.friendcircle.model.Contacts;
import com.garbenor.bfm.ui.friendcircle.model.FCPublishInfo;
import com.garbenor.bfm.ui.friendcircle.model.FCShareData;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePhoto;
import com.garbenor.bfm.ui.friendcircle.seek.topic.LookAndDeletePhotosActivity;
import com.garbenor.bfm.ui.friendcircle.seek.topic.TopicChoosePictureActivity;
import com.garbenor.bfm.ui.friendcircle.view.FriendCircleExpressionPanel;
import com.garbenor.bfm.ui.friendcircle.view.PhotoGridView;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpException;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PublishMoodActivity extends XBaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener,XLocationManager.OnGetLocationListener,FriendCircleExpressionPanel.OnExpressionButtonClickedListener{
	/**
	 * Holds a serialized FCShareInfo. Its presence in the intent, not mType, decides whether
	 * publishing treats the post as a share.
	 */
	public static final String KEY_SHAREINFO = "shareInfo";
	public final static String KEY_TYPE = "type";
	public final static String Key_ChoosedPicPath = "key_choosedpicpath";
    public final static String Key_ChoosedPicPaths = "key_choosedpicpaths";
    
    /**
     * Views inside which a touch keeps the keyboard up. The list is filled lazily by
     * registerViewForClickOutSideHideIMM and read by dispatchTouchEvent.
     */
    private List<View> clickOutsideHideIMM;
    private File mTempDir;
    /**
     * Stays TYPE_TEXT when the intent has no "type" extra; the getBundle overloads set it to
     * TYPE_IMAGE or TYPE_SHARE.
     */
    private int mType = TYPE_TEXT;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_IMAGE= 3;
    
    private RemindAdapter remindAdapter;
    private	PhotosAdapter photosAdapter;
    /**
     * Server-side photo records gathered during one publish round; cleared on failure and cut to
     * nine in publishMood.
     */
    private List<FriendCirclePhoto> mUploadPic;
	private Dialog locationDailog;
	
	@ViewInject(id = R.id.layout_share)
	LinearLayout mLayoutShare;
	@ViewInject(id = R.id.iv_share)
	ImageView mIvShare;
	@ViewInject(id = R.id.tv_share)
	TextView mTvShare;
	@ViewInject(id = R.id.etEmotion,click="onClick")
	EditText mEmotion;
	@ViewInject(id = R.id.gvPhotos,itemClick="onItemClick")				//添加的图片
	PhotoGridView mPhotos;
	@ViewInject(id = R.id.gvRemind,itemClick="onItemClick")			//艾特
	PhotoGridView mRemind;
    @ViewInject(id = R.id.llVisualRange,click="onClick")					//可见范围
	LinearLayout mVisualRange;
	@ViewInject(id = R.id.tvRange)										//可见范围下  公开、仅艾特的人可见
	TextView mRange;
	@ViewInject(id = R.id.llLocation,click="onClick")								//显示位置
	LinearLayout llLocation;
	@ViewInject(id = R.id.llRemind,click="onClick")						//艾特人 点这个 才会有请选择联系人
	LinearLayout llRemind;
	@ViewInject(id = R.id.ep)
	FriendCircleExpressionPanel ep;
    @ViewInject(id = R.id.tvLocation)
    TextView tvLocation;
    @ViewInject(id = R.id.remindpeple)
    TextView remindpeple;
	
	private InputMethodManager mIMM;
	private final int Request_VisualRange = 1;
	private final int Request_LookPhotos = 2;
	private final int Request_SelectPeople = 3;
	private final int Request_ChoosePhotos = 4;
	/**
	 * Set when a round starts. It is cleared only when empty input is rejected or when an upload
	 * or publish fails; on success the activity finishes instead.
	 */
	private boolean isPublishing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		addTextButtonInTitleRight(R.string.publishmood_publish);
		if(getIntent().hasExtra("type")){
			mType = getIntent().getIntExtra("type", TYPE_TEXT);
		}
		// Order matters: initViews creates photosAdapter and initUploadTempDir sets mTempDir, and
		// both are used below to add the intent's pictures.
		initViews();
		initUploadTempDir();
		mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mUploadPic = new ArrayList<FriendCirclePhoto>();
		// A single picture is copied into the temp dir and the copy is shown; if the copy fails,
		// addToUploadCache returns null and the picture is dropped.
		String picPath = getIntent().getStringExtra(Key_ChoosedPicPath);
		if(!TextUtils.isEmpty(picPath)){
			String thumbPath = addToUploadCache(picPath);
			if(!TextUtils.isEmpty(thumbPath)){
				photosAdapter.addItem(thumbPath);
			}
		}
		
		// A list of paths is shown as given, without copying.
		ArrayList<String> picPaths = getIntent().getStringArrayListExtra(Key_ChoosedPicPaths);
		if (picPaths != null) {
			for (String path:picPaths) {
				photosAdapter.addItem(path);
			}
		}
		
		// Built once here and reused each time the location row is tapped with a city already
		// shown.
		locationDailog = createLocationDialog();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_publishmood;
		ba.mTitleTextStringId = R.string.publishmood;
		ba.mAddBackButton = true;
	}

	private Dialog createLocationDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		// which is the row position, so row 0 relocates and row 1 resets the placeholder text and
		// icon. Row 2 only dismisses, because the listener ignores it.
		adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.publishmood_relocation));
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.publishmood_location_canceled));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.cancel));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					// The fix arrives in onGetLocationFinished, which dismisses the progress
					// dialog shown here.
					XLocationManager.requestGetLocation(PublishMoodActivity.this, 7000,true);
					showXProgressDialog();
				}else if(which == 1){
					tvLocation.setText(R.string.publishmoode_city);
					tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_icon_place, 0, 0, 0);
				}
			}
		});
		return builder.create();
	}
	
	private void initViews(){
		photosAdapter = new PhotosAdapter();
		mPhotos.setAdapter(photosAdapter);
		remindAdapter=new RemindAdapter();
		mRemind.setAdapter(remindAdapter);
		ep.bindEditText(mEmotion);
		ep.setOnExpressionButtonClickedListener(this);
		// Touches on the text field or the expression panel keep the keyboard; a touch anywhere
		// else hides it through dispatchTouchEvent.
		registerViewForClickOutSideHideIMM(mEmotion);
		registerViewForClickOutSideHideIMM(ep);
		ep.hide();						//隐藏
        mEmotion.clearFocus();
        initPulishType();
	}
	
	/**
	 * Text mode hides the photo grid and the share card. Image mode hides the share card. Share
	 * mode hides the photo grid, and also the share image when imgUrl is empty. Any other type
	 * value leaves every section visible.
	 */
	private void initPulishType() {
		if(mType == TYPE_SHARE){
			mPhotos.setVisibility(View.GONE);
			FCShareInfo fcInfo = (FCShareInfo)getIntent().getSerializableExtra(KEY_SHAREINFO);
			if (TextUtils.isEmpty(fcInfo.imgUrl)) {
				mIvShare.setVisibility(View.GONE);
			}else {
				BFMApplication.setBitmap(mIvShare, fcInfo.imgUrl, R.drawable.ic_launcher);
			}
			mTvShare.setText(fcInfo.text);
		}else if (mType == TYPE_TEXT) {
			mPhotos.setVisibility(View.GONE);
			mLayoutShare.setVisibility(View.GONE);
		}else if (mType == TYPE_IMAGE) {
			mLayoutShare.setVisibility(View.GONE);
		}
		
	}

	protected void registerViewForClickOutSideHideIMM(View v){
		if(clickOutsideHideIMM == null){
			clickOutsideHideIMM =  new ArrayList<View>();
		}
		clickOutsideHideIMM.add(v);
	}

	@Override
	public void onExpressionButtonClicked(View v) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mIMM.hideSoftInputFromWindow(mEmotion.getWindowToken(), 0);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves at once only when the trimmed text is empty and there is no real photo;
		// hasPic ignores the add slot. Mentions and location do not count. Otherwise a dialog
		// finishes only on the positive button.
		String content = mEmotion.getText().toString().trim();
		if(TextUtils.isEmpty(content) && !photosAdapter.hasPic()){
			super.onBackPressed();
		}else{
			showYesNoDialog(R.string.publishmood_tips, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == Dialog.BUTTON_POSITIVE){
						finish();
					}
				}
			});
		}
	}

	/**
	 * Uses the external cache when it is available, else the internal one. An existing dir has its
	 * top-level files deleted so earlier copies don't pile up; a missing dir is created.
	 */
	private void initUploadTempDir() {
	    if(XApplication.checkExternalStorageAvailable()){
	        mTempDir = new File(getExternalCacheDir(),"temp-pic");
	    }else{
	        mTempDir = new File(getCacheDir(),"temp-pic");
	    }
		
		if(mTempDir.exists()){
			File[] files = mTempDir.listFiles();
			if(files != null){
				for(int i = 0;i<files.length;i++){
					File file = files[i];
					file.delete();
				}
			}
		}else{
			mTempDir.mkdirs();
		}
	}
	
	/**
	 * First, a touch outside every registered view hides the keyboard and the panel and drops
	 * focus. Then, if the expression grid is still showing and the touch is outside the panel, the
	 * grid is swapped for the keyboard and the event is consumed, so it reaches no other view.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(clickOutsideHideIMM != null){
			boolean isHide = true;
			for(int i = 0;i < clickOutsideHideIMM.size();i++){
				if(isTouchInView(clickOutsideHideIMM.get(i), ev)){
					isHide = false;
					break;
				}
			}
			if(isHide){
				mIMM.hideSoftInputFromWindow(this.mEmotion.getWindowToken(), 0);
				ep.hide();
				mEmotion.clearFocus();
			}
		}
		
		boolean consumed = false;
		if(!isTouchInView(ep, ev) && ep.isExpressionShow()){
			ep.hideExpression();
			mIMM.showSoftInput(mEmotion, 0);
			consumed = true;
		}else{
			consumed = super.dispatchTouchEvent(ev);
		}
		return consumed;
	}
	
	/**
	 * The visible rect is moved to the view's on-screen origin and compared with raw screen
	 * coordinates. Example: a view at (100,400) with 200x50 visible gives rect (100,400,300,450);
	 * raw (150,420) is inside and (150,460) is not.
	 */
	private boolean isTouchInView(View v,MotionEvent ev){
		Rect rect = new Rect();
		int[] location = new int[2];
		v.getGlobalVisibleRect(rect);
		v.getLocationOnScreen(location);
		rect.offsetTo(location[0], location[1]);
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		return rect.contains(x, y);
	}


	@Override
	public void onClick(View v) {
		// Passes the current range text to the picker; the answer comes back under
		// Request_VisualRange.
		if(v == mVisualRange){
			SystemUtils.launchActivityForResult(this,
					ChooseVisualRangeActivity.class,
					ChooseVisualRangeActivity.getBundle((String)mRange.getText()),
					Request_VisualRange);
		}else if (v == llLocation) {
			String text = tvLocation.getText().toString().trim();
			// While the placeholder city is shown, a tap asks for a fix directly. Once a city is
			// shown, the tap opens the relocate/clear dialog.
			if(getString(R.string.publishmoode_city).equals(text)){
				XLocationManager.requestGetLocation(this, 7000,true);
				showXProgressDialog();
			}else{
				locationDailog.show();
			}
		}else if(v == mEmotion){
			ep.show();
		}else if (v == llRemind ||v == remindpeple) {//艾特@
			// Mentions are refused while the range equals the secret text; the dialog's listener
			// does nothing, so it only informs.
			if (getString(R.string.publishmoode_secret).equals(mRange.getText().toString())) {
				showYesNoDialog(R.string.publishmood_secret_tips, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});		
			}else {
				Bundle bundle =new Bundle();
				bundle.putBoolean("ischeck", true);//可多选
				SystemUtils.launchActivityForResult(this, RemindActivity.class, bundle, Request_SelectPeople);
			}
		}
	}

	@Override
	public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
		// On failure the old location text stays. The progress dialog is dismissed either way.
		if(bSuccess){
			String city = location.getCity();
			tvLocation.setText(city);
		}
		dismissXProgressDialog();
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String captureFilePath) {
		super.onPictureChoosed(filePath, captureFilePath);
		String thumbPath = addToUploadCache(filePath);
		if(!TextUtils.isEmpty(thumbPath)){
			((PhotosAdapter)mPhotos.getAdapter()).addItem(thumbPath);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, and each request code matches exactly one launch in this
		// class.
		if(resultCode == RESULT_OK){
			if(requestCode == Request_VisualRange){
				String status = data.getStringExtra("result_status");
				if(!TextUtils.isEmpty(status)){
					mRange.setText(status);
					// Switching to secret while contacts are mentioned shows the notice and clears
					// them. This keeps the range and the mentions in line with the checks made on
					// click.
					if (status.equals(getString(R.string.publishmoode_secret))&&remindAdapter.hasUser()) {
						showYesNoDialog(R.string.publishmood_secret_tips, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						remindAdapter.clear();
					}

				}
			}else if (requestCode == Request_LookPhotos) {
				// The viewer returns the list left after deletions, so the grid is replaced whole.
				List<String> photos = data.getStringArrayListExtra("piaturePathList");
				photosAdapter.replaceAll(photos);
			}else if (requestCode == Request_SelectPeople) {
				List<Contacts> people = (List<Contacts>) data.getSerializableExtra("contacts");
				remindAdapter.replaceAll(people);
				remindpeple.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_icon_remind, 0, 0, 0);
				if (remindAdapter.getCount()>0) {
					remindpeple.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_icon_remind, 0, 0, 0);
				}
					remindAdapter.notifyDataSetChanged();
			}else if (requestCode == Request_ChoosePhotos) {
				// The picker gets the current list and returns the full new one, hence replaceAll
				// rather than an append.
				List<String> pics = data.getStringArrayListExtra("piaturePathList");
				photosAdapter.replaceAll(pics);
			}
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(parent == mPhotos){
			// The add slot exists only while isAdd is true, and it is the last position. Example:
			// with 3 photos the count is 4, position 3 opens choosePhoto and positions 0 to 2 open
			// the viewer. With 9 photos every position opens the viewer.
			if(photosAdapter.isAdd() && position == mPhotos.getCount() - 1){
				choosePhoto();
			}else{
				Bundle b = new Bundle();
				b.putString("pic", (String) photosAdapter.getItem(position));
				b.putStringArrayList("pics", (ArrayList<String>) photosAdapter.getAllItem());
				SystemUtils.launchActivityForResult(this,
						LookAndDeletePhotosActivity.class,
						b,
						Request_LookPhotos);
			}
		}else if(parent == mRemind){
			// RemindAdapter has no extra slot, so only a tap on the last contact tile reopens the
			// chooser; other positions do nothing.
			if (position == remindAdapter.getCount()-1) {//可艾特不能设置仅自己可见
				if (getString(R.string.publishmoode_secret).equals(mRange.getText().toString())) {
						showYesNoDialog(R.string.publishmood_secret_tips, new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
	
							}
						});		
				}else {
					Bundle bundle =new Bundle();
					bundle.putBoolean("ischeck", true);
					SystemUtils.launchActivityForResult(this, RemindActivity.class, bundle, Request_SelectPeople);
				}
			}
		}
	}
	
	@Override
	public void choosePhoto() {
		// which is the row position: 0 opens the camera, 1 opens the album picker and 2 does
		// nothing. The item ids are not read.
		Context context = getDialogContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		MenuItemAdapter adapter = new MenuItemAdapter(context);
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.photograph));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.choose_from_albums));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.cancel));
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					launchCameraPhoto(true);
				}else if(which == 1){
					launchPictureChoose(false);
				}
			}
		});
		builder.create().show();
	}
	@Override
	public void launchPictureChoose(boolean bCrop) {
		Bundle mBundle=new Bundle();
		mBundle.putInt("maxchoosecount", 9);
		mBundle.putStringArrayList("piaturePathList", (ArrayList<String>) photosAdapter.getAllItem());

		SystemUtils.launchActivityForResult(PublishMoodActivity.this, TopicChoosePictureActivity.class, mBundle, Request_ChoosePhotos);
	}

	/**
	 * The copy is named from the current millis plus ".jpg". It returns the copy's path, or null
	 * on any exception, after deleting a partial file.
	 */
	private String addToUploadCache(String filePath){
		long currentMills = System.currentTimeMillis();
		File file = new File(mTempDir.getAbsolutePath(),currentMills + ".jpg");
		String path = null;
		try {
			FileHelper.copyFile(file.getAbsolutePath(), filePath);
			path = file.getAbsolutePath();
		}catch (Exception e) {
			if(file.exists()){
				file.delete();
			}
		}
		return path;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(!isPublishing){
			isPublishing = true;
			String content = mEmotion.getText().toString().trim();
			// Rejects when the trimmed text is empty, there is no share info and the grid holds
			// only its add slot; getCount 1 means zero photos.
			if(TextUtils.isEmpty(content) 
					&& !getIntent().hasExtra(KEY_SHAREINFO)
					&& mPhotos.getCount() - 1 == 0){
				ToastManager.getInstance(this).show(R.string.publishmoode_not_do);
				isPublishing = false;
			}else{
				showXProgressDialog();
				// Real photos exclude the add slot: 4 photos give getCount 5, so count is 4; 9
				// photos give getCount 9 with no slot, so count is 9. Each photo gets its own
				// HTTP_PostFile event, and publishing waits for all of them.
				int count = photosAdapter.getCount() - (photosAdapter.isAdd()?1:0);
				if(count > 0){
					for(int i = 0;i < count;i++){
						pushEventNoProgress(BFMEventCode.HTTP_PostFile, 
								"2",
								mPhotos.getAdapter().getItem(i));
					}
				}else{
					// With no local photos, a share's image URL is used as both the full and the
					// thumb picture, and publishing starts at once.
					if(getIntent().hasExtra(KEY_SHAREINFO)){
						FCShareInfo fcInfo = (FCShareInfo)getIntent().getSerializableExtra(KEY_SHAREINFO);
						if(!TextUtils.isEmpty(fcInfo.imgUrl)){
							FriendCirclePhoto pic = new FriendCirclePhoto();
							pic.setPic(fcInfo.imgUrl);
							pic.setThumb_pic(fcInfo.imgUrl);
							mUploadPic.add(pic);
						}
					}
					publishMood();
				}
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if(event.isSuccess()){
			// An upload that finishes after a failure has ended its round is dropped, so a retry
			// starts from an empty mUploadPic.
			if(eventCode == BFMEventCode.HTTP_PostFile && isPublishing){
				FriendCirclePhoto pic = new FriendCirclePhoto();
				// Return params 0 and 1 are the uploaded full and thumb URLs. They are added in
				// completion order, so that order decides photo order.
				pic.setPic((String)event.getReturnParamAtIndex(0));
				pic.setThumb_pic((String)event.getReturnParamAtIndex(1));
				mUploadPic.add(pic);
				// Publishes when the gathered count reaches the real photo count; with 3 photos,
				// the third success triggers publishMood.
				if(mUploadPic.size() >= photosAdapter.getCount() - (photosAdapter.isAdd()?1:0)){
					publishMood();
				}
			}else if(eventCode == BFMEventCode.HTTP_FC_PublishMood){
				dismissXProgressDialog();
				finish();
			}
		}else{
			// Only upload or publish failures end the round; other failed events just fall through
			// to the toast check.
			if(eventCode == BFMEventCode.HTTP_PostFile || eventCode == BFMEventCode.HTTP_FC_PublishMood){
				isPublishing = false;
				mUploadPic.clear();
				dismissXProgressDialog();
			}
			Exception e = event.getFailException();
			// Only XHttpException failures show the event's message.
			if(e != null && e instanceof XHttpException){
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	private void publishMood(){
		FCPublishInfo publishInfo = new FCPublishInfo();
		// The default is "1". Only a range matching the secret text gives "0"; any other range
		// text stays "1".
		publishInfo.isPublic = "1";
		if(mRange.getText().equals(getString(R.string.publishmoode_public))){
			publishInfo.isPublic = "1";
		}else if(mRange.getText().equals(getString(R.string.publishmoode_secret))){
			publishInfo.isPublic = "0";
		}
		publishInfo.content = mEmotion.getText().toString().trim();
		publishInfo.city = tvLocation.getText().toString().trim();
		// The placeholder city is sent as an empty string.
		if(publishInfo.city.equals(getString(R.string.publishmoode_city))){
			publishInfo.city = "";
		}
		publishInfo.contacts = remindAdapter.getAllItem();
		// Caps the photos at nine by keeping a subList view of the first nine.
		if(mUploadPic.size() > 9){
			mUploadPic = mUploadPic.subList(0, 9);
		}
		publishInfo.photos = mUploadPic;
		if(getIntent().hasExtra(KEY_SHAREINFO)){
			FCShareInfo fcInfo = (FCShareInfo)getIntent().getSerializableExtra(KEY_SHAREINFO);
			publishInfo.type = fcInfo.type;
			FCShareData data = new FCShareData();
			data.setId(fcInfo.id);
			data.setText(fcInfo.text);
			// Only share type "5" carries extention as the share URL.
			if("5".equals(fcInfo.type)){
				data.setUrl(fcInfo.extention);
			}
			publishInfo.data = data;
		}
		pushEventNoProgress(BFMEventCode.HTTP_FC_PublishMood, publishInfo);
	}
	
	private class PhotosAdapter extends SetBaseAdapter<String>{
		/**
		 * 1 while a trailing add slot is shown, 0 when it is not; recomputed each time
		 * notifyDataSetChanged runs.
		 */
		private int add = 1;
		
		@Override
		public int getCount() {
			return super.getCount() + add;
		}
		
		public boolean isAdd(){
			return add == 1;
		}
		
		public boolean hasPic(){
			return super.getCount() > 0;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if(convertView == null){
				ImageView imgView = new ImageView(PublishMoodActivity.this);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(SystemUtils.dipToPixel(PublishMoodActivity.this, 55),
						SystemUtils.dipToPixel(PublishMoodActivity.this, 55));
				imgView.setLayoutParams(params);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView = imgView;
			}
			ImageView imgView = (ImageView)convertView;
			// A null or empty path draws the add icon; any other path loads that image with a
			// default placeholder.
			if(TextUtils.isEmpty((String) getItem(pos))){
				XApplication.setBitmap(imgView, null, R.drawable.chat_details_adduser);
			}else{
				XApplication.setBitmap(imgView, (String) getItem(pos), R.drawable.default_pic);
			}
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Nine or more photos remove the add slot: 8 photos give getCount 9 with a slot, and 9
			// photos give getCount 9 without one.
			if(super.getCount() >= 9){
				add = 0;
			}else{
				add = 1;
			}
			super.notifyDataSetChanged();
		}
	}
	
	private class RemindAdapter extends SetBaseAdapter<Contacts>{

		public boolean hasUser(){
			return super.getCount() > 0;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				ImageView imgView = new ImageView(PublishMoodActivity.this);
				imgView.setLayoutParams(new AbsListView.LayoutParams(SystemUtils.dipToPixel(PublishMoodActivity.this, 35),
						SystemUtils.dipToPixel(PublishMoodActivity.this, 35)));
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView = imgView;
			}
			ImageView imgView = (ImageView)convertView;
			Contacts user = (Contacts) getItem(position);
			// Each tile shows the avatar loaded by the contact's id.
			VCardProvider.getInstance().setAvatar(imgView,user.getId());
			return convertView;
		}
		
	}
	
	/**
	 * A single picture in image mode; onCreate copies it into the temp dir.
	 */
	public static Bundle getBundle(String path){
		Bundle b = new Bundle();
		b.putString(PublishMoodActivity.Key_ChoosedPicPath, path);
		b.putInt("type", TYPE_IMAGE);
		return b;
	}
	
	 public static Bundle getBundle(FCShareInfo fcInfo){
         Bundle b = new Bundle();
         b.putSerializable(PublishMoodActivity.KEY_SHAREINFO, fcInfo);
         b.putInt(PublishMoodActivity.KEY_TYPE, TYPE_SHARE);
         return b;
     }
	 
	 /**
	  * A list of pictures in image mode; onCreate shows these paths without copying.
	  */
	 public static Bundle getBundle(ArrayList<String> path){
		 Bundle b = new Bundle();
		 b.putStringArrayList(PublishMoodActivity.Key_ChoosedPicPaths, path);
		 b.putInt("type", TYPE_IMAGE);
		 return b;
	 }
}
