/*
 * Shows the user's photos in a three-column grid, loaded page by page by a pull-to-refresh plugin
 * that sends the HTTP_UserPhoto event with the local user as "buser". Uploading runs from the
 * title button through an action sheet to the camera or album, then the cropper, then
 * HTTP_PostFile, then HTTP_AddPhoto with the returned picture and thumbnail URLs. mPhotos is a
 * local mirror of the grid: it is replaced on each successful load, appended to after an add, and
 * trimmed when an HTTP_DeletePhoto result arrives. After each change the whole list is pushed back
 * into the adapter.
 */
package com.garbenor.bfm.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.ui.user.PhotoAdapter;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.user.UserDetail.Photo;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.ActionSheet.ActionSheetListener;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.common.SimplePullToRefreshPlugin.LoadEventParamProvider;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FilePaths;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAlbumActivity extends PullToRefreshActivity implements ActionSheetListener,LoadEventParamProvider{

	/**
	 * The same value as MyActivity's pick code; the cropper answers under 15001, which this
	 * class's switch does not handle.
	 */
	public static final int RequestCode_LaunchChoosePhoto = 15005;
	
	/**
	 * Starts empty so adds and deletes work before the first load finishes; after each change it
	 * is passed whole to mPhotoAdapter.replaceAll.
	 */
	private List<Photo> mPhotos;
	private PhotoAdapter mPhotoAdapter;
	
	public MyAlbumActivity() {
		mPhotos = new ArrayList<UserDetail.Photo>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests a square crop; this class never sets mIsChoosePhotoCrop, which decides in
		// onActivityResult whether a crop happens.
		mIsCropPhotoSquare = true;
		setTheme(R.style.ActionSheetStyleIOS7);
		addTextButtonInTitleRight(R.string.userdetail_photo_upload);// 上传
		setNoResultTextId(R.string.userdetail_photo_no_result);
		// mPhotoAdapter is assigned in onCreateAdapter, so that must have run before this plugin
		// receives it.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mPhotoAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_UserPhoto)
		.setLoadEventParamProvider(this));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_UserPhoto, new SimpleGetListRunner("/user/photo", Photo.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_AddPhoto, new SimpleRunner("/user/addphoto"));
		// No runner is registered for deletion here; the activity only listens, so deletions
		// pushed elsewhere still reach onEventRunEnd.
		addAndManageEventListener(BFMEventCode.HTTP_DeletePhoto);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.userdetail_album;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Wraps the photo adapter into rows of three, with 8 dp gaps on both axes, and reports
		// cell clicks as positions in the photo list.
		return new GridAdapterWrapper(mPhotoAdapter = new PhotoAdapter(), 3)
		.setGridLayoutId(R.layout.adapter_gridwrapper_gray_nopadding)
		.setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
		.setVerticalSpace(SystemUtils.dipToPixel(this, 8))
		.setOnGridItemClickListener(this);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showActionSheet();
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		Photo p = (Photo) mPhotoAdapter.getItem(position);
		// Passes the tapped photo's URL, every URL in grid order, the photo itself and the full
		// item list to the viewer.
		MyLookPhotosActivity.launch(this, p.pic, getPhotoUrls(),p, (ArrayList) mPhotoAdapter.getAllItem());
	}
	
	protected ArrayList<String> getPhotoUrls(){
		ArrayList<String> list = new ArrayList<String>();
		for(Photo p : mPhotoAdapter.getAllItem()){
			list.add(p.pic);
		}
		return list;
	}
	
	@Override
	protected void onPictureChoosed(String path, String displayName) {
		super.onPictureChoosed(path, displayName);
		pushEvent(EventCode.HTTP_PostFile, "2",path);
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		int code = evt.getEventCode();
		if(code == BFMEventCode.HTTP_UserPhoto){
			if(evt.isSuccess()){
				// Replaces the mirror with the returned list object, so later adds and removals
				// change that list.
				mPhotos = evt.findReturnParam(List.class);
			}
		}else if(code == EventCode.HTTP_PostFile){
			if(evt.isSuccess()){
				String url = (String) evt.getReturnParamAtIndex(0);
				// Index 0 is the full image URL and index 1 the thumbnail; both go to addphoto as
				// "pic" and "thumb_pic".
				String thumbUrl = (String) evt.getReturnParamAtIndex(1);
				pushEvent(BFMEventCode.HTTP_AddPhoto, 
						new HttpMapValueBuilder()
				.put("pic", url)
				.put("thumb_pic", thumbUrl)
				.build());
			}
		}else if(code == BFMEventCode.HTTP_AddPhoto){
			if(evt.isSuccess()){
				try {
					// The server's JSON reply becomes a Photo; if building it throws, the
					// exception is printed and neither the list nor the toast happens.
					mPhotos.add(JsonParseUtils.buildObject(Photo.class, evt.findReturnParam(JSONObject.class)));
					mPhotoAdapter.replaceAll(mPhotos);
					mToastManager.show(R.string.add_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(code == BFMEventCode.HTTP_DeletePhoto){
			if(evt.isSuccess()){
				// Param 0 of the delete event is the photo id; only the first matching photo is
				// removed. Removing inside a for-each loop and then continuing would throw
				// ConcurrentModificationException.
				String id = (String) evt.getParamAtIndex(0);
				for(Photo p : mPhotos){
					if(p.getId().equals(id)){
						mPhotos.remove(p);
						mPhotoAdapter.replaceAll(mPhotos);
						// stop iterating: the list was modified
						break;
					}
				}
			}
		}
	}
	
	public void showActionSheet() {
		// Button titles in order: index 0 is the add-photo title, 1 is photograph, 2 is choose
		// from albums.
		ActionSheet mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.personalinfo_add_photo), getString(R.string.photograph), getString(R.string.choose_from_albums))
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
		// hasTitle is applied after show, on the sheet instance that show returned.
		mActionSheet.hasTitle(true);
    }
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 1 opens the camera and index 2 the album picker; index 0, the add-photo title,
		// falls through with no action.
		if(1 == index){
			launchCameraPhoto(false);
		}else if(2 == index){
			ChoosePhotoActivity.launchForResult(this, RequestCode_LaunchChoosePhoto);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == BaseActivity.RESULT_OK){
			
			switch (requestCode) {
			case RequestCode_LaunchChoosePhoto:
			{
				if(null != data){
					String filePath = data.getStringExtra("path");
					String displayName = data.getStringExtra("displayName");
					// When the flag is set, the pick goes to launchCrop; otherwise the picked file
					// is uploaded directly.
					if(mIsChoosePhotoCrop){
						launchCrop(filePath);
					}else{
						onPictureChoosed(filePath, displayName);
					}
				}				
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Ensures the pick directory exists and deletes the file at that path before handing the
	 * picked image to the system cropper.
	 */
	protected void launchCrop(String path){
		FileHelper.checkOrCreateDirectory(FilePaths.getPictureChooseFilePath());
		FileHelper.deleteFile(FilePaths.getPictureChooseFilePath());
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		onSetCropExtra(intent);
		startActivityForResult(intent, 15001);
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		// Each page request sends the local user from IMKernel as "buser".
		return new HttpMapValueBuilder().put("buser", IMKernel.getLocalUser()).build();
	}

}
