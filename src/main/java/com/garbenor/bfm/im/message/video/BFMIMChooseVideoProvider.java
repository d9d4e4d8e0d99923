package com.garbenor.bfm.im.message.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.garbenor.bfm.R;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.im.message.video.IMChooseVideoProvider;

/**
 * Picks a video either by shooting one or from the albums, and reports its path and duration
 * through onVideoChoose.
 */
public class BFMIMChooseVideoProvider extends IMChooseVideoProvider{

	public BFMIMChooseVideoProvider(int requestCode) {
		super(requestCode);
	}
	
	public BFMIMChooseVideoProvider(int requestCode,int requestCodeCamera){
		super(requestCode, requestCodeCamera);
	}

	@Override
	protected void onChoose(Activity activity) {
		// The sheet appears only for choose type 0; for any other type this method does nothing.
		if(mChooseType == 0){
			mActivity.setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
	        .setCancelButtonTitle(R.string.cancel)
	        .setOtherButtonTitles(mActivity.getString(R.string.shoot_video),mActivity.getString(R.string.choose_from_albums))
	        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
				
				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					// The index follows the order given to setOtherButtonTitles: 0 shoots a video
					// and 1 opens the albums.
					switch(index){
					case 0:
						launchVideoCapture(mActivity);
						break;
					case 1:
						launchVideoChoose(mActivity);
						break;
					}
				}
				
				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
				}
			}).show();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVideoChooseResult(Intent data) {
		// On API 19 and later a "document" URI carries no file path. Its document_id is read first
		// and then looked up by _id in the video media store.
		if (Build.VERSION.SDK_INT >= 19 && data.getDataString().contains("document")) {
			try {
				Uri uri = data.getData();
		        uri.toString();
		        CursorLoader loader = null;
		        Cursor cursor = null;
		        String video_id = null;
		        loader = new CursorLoader(mActivity, uri, null, null, null, null);
		        cursor = loader.loadInBackground();
			    	if (cursor != null && cursor.moveToFirst()) {
			    		final String[] column = cursor.getColumnNames();
		    			for (final String name : column) {   
		    				if ("document_id".equals(name)) {
						     int column_index = cursor.getColumnIndex("document_id");
						     video_id = String.valueOf(cursor.getString(column_index));
							 // Only the part after the last colon is kept as the id, e.g.
							 // "video:42" gives "42".
							 String[] video_id_split = video_id.split(":");
					         video_id = video_id_split[video_id_split.length -1];
	  				         break;
	  				    }   
	  				}
		    	}
		    	// If no document_id column was found, the selection reads "_id = null". That
		    	// matches no row, so nothing is reported.
		    	loader = new CursorLoader(mActivity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_id = "+ video_id, null, null);;
		        cursor = loader.loadInBackground();    
		    	if (cursor != null && cursor.moveToFirst()) {
	  				String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
	  				long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
	  				onVideoChoose(videoPath, duration);
	  			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			String url = data.getDataString();
			String file_path = url.split("//")[1];
			if (url.contains("content")) {
				try {
					Uri uri = data.getData();
					Cursor cursor = mActivity.managedQuery(uri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
		  				String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
		  				long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
		  				onVideoChoose(videoPath, duration);
		  			}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// The duration stays 0 when the file has no media store row. The path is still
				// reported.
				long duration = 0;
				// Images.Media.DATA and Video.Media.DATA both name the shared _data column.
				Cursor cursor = mActivity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " = ?", new String[]{file_path}, null);
				if (cursor != null && cursor.moveToFirst()) {
			    	duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
			    }
				onVideoChoose(file_path, duration);
			}
		}
	}
}
