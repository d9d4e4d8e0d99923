/*
 * Hosts a PullToWaveGridView from the activity layout and gives subclasses its inner GridView;
 * when demoWave is set, the activity plays a single 100dp pull once the grid has been laid out.
 */
package com.garbenor.bfm.ui.friendcircle.seek.topic;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

public class BaseVirticalWaveGridViewActicity extends XBaseActivity {
	private GridView WaveView;
	protected boolean demoWave=false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id set in onInitAttribute must contain this view, or startup fails with the
		// exception below.
		final PullToWaveGridView view = (PullToWaveGridView) findViewById(R.id.ptwgv);
		if(view==null){
			throw new RuntimeException("PullToWaveScrollView No Find");
		}
		WaveView = view.getWaveView();
		WaveView.postDelayed(new Runnable() {
			public void run() {
				// demoWave is read when the runnable fires, so a subclass may still set it after
				// super.onCreate; a zero width means layout has not happened yet, so the check
				// repeats every 20 ms.
				if (demoWave&&view.isPullToWaveEnabled()) {
					if(WaveView.getWidth()!=0)
					{
						view.smoothScroll(-SystemUtils.dipToPixel(BaseVirticalWaveGridViewActicity.this, 100));
					}else{
						view.postDelayed(this, 20);
					}
				}
			}
		}, 50);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId=R.layout.activity_basevirticalwavegridview;
	}
	
	@TargetApi(9)
	protected void useOverScroll(boolean use){
		if(Build.VERSION.SDK_INT>=9){
			if(use){
				WaveView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
			}else{
				WaveView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}
	}
	
	protected GridView getGridView(){
		return WaveView;
	}
}
