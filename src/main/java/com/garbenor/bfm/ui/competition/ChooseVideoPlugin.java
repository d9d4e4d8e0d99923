package com.garbenor.bfm.ui.competition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.XCameraActivity;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XBaseActivity;

/**
 * Lets a screen pick one video: recorded with XCameraActivity or chosen from the albums. The
 * path and length (ms) go to the OnVideoChoosedListener.
 */
public class ChooseVideoPlugin extends ActivityPlugin<XBaseActivity> implements ActionSheet.ActionSheetListener{

	private static final int RequestCode_Capture = 15010;
	private static final int RequestCode_Choose = 15011;

	private OnVideoChoosedListener mListener;

	public ChooseVideoPlugin setOnVideoChoosedListener(OnVideoChoosedListener listener){
		mListener = listener;
		return this;
	}

	public void chooseVideo(){
		mActivity.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
			.setCancelButtonTitle(R.string.cancel)
			.setOtherButtonTitles(mActivity.getString(R.string.shoot_video), mActivity.getString(R.string.choose_from_albums))
			.setCancelableOnTouchOutside(true)
			.setListener(this)
			.show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if(index == 0){
			mActivity.startActivityForResult(new Intent(mActivity, XCameraActivity.class), RequestCode_Capture);
		}else if(index == 1){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			mActivity.startActivityForResult(intent, RequestCode_Choose);
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != Activity.RESULT_OK || data == null){
			return;
		}
		if(requestCode == RequestCode_Capture || requestCode == RequestCode_Choose){
			ChosenVideo video = readChosenVideo(mActivity, data);
			if(video != null && mListener != null){
				mListener.onVideoChoosed(video.path, video.duration);
			}
		}
	}

	/**
	 * The file and length (ms) of a video that XCameraActivity or an album returned, from the
	 * media store: a media document by its id, another content URI by itself, a file URI by its path
	 * (when the store doesn't know the file, the length XCameraActivity gave, else 0). Null when
	 * the store has no such video.
	 */
	public static ChosenVideo readChosenVideo(Context context, Intent data){
		Uri uri = data.getData();
		if(uri == null){
			return null;
		}
		try{
			if(DocumentsContract.isDocumentUri(context, uri)
					&& "com.android.providers.media.documents".equals(uri.getAuthority())){
				// "video:42" names the media row 42
				String docId = DocumentsContract.getDocumentId(uri);
				String id = docId.substring(docId.lastIndexOf(':') + 1);
				return queryVideo(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Video.Media._ID + " = ?", new String[]{id});
			}else if("content".equals(uri.getScheme())){
				return queryVideo(context, uri, null, null);
			}else if(uri.getPath() != null){
				String path = uri.getPath();
				ChosenVideo video = queryVideo(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Video.Media.DATA + " = ?", new String[]{path});
				return video != null ? video : new ChosenVideo(path, data.getLongExtra(XCameraActivity.EXTRA_DURATION, 0));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private static ChosenVideo queryVideo(Context context, Uri uri, String selection, String[] args){
		Cursor cursor = context.getContentResolver().query(uri, 
				new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, selection, args, null);
		if(cursor == null){
			return null;
		}
		try{
			if(cursor.moveToFirst()){
				return new ChosenVideo(cursor.getString(0), cursor.getLong(1));
			}
			return null;
		}finally{
			cursor.close();
		}
	}

	public static class ChosenVideo{
		public final String path;
		public final long duration;

		public ChosenVideo(String path, long duration){
			this.path = path;
			this.duration = duration;
		}
	}

	public interface OnVideoChoosedListener{
		public void onVideoChoosed(String videoPath, long duration);
	}
}
