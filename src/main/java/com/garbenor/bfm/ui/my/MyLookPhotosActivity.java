/*
 * Shows the user's own photos in a pager and adds a delete button to the title bar, on top of the
 * common photo viewer whose inherited mPics list drives the pager. The photo objects arrive as
 * Serializable intent extras and are kept in mPhotos beside mPics, and deleting removes the same
 * index from both lists. In remote mode each delete is sent at once as an HTTP event, and a toast
 * is shown when it succeeds. In local mode, started through launchForResult, the deleted pic
 * strings are collected and handed back to the caller through setResult in finish.
 */
package com.garbenor.bfm.ui.my;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserDetail.Photo;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class MyLookPhotosActivity extends LookPhotosActivity{
	
	/**
	 * Read by index together with mPics, so both lists must have the same order and length or a
	 * delete removes the wrong photo.
	 */
	private List<Photo> mPhotos;
	/**
	 * Pic strings of photos deleted in local mode, returned under the "delete" extra when the
	 * activity finishes.
	 */
	private ArrayList<String> mDeletePhotos = new ArrayList<String>();
	
	private boolean mIsLocal;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Photo photo = (Photo) getIntent().getSerializableExtra("photo");
		// Only launchForResult puts is_local, so an activity started with launch stays in remote
		// mode.
		if(getIntent().hasExtra("is_local")){
			mIsLocal = getIntent().getBooleanExtra("is_local", false);
		}
		List<Photo> photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photos");
		// Without a photos extra the list holds just the single photo, or stays empty if that is
		// null too.
		if(photos == null){
			photos = new ArrayList<Photo>();
			if(photo != null)
				photos.add(photo);
		}
		mPhotos = photos;
		
		((TextView)mViewTitleRight).setText(R.string.delete);
		if(getViewTitle() != null)
			ViewHelper.setAlpha(getViewTitle(), 1);
		
		// Lets pushEventNoProgress with HTTP_DeletePhoto send the given id under the key "photo"
		// to /user/delphoto.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DeletePhoto, new SimpleDeleteRunner("/user/delphoto").setDeleteIdHttpKey("photo"));
	}
	
	public static void launch(Activity activity,String pic,ArrayList<String> pics,Photo photo,ArrayList<Photo> photos){
		Intent intent = new Intent(activity,MyLookPhotosActivity.class);
		intent.putExtra("pic", pic);
		intent.putExtra("pics", pics);
		intent.putExtra("photo", photo);
		intent.putExtra("photos", photos);
		activity.startActivity(intent);
	}

	public static void launchForResult(Activity activity,String pic,ArrayList<String> pics,Photo photo,ArrayList<Photo> photos,int requestCode){
		Intent intent = new Intent(activity,MyLookPhotosActivity.class);
		intent.putExtra("pic", pic);
		intent.putExtra("pics", pics);
		intent.putExtra("photo", photo);
		intent.putExtra("photos", photos);
		intent.putExtra("is_local", true);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		showYesNoDialog(R.string.personalinfo_delete_photo_msg, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					int curItem = mViewPager.getCurrentItem();
					mPics.remove(curItem);
					Photo p = mPhotos.remove(curItem);
					if(mIsLocal){
						// local photos are only reported back to the caller on finish
						mDeletePhotos.add(p.pic);
					}else{
						pushEventNoProgress(BFMEventCode.HTTP_DeletePhoto, p.getId());
					}
					// Deleting the last remaining photo closes the viewer, and in local mode
					// finish still returns the deleted list.
					if(mPics.size() <= 0){
						finish();
					}else{
						// Setting the adapter to null and back makes the pager rebuild its pages
						// from the shortened list. curItem is then clamped to the new range:
						// deleting item 2 of 3 leaves a count of 2, so the position becomes 1.
						// onPageSelected is called directly so the base class sees the new
						// position.
						mViewPager.setAdapter(null);
						mViewPager.setAdapter(mAdapter);
						if(curItem >= mAdapter.getCount()){
							curItem = mAdapter.getCount() - 1;
						}
						mViewPager.setCurrentItem(curItem);
						onPageSelected(curItem);
					}
				}
			}
		});
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_DeletePhoto && event.isSuccess()){
			mToastManager.show(R.string.personalinfo_delete_photo_success);
		}
	}
	
	@Override
	public void finish() {
		// A result is set only when something was deleted locally; otherwise the caller receives
		// the default result.
		if(mIsLocal && mDeletePhotos.size() > 0){
			Intent intent = new Intent();
			intent.putStringArrayListExtra("delete", mDeletePhotos);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	protected PagerAdapter onCreatePagerAdapter() {
		return new FilePagerAdapter();
	}
	
	private class FilePagerAdapter extends CommonPagerAdapter{

		@Override
		protected View getView(View v, int nPos, ViewGroup parent) {
			// A new view is inflated for every position, and the recycled view v is ignored.
			View view = SystemUtils.inflate(parent.getContext(),R.layout.adapter_imlookphoto_item);
			ImageView iv = (ImageView) view.findViewById(R.id.ivPhoto);
			view.findViewById(R.id.pb).setVisibility(View.GONE);
			String url = mPics.get(nPos);
			// Strings starting with "http" load through the shared image loader; any other string
			// is treated as a local file and decoded to fit the screen size.
			if(url.startsWith("http")){
				XApplication.getImageLoader().displayImage(url, iv, mOptions, MyLookPhotosActivity.this, MyLookPhotosActivity.this);
			}else{
				SystemUtils.safeSetImageBitmap(iv, url, XApplication.getScreenWidth(), XApplication.getScreenHeight());
			}
			return view;
		}
		@Override
		public int getCount() {
			return mPics.size();
		}
		
	}

}
