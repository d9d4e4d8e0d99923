/*
 * Turns a send-video request into a recording or a gallery pick, and turns the returned file into
 * a video message. registerChooseProvider sets mActivity, which choose, onVideoChooseResult and
 * onVideoChoose all use, so it must be set before choose is called. The chat screen forwards every
 * activity result to onActivityResult. Only results that carry one of the two request codes, are
 * marked OK and hold a uri are read; the uri is then resolved to a path and a length and handed to
 * sendVideo.
 */
package com.garbenor.im.message.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.garbenor.bfm.R;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;

/**
 * Chooses the video of a video message for a chat screen (ChatActivity.registerChooseProvider):
 * recorded (IMGlobalSetting.videoCaptureActivityClass, else the system camera) or picked from
 * the gallery, as the choose type says (0 ask, 1 record, 2 pick); the chosen file is sent with
 * ChatActivity.sendVideo.
 */
public class IMChooseVideoProvider {

	protected ChatActivity	mActivity;
	/**
	 * 1 records, 2 picks, and 0 or any other value shows the dialog that asks which.
	 */
	protected int			mChooseType;
	protected String		mTitle;
	protected int			mRequestCode;
	/**
	 * Kept apart from mRequestCode so that both launch paths come back to onActivityResult with a
	 * code this provider knows. With the one-argument constructor, 15002 gives 15012.
	 */
	protected int			mRequestCodeCamera;

	/** The camera result comes with requestCode + 10 (clear of the picture codes of XBaseActivity). */
	public IMChooseVideoProvider(int requestCode){
		this(requestCode, requestCode + 10);
	}

	public IMChooseVideoProvider(int requestCode,int requestCodeCamera){
		mRequestCode = requestCode;
		mRequestCodeCamera = requestCodeCamera;
	}

	public IMChooseVideoProvider setTitle(String title){
		mTitle = title;
		return this;
	}

	public IMChooseVideoProvider setChooseType(int type){
		mChooseType = type;
		return this;
	}

	public void setActivity(ChatActivity activity){
		mActivity = activity;
	}

	public void choose(){
		onChoose(mActivity);
	}

	protected void onChoose(final Activity activity){
		if(mChooseType == 1){
			launchVideoCapture(activity);
		}else if(mChooseType == 2){
			launchVideoChoose(activity);
		}else{
			// The item order fixes the meaning of which: 0 is the capture entry, and any other
			// index is the gallery entry.
			new AlertDialog.Builder(activity)
				.setTitle(mTitle)
				.setItems(new String[]{activity.getString(R.string.imui_video_capture), activity.getString(R.string.imui_video_choose)},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == 0){
									launchVideoCapture(activity);
								}else{
									launchVideoChoose(activity);
								}
							}
						})
				.show();
		}
	}

	protected void launchVideoCapture(Activity activity){
		// A capture screen class set in IMGlobalSetting replaces the system camera. Either way the
		// result comes back with mRequestCodeCamera.
		Intent intent = IMGlobalSetting.videoCaptureActivityClass == null
				? new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
				: new Intent(activity, IMGlobalSetting.videoCaptureActivityClass);
		activity.startActivityForResult(intent, mRequestCodeCamera);
	}

	protected void launchVideoChoose(Activity activity){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		activity.startActivityForResult(intent, mRequestCode);
	}

	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// A cancelled pick, or a result without a uri, ends here and nothing is sent.
		if(resultCode != Activity.RESULT_OK || data == null || data.getData() == null){
			return;
		}
		// Both codes take the same path, because a recorded video and a picked video both come
		// back as a uri in data.
		if(requestCode == mRequestCode || requestCode == mRequestCodeCamera){
			onVideoChooseResult(data);
		}
	}

	/** Finds the file and length of the video of the result. */
	protected void onVideoChooseResult(Intent data){
		Uri uri = data.getData();
		// A file uri already names the path. Its length isn't known, so 0 ms is passed and the
		// message shows 0 seconds.
		if("file".equals(uri.getScheme())){
			onVideoChoose(uri.getPath(), 0);
			return;
		}
		Cursor c = null;
		try{
			// Asks the media provider for the file path and the length in ms of a content uri.
			// When the query gives no row, nothing is sent.
			c = mActivity.getContentResolver().query(uri,
					new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null, null);
			if(c != null && c.moveToFirst()){
				onVideoChoose(c.getString(0), c.getLong(1));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The cursor is closed on every path, including after a failed query or a failed read.
			if(c != null){
				c.close();
			}
		}
	}

	protected void onVideoChoose(String path,long durationMs){
		// A null path, such as a row without a DATA value, is dropped instead of sent.
		if(path != null){
			mActivity.sendVideo(path, durationMs);
		}
	}
}
