/*
 * Pages through a set of image resources. Each page's ImageView is built once and cached by
 * position. Pages are never removed from the container: destroyItem only hides a page, and
 * instantiateItem shows it again. Only the last page takes clicks, and a tap launches
 * NewLoginActivity and finishes the host activity. setContextActivity and setImageResources must
 * be called before the pager asks for a count or a page.
 */
package com.garbenor.bfm.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.account.NewLoginActivity;
import com.garbenor.utils.SystemUtils;

public class StartPagerAdapter extends PagerAdapter implements OnClickListener{

	private Activity mContextActivity;
	private int[] mImageResources;
	private SparseArray<View> mMapPosToView = new SparseArray<View>();
	
	public void setContextActivity(Activity activity){
		mContextActivity = activity;
	}
	
	public void setImageResources(int[] images){
		mImageResources = images;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mMapPosToView.get(position).setVisibility(View.GONE);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mMapPosToView.get(position);
		if(v == null){
			v = getView(position);
			mMapPosToView.put(position, v);
			if(v.getParent() == null){
				container.addView(v);
			}
		}
		// The listener is reset on every instantiate, so only the last index responds. For
		// example, with 3 images only position 2 opens the login screen.
		if(position == mImageResources.length - 1){
			v.setOnClickListener(this);
		}else{
			v.setOnClickListener(null);
		}
		v.setVisibility(View.VISIBLE);
		return v;
	}
	
	protected View getView(int nPos){
		ImageView imageView = (ImageView) LayoutInflater.from(mContextActivity).inflate(R.layout.imageview_start, null);
		imageView.setImageResource(mImageResources[nPos]);
		return imageView;
	}

	@Override
	public int getCount() {
		return mImageResources.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onClick(View v) {
		SystemUtils.launchActivity(mContextActivity, NewLoginActivity.class);
		mContextActivity.finish();
	}

}
