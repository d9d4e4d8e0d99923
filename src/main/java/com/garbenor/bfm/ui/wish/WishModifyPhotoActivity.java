/*
 * Lets the user build a set of up to nine photos for a wish and uploads them before committing the
 * wish. Photos come from the camera or the album picker and are shown in a three-column grid, and
 * their local paths wait in mPhotosForUpload. sureForUpload posts the head of that queue. Each
 * successful HTTP_PostFile result moves one path to mPhotosForApply as its server URL and posts
 * the next, so uploads run one at a time in queue order. When the queue empties, the URLs are
 * written into mWishInfo and commitWish is called.
 */
package com.garbenor.bfm.ui.wish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMFilePaths;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.JoinPhotoActivity;
import com.garbenor.bfm.ui.my.MyLookPhotosActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.NameObject;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WishModifyPhotoActivity extends WishModifyActivity implements ActionSheet.ActionSheetListener{

	
	/**
	 * Request codes that let onActivityResult tell the album picker's result apart from the photo
	 * viewer's result.
	 */
	private final static int RequestCode_ChoosePhoto = 3001;
	private final static int RequestCode_LookPhoto = 3002;
	
	private JoinPhotoActivity.PhotoAdapter mPhotoAdapter;
	
	/**
	 * Filled in onEventRunEnd as each file finishes uploading, so that deleting a local path later
	 * can also drop its uploaded URL from mPhotosForApply.
	 */
	private HashMap<String, String> mPathToUrl = new HashMap<String, String>();
	/**
	 * 还没有上传的图片
	 */
	private List<String> mPhotosForUpload;
	/**
	 * 已经上传服务器，返回数据，但是还没有发表信息的图片
	 */
	private List<String> mPhotosForApply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWishModifyAdapter.setTips(R.string.activity_join_tip_pic);
	}

	@Override
	protected void onAddSection(SectionAdapter sa) {
		sa.addSection(new GridAdapterWrapper(
						mPhotoAdapter = new JoinPhotoActivity.PhotoAdapter(), 3)
						.setGridLayoutId(R.layout.adapter_gridwrapper_gray_nopadding)
						.setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
						.setVerticalSpace(SystemUtils.dipToPixel(this, 8))
						.setOnGridItemClickListener(this));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 8)));
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		
		// When the adapter already holds 9 photos, the last position is a photo and opens the
		// viewer. Below 9, a click on the last position opens the camera/album sheet instead.
		if(position == mPhotoAdapter.getCount() - 1){
			if (mPhotoAdapter.getAllItem().size() == 9) {
				UserDetail.Photo p = (UserDetail.Photo)mPhotoAdapter.getItem(position);
				if(p != null){
					MyLookPhotosActivity.launchForResult(this, p.pic, 
							getPhotoUrls(), p,
							(ArrayList<UserDetail.Photo>)mPhotoAdapter.getAllItem(),
							RequestCode_LookPhoto);
				}
			}else {
				showActionSheet();
			}
		} else {
			UserDetail.Photo p = (UserDetail.Photo)mPhotoAdapter.getItem(position);
			if(p != null){
				MyLookPhotosActivity.launchForResult(this, p.pic, 
						getPhotoUrls(), p,
						(ArrayList<UserDetail.Photo>)mPhotoAdapter.getAllItem(),
						RequestCode_LookPhoto);
			}
		}
	}
	
	protected ArrayList<String> getPhotoUrls() {
		ArrayList<String> list = new ArrayList<String>();
		for (UserDetail.Photo p : mPhotoAdapter.getAllItem()) {
			list.add(p.pic);
		}
		return list;
	}
	
	/**
	 * Pending local paths come first and uploaded URLs after, each in list order, and each string
	 * is used as id, picture and thumbnail.
	 */
	protected List<UserDetail.Photo> buildPhotos(){
		List<UserDetail.Photo> list = new ArrayList<UserDetail.Photo>();
		checkNullForUpload();
		checkNullForApply();
		
		for(String s : mPhotosForUpload){
			UserDetail.Photo p = new UserDetail.Photo(s);
			p.pic = s;
			p.thumb_pic = s;
			list.add(p);
		}
		
		for(String s : mPhotosForApply){
			UserDetail.Photo p = new UserDetail.Photo(s);
			p.pic = s;
			p.thumb_pic = s;
			list.add(p);
		}
		
		return list;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK && data != null){
			if(requestCode == RequestCode_LookPhoto){
				// The viewer returns the pic strings to delete. Each grid photo whose pic matches
				// is removed, and matched strings that do not start with "http" are collected as
				// local paths.
				List<String> deletes = data.getStringArrayListExtra("delete");
				List<UserDetail.Photo> deletePhotos = new ArrayList<UserDetail.Photo>();
				List<String> deletePaths = new ArrayList<String>();
				List<String> deleteUrls = new ArrayList<String>();
				
				for (UserDetail.Photo p : mPhotoAdapter.getAllItem()) {
					for (String s : deletes) {
						if (s.equals(p.pic)) {
							deletePhotos.add(p);
							if(s.startsWith("http")){
								deleteUrls.add(s);
							}else{
								deletePaths.add(s);
							}
						}
					}
				}
				
				mPhotoAdapter.removeAllItem(deletePhotos);
				checkNullForUpload();
				// A deleted local path leaves the upload queue. If it had already been uploaded,
				// its URL is looked up in mPathToUrl and removed from mPhotosForApply too.
				mPhotosForUpload.removeAll(deletePaths);
				checkNullForApply();
				List<String> list_rm_url = new ArrayList<String>();
				for(String s:deletePaths)
				{
					if(mPathToUrl.get(s)!=null)
					{
						list_rm_url.add(mPathToUrl.get(s));
						mPathToUrl.remove(s);
					}
				}
				mPhotosForApply.removeAll(list_rm_url);
			}else if(requestCode == RequestCode_ChoosePhoto){
				
				// Each chosen item's id is taken as a file path, queued for upload and shown in
				// the grid.
				List<NameObject> pics = (ArrayList<NameObject>) data.getSerializableExtra("pics");
				if (pics != null) {
					checkNullForUpload();
					for (NameObject no : pics) {
						mPhotosForUpload.add(no.getId());
						addPhotoItemPath(no.getId());
					}
				}
			}
		}
	}
	
	private void checkNullForUpload() {

		if (mPhotosForUpload == null) {
			mPhotosForUpload = new ArrayList<String>();
		}
	}
	
	private void checkNullForApply() {

		if (mPhotosForApply == null) {
			mPhotosForApply = new ArrayList<String>();
		}
	}
	
	protected void onPictureChoosed(String filePath,String displayName) {

		super.onPictureChoosed(filePath, displayName);
		
		// The chosen picture is copied to a new time-stamped path, and the copy, not filePath, is
		// what gets queued and displayed.
		String strPathDst = BFMFilePaths.getCameraSaveFilePathWithTime();
        FileHelper.checkOrCreateDirectory(strPathDst);
        FileHelper.copyFile(strPathDst, filePath);
		
		checkNullForUpload();
		
		mPhotosForUpload.add(strPathDst);

		addPhotoItemPath(strPathDst);
	}
	
	private void addPhotoItemPath(String filePath){
		// A fresh message id keeps each grid item distinct; the path itself is stored only in pic
		// and thumb_pic.
		UserDetail.Photo p = new UserDetail.Photo(XMessage.buildMessageId());
		p.thumb_pic = filePath;
		p.pic = filePath;
		mPhotoAdapter.addItem(p);
	}
	
	public void showActionSheet() {

		ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.photograph), 
                					  getString(R.string.choose_from_albums))
                .setCancelableOnTouchOutside(true).setListener(this).show();
	}

	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

		if (index == 0) {
			launchCameraPhoto(false);
		} else if (1 == index) {
			// Album picking is capped by the room left under nine: with 4 photos up to 5 may be
			// picked, and with 9 the picker is not opened.
			int maxChooseCount = 9 - mPhotoAdapter.getAllItem().size();
			if (maxChooseCount > 0) {
				ChoosePictureActivity.launchForResult(this, 
						maxChooseCount, 
						RequestCode_ChoosePhoto);
			}
		}
	}
	@Override
	public void onEventRunEnd(Event event) {

		super.onEventRunEnd(event);
		
		if(event.getEventCode() == EventCode.HTTP_PostFile){
			if(event.isSuccess()){
				
				// The returned URL belongs to the head of mPhotosForUpload, so the head is mapped
				// to it and removed before the next head is posted. mPhotosForApply is not
				// null-checked here and relies on sureForUpload having created it.
				String pic=(String)event.getReturnParamAtIndex(0);
				mPhotosForApply.add(pic);
				
				if(!mPhotosForUpload.isEmpty()){
					mPathToUrl.put(mPhotosForUpload.get(0), pic);
					mPhotosForUpload.remove(0);
					if(!mPhotosForUpload.isEmpty()){
						pushEvent(EventCode.HTTP_PostFile, "2", mPhotosForUpload.get(0));
					}else{
						if(!mPhotosForApply.isEmpty()&&mWishInfo!=null)
						{
							mWishInfo.pic_arr=mPhotosForApply;
							// The first uploaded URL doubles as the wish's main picture.
							mWishInfo.pic=mWishInfo.pic_arr.get(0);
							
							commitWish();
							mIsUploading = false;
						}else{
							mToastManager.show(R.string.activity_join_toast_photo_upload);
						}
					}
				}
				
			}else{
				// On failure the queue is left as it was, so the next sureForUpload restarts from
				// the photo that failed.
				mIsUploading = false;
			}
		}
	}
	
	@Override
	protected void sureForUpload() {

		checkNullForUpload();
		checkNullForApply();
		
		// Only the first queued photo is posted here, and onEventRunEnd posts the rest. With
		// nothing queued but URLs already uploaded, the wish is committed directly.
		if(!mPhotosForUpload.isEmpty()){
			pushEvent(EventCode.HTTP_PostFile, "2", mPhotosForUpload.get(0));
			mIsUploading = true;
		}else{
			if(!mPhotosForApply.isEmpty()&&mWishInfo!=null)
			{
				mWishInfo.pic_arr=mPhotosForApply;
				mWishInfo.pic=mWishInfo.pic_arr.get(0);
				commitWish();
				mIsUploading = false;
			}else{
				mToastManager.show(R.string.activity_join_toast_photo_upload);
			}
		}
	}
	
	/**
	 * Joins the strings with commas and drops the trailing one: ["a","b"] gives "a,b", and an
	 * empty list gives "".
	 */
	protected String getPics(List<String> list){
		StringBuffer sb = new StringBuffer();
        for (String s : list) {
            sb.append(s).append(",");
        }
        
        String result = sb.toString();
        if (result.isEmpty()) {
            return result;
        }
        
        return result.substring(0, result.length() - 1);
	}
}
