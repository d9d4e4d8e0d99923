/*
 * Photo version of the join screen: above the form it shows a three-column grid of up to nine
 * photos, ending in an add tile while there is room. Photos are tracked in two lists,
 * mPhotosForUpload for local file paths still to send and mPhotosForApply for server URLs, and
 * mUploadedUrls maps each uploaded local path to its returned URL so deleting that photo later
 * also drops its URL. On confirm, files are uploaded one at a time with HTTP_PostFile; each
 * successful result records the URL and starts the next file, and when the queue is empty the URLs
 * are joined into mApplyInfo.pic_arr and HTTP_ApplyActivity is pushed. Drafts store and restore
 * the grid's photo list.
 */
package com.garbenor.bfm.ui.competition;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMFilePaths;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.my.Draft;
import com.garbenor.bfm.ui.my.MyLookPhotosActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.SquareImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinPhotoActivity extends JoinBaseActivity implements ActionSheet.ActionSheetListener{
	
	/**
	 * Request code for the album picker; its result holds the chosen pictures under "pics".
	 */
	private final static int RequestCode_ChoosePhoto = 3001;
	/**
	 * Request code for the photo viewer; its result lists removed pictures under "delete".
	 */
	private final static int RequestCode_LookPhoto = 3002;
	
	private PhotoAdapter mPhotoAdapter;
	/**
	 * Local paths waiting to upload, in upload order; index 0 is always the file currently being
	 * sent. Created lazily by checkNullForUpload.
	 */
	private List<String> mPhotosForUpload;
	/**
	 * Server URLs to send with the application; created lazily by checkNullForApply.
	 */
	private List<String> mPhotosForApply;
	private Map<String, String> mUploadedUrls = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJoinAdapter.setTip(R.string.activity_join_tip_pic);
	}
	
	@Override
	protected void onAddSection(SectionAdapter sa) {
		// The photo adapter is wrapped in a grid of 3 columns with 8 dp gaps.
		final GridAdapterWrapper gaw = new GridAdapterWrapper(mPhotoAdapter = new PhotoAdapter(),3);
		gaw.setGridLayoutId(R.layout.adapter_gridwrapper_gray_nopadding)
			.setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
			.setVerticalSpace(SystemUtils.dipToPixel(this, 8))
			.setOnGridItemClickListener(this);
		sa.addSection(gaw);
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 8)));
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v,
			int position) {
		super.onGridItemClicked(gaw, v, position);
		// The last cell is the add tile unless the grid already holds 9 photos, in which case it
		// shows the ninth photo; e.g. with 4 photos getCount is 5 and position 4 opens the action
		// sheet.
		if(position == mPhotoAdapter.getCount()-1){
			if(mPhotoAdapter.getAllItem().size() == 9){
				final UserDetail.Photo p = (com.garbenor.bfm.ui.user.UserDetail.Photo) mPhotoAdapter.getItem(position);
				if(p != null){
					MyLookPhotosActivity.launchForResult(this, p.pic, getPhotoUrls(), p , (ArrayList<UserDetail.Photo>) mPhotoAdapter.getAllItem(), RequestCode_LookPhoto);
				}
			}else{
				showActionSheet();
			}
		}else{
			final UserDetail.Photo p = (com.garbenor.bfm.ui.user.UserDetail.Photo) mPhotoAdapter.getItem(position);
			if(p != null){
				MyLookPhotosActivity.launchForResult(this, p.pic, getPhotoUrls(), p , (ArrayList<UserDetail.Photo>) mPhotoAdapter.getAllItem(), RequestCode_LookPhoto);
			}
		}
	}
	
	/**
	 * Collects the pic of each grid item, which is a local path or an http URL.
	 */
	protected ArrayList<String> getPhotoUrls(){
		ArrayList<String> list = new ArrayList<String>();
		for(UserDetail.Photo p : mPhotoAdapter.getAllItem()){
			list.add(p.pic);
		}
		return list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null){
			if(requestCode == RequestCode_LookPhoto){
				// Each deleted entry is matched against the grid by pic; http entries are server
				// URLs, others are local paths whose URL, if already uploaded, is taken from
				// mUploadedUrls.
				List<String> deletes = data.getStringArrayListExtra("delete");
				List<UserDetail.Photo> deletePhotos = new ArrayList<UserDetail.Photo>();
				List<String> deletePaths = new ArrayList<String>();
				List<String> deleteUrls = new ArrayList<String>();
				for(UserDetail.Photo p : mPhotoAdapter.getAllItem()){
					for(String s : deletes){
						if(s.equals(p.pic)){
							deletePhotos.add(p);
							if(s.startsWith("http")){
								deleteUrls.add(s);
							}else{
								deletePaths.add(s);
								if(mUploadedUrls.containsKey(s)){
									deleteUrls.add(mUploadedUrls.get(s));
								}
							}
						}
					}
				}
				mPhotoAdapter.removeAllItem(deletePhotos);
				
				checkNullForUpload();
				// Removing the paths keeps deleted files out of the upload queue, and removing the
				// URLs keeps them out of pic_arr.
				mPhotosForUpload.removeAll(deletePaths);
				
				checkNullForApply();
				mPhotosForApply.removeAll(deleteUrls);
				
				
			}else if(requestCode == RequestCode_ChoosePhoto){
				// Each chosen picture's id is used as its local file path.
				List<NameObject> pics = (ArrayList<NameObject>) data.getSerializableExtra("pics");
				if(pics != null){
					checkNullForUpload();
					for(NameObject no : pics){
						mPhotosForUpload.add(no.getId());
						addPhotoItemPath(no.getId());
					}
				}
			}
		}
	}
	
	private void checkNullForUpload(){
		if(mPhotosForUpload == null){
			mPhotosForUpload = new ArrayList<String>();
		}
	}
	
	private void checkNullForApply(){
		if(mPhotosForApply == null){
			mPhotosForApply = new ArrayList<String>();
		}
	}

	@Override
	protected void onPictureChoosed(String filePath ,String displayName) {
		super.onPictureChoosed(filePath ,displayName);
		// The picked image is copied to a new timestamped file, and that copy is what gets queued
		// and shown.
		String strPathDst = BFMFilePaths.getCameraSaveFilePathWithTime();
		FileHelper.checkOrCreateDirectory(strPathDst);
        FileHelper.copyFile(strPathDst, filePath);
		checkNullForUpload();
		mPhotosForUpload.add(strPathDst);
		addPhotoItemPath(strPathDst);
	}
	
	private void addPhotoItemPath(String filePath){
		// A fresh message id gives each grid item its own id; thumb and full picture both point at
		// the local file.
		final UserDetail.Photo p = new UserDetail.Photo(XMessage.buildMessageId());
		p.thumb_pic = filePath;
		p.pic = filePath;
		mPhotoAdapter.addItem(p);
	}
	
	public void showActionSheet(){
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.photograph), getString(R.string.choose_from_albums)).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Button 0 takes a photo; button 1 opens the album limited to the free slots, e.g. 6
		// photos allow 3 more and 9 allow none, so the picker is not opened.
		if(index == 0){
			launchCameraPhoto(false);
		}else if(1 == index){
			int maxChooseCount = 9-mPhotoAdapter.getAllItem().size();
			if(maxChooseCount > 0){
				ChoosePictureActivity.launchForResult(this, maxChooseCount, RequestCode_ChoosePhoto);
			}
		}
	
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.HTTP_PostFile){
			final String pic ;
			if(event.isSuccess()){
				// The first return parameter is the uploaded file's server URL.
				pic = (String) event.getReturnParamAtIndex(0);
				mPhotosForApply.add(pic);
				if(!mPhotosForUpload.isEmpty()){
					// The finished file is the head of the queue, so it is mapped to its URL and
					// removed before the next head is sent.
					mUploadedUrls.put(mPhotosForUpload.get(0), pic);
					mPhotosForUpload.remove(0);
					if(!mPhotosForUpload.isEmpty()){
						// "2" is passed unchanged as the first upload parameter, the same as in
						// sureForUpload.
						pushEvent(EventCode.HTTP_PostFile, "2",mPhotosForUpload.get(0));
					}else{
						// The queue is empty here, so every photo now has a URL and the
						// application can be sent.
						if(!mPhotosForApply.isEmpty() && mApplyInfo != null){
							mApplyInfo.pic_arr = getPics(mPhotosForApply);
							if(!TextUtils.isEmpty(mProductionId)){
								mApplyInfo.product_id = mProductionId;
							}
							pushEvent(BFMEventCode.HTTP_ApplyActivity,mApplyInfo);
							
							mJoinAdapter.mTextViewSubmit.setClickable(true);
							mIsUploading = false;
						}else{
							mToastManager.show(R.string.activity_join_toast_photo_upload);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Grid adapter that adds a trailing add tile to the real photo items while there are fewer
	 * than nine.
	 */
	public static class PhotoAdapter extends SetBaseAdapter<UserDetail.Photo>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = new SquareImageView(parent.getContext());
				final ImageView iv = (ImageView) convertView;
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			final ImageView iv = (ImageView) convertView;
			if(position == getCount() - 1){
				// Position 8 with nine real items is the last photo, not the add tile, since
				// getCount stops at 9.
				if(position == 8 && mListObject.size() == 9){
					UserDetail.Photo p = (UserDetail.Photo) getItem(position);
					// http thumbnails load through the app's image loader with a placeholder;
					// anything else is decoded from the local file.
					if(p.thumb_pic.startsWith("http")){
						XApplication.setBitmap(iv, p.thumb_pic, R.drawable.default_pic);
					}else{
						SystemUtils.safeSetImageBitmap(iv, p.thumb_pic);
					}
				}else{
					XApplication.setBitmap(iv, null, R.drawable.gen_join);
				}
			}else{
				int realCount = super.getCount();
				if(position < realCount){
					UserDetail.Photo p = (UserDetail.Photo) getItem(position);
					if(p.thumb_pic.startsWith("http")){
						XApplication.setBitmap(iv, p.thumb_pic, R.drawable.default_pic);
					}else{
						SystemUtils.safeSetImageBitmap(iv, p.thumb_pic);
					}
				}else{
					XApplication.setBitmap(iv, null, 0);
					iv.setImageDrawable(null);
				}
			}
			return convertView;
		}
		
		@Override
		public int getCount() {
			int count = super.getCount();
			// One extra cell for the add tile, capped at 9: 4 photos give 5 cells, 9 photos give
			// 9.
			return count < 9 ? count+1 : 9;
		}
		
	}

	@Override
	protected void addDraftSub(Draft draft) {
		if(!mPhotoAdapter.getAllItem().isEmpty()){
			// The draft takes the grid's own list; is_photo is set only when there is at least one
			// photo.
			draft.photos = mPhotoAdapter.getAllItem();
			draft.is_photo = true;
		}
	}

	@Override
	protected void setViewSub(Draft draft) {
		// Restored photos are split by prefix: http entries are already on the server and go to
		// the apply list, the rest are queued for upload.
		if(draft.is_photo && !draft.photos.isEmpty()){
			mPhotoAdapter.replaceAll(draft.photos);
			checkNullForUpload();
			checkNullForApply();
			for(UserDetail.Photo p : draft.photos){
				if(p.pic.startsWith("http")){
					mPhotosForApply.add(p.pic);
				}else{
					mPhotosForUpload.add(p.pic);
				}
			}
		}
	}

	@Override
	protected void sureForUpload() {
		showYesNoDialog(R.string.photo_upload_sure,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					checkNullForUpload();
					checkNullForApply();
					// Local files go first; the apply request is sent from onEventRunEnd once the
					// last upload finishes.
					if(!mPhotosForUpload.isEmpty()){
						pushEvent(EventCode.HTTP_PostFile, "2",mPhotosForUpload.get(0));
						mIsUploading = true;
					}else{
						// With nothing to upload, e.g. a draft whose photos are all URLs, the
						// application is sent immediately.
						if(!mPhotosForApply.isEmpty() && mApplyInfo != null){
							mApplyInfo.pic_arr = getPics(mPhotosForApply);
							if(!TextUtils.isEmpty(mProductionId)){
								mApplyInfo.product_id = mProductionId;
							}
							pushEvent(BFMEventCode.HTTP_ApplyActivity , mApplyInfo);
							
							mJoinAdapter.mTextViewSubmit.setClickable(true);
							mIsUploading = false;
						}else{
							mToastManager.show(R.string.activity_join_toast_photo_upload);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Joins with commas and drops the trailing one, e.g. ["a","b"] gives "a,b"; both callers only
	 * pass a non-empty list, which this needs since an empty one would give substring(0, -1).
	 */
	protected String getPics(List<String> list) {
		StringBuffer sb = new StringBuffer();
		for(String s : list){
			sb.append(s).append(",");
		}
		String result = sb.toString();
		return result.substring(0, result.length()-1);
	}
	
	@Override
	protected boolean checkInfoSub() {
		boolean check;
		// At least one photo is required to submit.
		if(mPhotoAdapter.getAllItem().isEmpty()){
			mToastManager.show(R.string.activity_join_toast_photo);
			check = false;
		}else{
			check = super.checkInfoSub();
		}
		
		return check;
	}

	@Override
	protected boolean checkInfoForAddDraftSub() {
		// True with no photos, so a draft then needs a name or a declaration.
		return mPhotoAdapter.getAllItem().isEmpty();
	}
}
