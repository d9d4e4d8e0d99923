/*
 * Lists every image in the device's external MediaStore in a three-column grid, newest modified
 * first, and lets the user tick images up to an optional limit. onCreate reads the limit and any
 * earlier chosen paths from the launching Intent. It then queries on a background thread and posts
 * the rows to the main thread, where the adapter's replaceAll merges in the earlier paths and
 * ticks them. The ticked set lives in the adapter's map: the title's right button turns it into a
 * path list returned with RESULT_OK, while back returns the list as it arrived.
 */
package com.garbenor.bfm.ui.friendcircle.seek.topic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 *选择图片列表页面
 */
public class TopicChoosePictureActivity extends BaseVirticalWaveGridViewActicity implements AdapterView.OnItemClickListener{
	public static final String EXTRA_RETURN_PICS="pics";
	
	protected ChoosePictureAdapter mAdapter;
	protected GridView mGridView;
	
	/**
	 * -1 is the default when the Intent has no "maxchoosecount" extra and means no limit;
	 * onItemClick checks it before each new tick.
	 */
	protected int mMaxChooseCount;
	
	/**
	 * Paths chosen earlier, taken from the Intent; replaceAll ticks them, and the title button
	 * overwrites them with the new choice.
	 */
	ArrayList<String> piaturePathList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMaxChooseCount = getIntent().getIntExtra("maxchoosecount", -1);
		piaturePathList = getIntent().getStringArrayListExtra("piaturePathList");
		
		addTextButtonInTitleRight(R.string.complete);
		
		int edgepanding = SystemUtils.dipToPixel(this, 6);
		int panding = SystemUtils.dipToPixel(this, 6);;
		mGridView = getGridView();
		mGridView.setNumColumns(3);
		mGridView.setHorizontalSpacing(edgepanding);
		mGridView.setVerticalSpacing(edgepanding);
		mGridView.setPadding(panding, panding, panding, panding);
		mGridView.setCacheColorHint(0);
		mGridView.setSelector(new ColorDrawable(0));
		mAdapter = new ChoosePictureAdapter();
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		
		showXProgressDialog();
		new Thread(){
			public void run() {
				// DATA gives the path each item is built from and later loads as its thumbnail;
				// DISPLAY_NAME is kept as the item's name.
				Cursor c = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				         new String[] { 
				                 MediaStore.Images.Media.DATA, 
				                 MediaStore.Images.Media.DISPLAY_NAME
				         }, 
				         null, 
				         null, 
				         MediaStore.Images.Media.DATE_MODIFIED+" desc"); 
				
				List<NameObject> datas = null;
				// With no cursor or no rows, datas stays null and the posted runnable only
				// dismisses the dialog, leaving the grid empty and no earlier path ticked.
				if (c != null && c.moveToFirst()) {
					datas = new ArrayList<NameObject>();
					do {
						NameObject no = new NameObject(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
						no.setName(c.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
						datas.add(no);
					} while (c.moveToNext());
				}
				
				final List<NameObject> result = datas;
				// Adapter changes must happen on the UI thread, so the result is handed over
				// through the main-thread handler.
				XApplication.getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
						dismissXProgressDialog();
						if(result != null){
							mAdapter.replaceAll(result);
						}
					}
				});
			};
		}.start();
		
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.picture;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// With nothing ticked the button does nothing and the page stays open.
		if(mAdapter.getChooseCount() > 0){
//			返回给用户
			ArrayList<NameObject> arrayList = new ArrayList<NameObject>(mAdapter.getChoosePictures());
			piaturePathList.clear();
			for(NameObject  nameObject : arrayList)
			{
				piaturePathList.add(nameObject.getId());
			}
				Intent data = new Intent();
				data.putStringArrayListExtra("piaturePathList", piaturePathList);
				setResult(RESULT_OK, data);
				finish();
						
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof NameObject){
			NameObject no = (NameObject) item;
			if(mAdapter.isChoosed(no)){
				mAdapter.removeChoose(no);
			}else{
				// Unticking is always allowed; a new tick is refused with a toast once the count
				// reaches the limit, e.g. limit 3 with 3 already ticked.
				if(mMaxChooseCount != -1 && mAdapter.getChooseCount() >= mMaxChooseCount){
					mToastManager.show(getString(R.string.toast_choose_pic_max_count, mMaxChooseCount));
				}else{
					mAdapter.addChoose(no);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// the result has to be set before finishing, otherwise it is not delivered
		Intent data = new Intent();
		// piaturePathList is only rewritten by the title button, which finishes at once, so here
		// the caller gets back the paths it passed in.
		data.putStringArrayListExtra("piaturePathList", piaturePathList);
		setResult(RESULT_OK, data);
		super.onBackPressed();
		
	}
	
	protected class ChoosePictureAdapter extends SetBaseAdapter<NameObject>{
		
		/**
		 * Used as a set of ticked items: each key maps to itself, so membership and size are all
		 * the page reads.
		 */
		public HashMap<NameObject, NameObject> mMapChoosePic;
		public ChoosePictureAdapter(){
			mMapChoosePic = new HashMap<NameObject, NameObject>();
		}
		@SuppressLint("InflateParams")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choosepicture, null);
			}
			ImageView ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			View viewChoose = convertView.findViewById(R.id.ivChoose);
			NameObject no = (NameObject) getItem(position);
			final String uri = no.getId();
			// Decode size is a third of the screen width, e.g. 1080 px gives 360 x 360, matching
			// the three columns.
			int width = XApplication.getScreenWidth()/3;
			XApplication.setBitmap(ivPic, uri, width, width, 0);
			if(mMapChoosePic.containsKey(no)){
				viewChoose.setVisibility(View.VISIBLE);
			}else{
				viewChoose.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		public int getChooseCount(){
			return mMapChoosePic.size();
		}
		public boolean isChoosed(NameObject no){
			return mMapChoosePic.containsKey(no);
		}
		public Collection<NameObject> getChoosePictures(){
			return mMapChoosePic.keySet();
		}
		
		/**
		 * Toggles a tick in one call and refreshes the grid.
		 */
		public void changeChoose(NameObject no){
			if(mMapChoosePic.containsKey(no)){
				mMapChoosePic.remove(no);
			}else{
				mMapChoosePic.put(no, no);
			}
			notifyDataSetChanged();
		}
		
		public void addChoose(NameObject no){
			
			mMapChoosePic.put(no, no);
			notifyDataSetChanged();
		}
		
		public void removeChoose(NameObject no){
			mMapChoosePic.remove(no);
			notifyDataSetChanged();
		}
		
		@Override
		public <T extends NameObject> void replaceAll(Collection<T> collection) {
			
			// Starts from the queried rows and appends any earlier path the query did not return,
			// so that path still appears in the grid.
			Collection<NameObject> combined = new LinkedList<NameObject>(collection);
			for(String key : piaturePathList)
			{
				NameObject valueNameObject = new NameObject(key, key);
				if(!collection.contains(valueNameObject))
					combined.add(valueNameObject);
				// Every earlier path is ticked whether or not it was appended, so getView shows
				// the choose mark for it.
				mMapChoosePic.put(valueNameObject, valueNameObject);
			}
			
			
			super.replaceAll(combined);
		}
	}
}
