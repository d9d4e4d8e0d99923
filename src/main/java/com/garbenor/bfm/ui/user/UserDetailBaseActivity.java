/*
 * Serves as the shared base for the user-detail tab screens. It works out which user to show and
 * builds a sectioned list: an 8dp top spacer, the subclass's sections, an advertisement banner and
 * a 20dp bottom spacer. It also decides from touch movement whether the current gesture should be
 * allowed. The banner and bottom spacer are hidden right after super.onCreate, so both must
 * already exist by then; they are created only in onCreateAdapter. Subclasses fill the middle
 * through onAddSection and turn the banner back on once their response carries advertisement data.
 */
package com.garbenor.bfm.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.rank.AdvertisementClickPlugin;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

public abstract class UserDetailBaseActivity extends PullToRefreshActivity 
	implements UserDetailActivity.OnStateListener{

	protected AdvertisementAdapter	mAdvertisementAdapter;
	protected BlankAdapter mBaseBlankAdapter;
	
	protected String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so mId is already set for anything that runs inside it. A
		// missing or empty "id" extra falls back to the local IM user.
		mId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mId)){
			mId = IMKernel.getLocalUser();
		}
		super.onCreate(savedInstanceState);
		
		ViewConfiguration configuration  = ViewConfiguration.get(this);
		
		// Touch slop in pixels, which onCheckState uses as the minimum vertical travel before it
		// reacts to a move.
		mTouchSlop = configuration.getScaledTouchSlop();
		
		registerPlugin(new AdvertisementClickPlugin());
		
		// Both stay hidden until a subclass receives advertisement data and shows them again.
		mAdvertisementAdapter.setIsShow(false);
		mBaseBlankAdapter.setIsShow(false);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mHasTitle = false;
		attribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// The fields are assigned inline while the sections are added. The subclass sections
		// therefore always sit between the top spacer and the banner.
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 8)));
		onAddSection(sa);
		sa.addSection(mAdvertisementAdapter = new AdvertisementAdapter(this));
		sa.addSection(mBaseBlankAdapter = new BlankAdapter(SystemUtils.dipToPixel(this, 20)));
		return sa;
	}

	
	private float 		mLastMotionX;
    private float 		mLastMotionY;
    private int mTouchSlop;
    private boolean mStateEnable = true;
	/**
	 * Returns false without touching mStateEnable when currentState is false. Otherwise
	 * ACTION_DOWN records the start point, and ACTION_MOVE acts only on moves that are mostly
	 * vertical and longer than the slop. A downward drag returns false while the list's first
	 * visible position is 0, and true otherwise; an upward drag returns true. Any other action
	 * returns the previous decision. Example with slop 16: a move from (100,100) to (105,120)
	 * gives absDiff 20, which beats both 16 and 5. diff is 20, so at the list top the result is
	 * false.
	 */
	@Override
	public boolean onCheckState(MotionEvent event, boolean currentState) {
		if(currentState){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				 final float y = event.getY();
	             final  float x = event.getX();
	             float diff = (y - mLastMotionY);
	             float diffX = (x - mLastMotionX);
	            
	             float absDiff = Math.abs(diff);
	             if (absDiff > mTouchSlop && absDiff > Math.abs(diffX)) {
	            	
	            	// The baseline moves only after an accepted move, so small jitters add up
	            	// until they pass the slop.
	            	mLastMotionY = y;
            		mLastMotionX = x;
            		
            		if(diff >= 1){//向下拉
		            	int firstVisiable = getListView().getFirstVisiblePosition();
		            	mStateEnable = firstVisiable == 0 ? false : true;
            		}else{
            			mStateEnable = true;
            		}
            		
            		
				}
	             break;
			}
			return mStateEnable;
		}
		return false;
	}

	protected abstract void onAddSection(SectionAdapter sa);
	
	/**
	 * Writes the parent group's own mStateEnable, not this class's field of the same name. The
	 * parent activity must be a UserDetailActivityGroup, or the cast throws.
	 */
	public void setStateEnable(boolean enable){
		UserDetailActivityGroup parent = (UserDetailActivityGroup) getParent();
		parent.mStateEnable = enable;
	}
	
	/**
	 * Returns one reused image view for every position, full width and 130dp high. A click pushes
	 * the advertisement click event only after updateImage has set an advertisement.
	 */
	protected class AdvertisementAdapter extends HideableAdapter implements View.OnClickListener{

		protected Activity mContext;
		protected ImageView mImageView;
		protected Advertisment mAdvertisment;
		public AdvertisementAdapter(Activity context){
			mContext = context;
			mImageView = new ImageView(context);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SystemUtils.dipToPixel(context, 130));
			mImageView.setLayoutParams(lp);
			mImageView.setOnClickListener(this);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mImageView;
		}
		
		public void updateImage(Advertisment ad){
			mAdvertisment = ad;
			// Loads the advertisement picture into the shared view, with default_pic as the
			// fallback drawable.
			XApplication.setBitmap(mImageView, ad.pic, R.drawable.default_pic);
		}

		@Override
		public void onClick(View v) {
			if(mAdvertisment != null){
				pushEventNoProgress(BFMEventCode.HTTP_ClickAdvertisement,mAdvertisment.getId(),mAdvertisment);
			}
		}
		
	}
}
