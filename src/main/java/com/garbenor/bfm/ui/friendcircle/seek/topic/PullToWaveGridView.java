/*
 * Pull-to-wave container around a GridView: createWaveView builds the grid, and the base class
 * asks isReadyForPullWaveStart and isReadyForPullWaveEnd whether the grid sits at its top or
 * bottom edge before a pull may begin. Both inner grid classes finish the framework edge glow
 * before each draw and catch IndexOutOfBoundsException during child drawing and touch dispatch. On
 * API 9 and up, over-scroll deltas are also forwarded to OverScrollHandler. The wave callbacks are
 * left empty and no interpolator is supplied.
 */
package com.garbenor.bfm.ui.friendcircle.seek.topic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EdgeEffect;
import android.widget.GridView;

import java.lang.reflect.Field;

public class PullToWaveGridView extends PullToWaveBase<GridView> {
	
	public PullToWaveGridView(Context context) {
		super(context);
	}
	
	public PullToWaveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PullToWaveGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected GridView createWaveView(Context context, AttributeSet attrs) {
		final GridView gridView;
        // The SDK9 subclass overrides overScrollBy, which exists only from API 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gridView = new InternalGridViewSDK9(context, attrs);
        } else {
            gridView = new InternalGridView(context, attrs);
        }

        return gridView;
	}

	private boolean isFirstItemVisible() {
		final Adapter adapter = getWaveView().getAdapter();
		// A missing or empty adapter counts as already at the top.
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		// Positions 0 and 1 both qualify. The first child's top minus the grid's top padding must
		// reach the grid's own top: child top 10, padding 10 and grid top 0 give 0 >= 0, so the
		// result is true.
		if (getWaveView().getFirstVisiblePosition() <= 1) {
			final View firstVisibleChild = getWaveView().getChildAt(0);
			if (firstVisibleChild != null) {
				int firstVisibleChildTop=firstVisibleChild.getTop();
				if (firstVisibleChildTop-getWaveView().getPaddingTop()>= getWaveView().getTop()) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean isLastItemVisible() {
		final Adapter adapter = getWaveView().getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			final int lastItemPosition = getWaveView().getCount() - 1;
			final int lastVisiblePosition = getWaveView().getLastVisiblePosition();
			// Qualifies when the last or second-to-last item is visible. For example, count 10,
			// first visible 4 and last visible 8 give child index 4, whose bottom must not pass
			// the grid's bottom.
			if (lastVisiblePosition >= lastItemPosition - 1) {
				// 获取最后一个视图
				final int childIndex = lastVisiblePosition - getWaveView().getFirstVisiblePosition();
				final View lastVisibleChild = getWaveView().getChildAt(childIndex);
				if (lastVisibleChild != null) {
					int lastVisibleChildBottom = lastVisibleChild.getBottom();
					if (lastVisibleChildBottom<=getWaveView().getBottom()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected boolean onWaveViewWaveing(Mode dragMode, int dragValue) {
		return false;
	}
	
	@Override
	protected void onWaveViewDrag(Mode dragMode, int dragValue) {
		
	}
	
	@Override
	protected void onWaveViewStop(int scrollValue) {
		
	}
	
	@Override
	protected void onWaveViewNormal(int scrollValue) {
		
	}
	
	@Override
	protected Interpolator getScrollAnimationInterpolator() {
		return null;
	}

	@Override
	protected boolean isReadyForPullWaveStart() {
		boolean returnValue=true;
		switch (getPullToWaneScrollDirection()) {
			case HORIZONTAL:
				// Horizontal mode checks the container's own scrollX, not the grid's.
				returnValue=getScrollX()==0;
				break;
			default:
				returnValue= isFirstItemVisible();
				break;
		}
		return returnValue;
	}

	@Override
	protected boolean isReadyForPullWaveEnd() {
		boolean returnValue=true;
		switch (getPullToWaneScrollDirection()) {
			case HORIZONTAL:
				returnValue=getScrollX()==0;
				break;
			default:
				returnValue= isLastItemVisible();
				break;
		}
		return returnValue;
	}
	
	/**
	 * Base grid used below API 9 and extended by the SDK9 variant.
	 */
	protected class InternalGridView extends GridView {
		private EdgeEffect mEdgeGlowTop;
		private EdgeEffect mEdgeGlowBottom;
		public InternalGridView(Context context, AttributeSet attrs,int defStyle) {
			super(context, attrs, defStyle);
			getEdgeEffect();
		}

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
			getEdgeEffect();
		}

		public InternalGridView(Context context) {
			super(context);
			getEdgeEffect();
		}
		
		@SuppressLint("NewApi")
		public void setOverScrollMode(int mode) {
				super.setOverScrollMode(mode);
			// The glow fields are read again after the mode changes, since the framework may
			// create or drop them.
			getEdgeEffect();
		}
		
		// Fetch the framework's edge glow effects by reflection so draw() can suppress them
		private void getEdgeEffect(){
			try {
				Field TopEdgeField=AbsListView.class.getDeclaredField("mEdgeGlowTop");
				Field BottomEdgeField=AbsListView.class.getDeclaredField("mEdgeGlowBottom");
				TopEdgeField.setAccessible(true);
				BottomEdgeField.setAccessible(true);
				Object top=TopEdgeField.get(this);
				Object bottom=BottomEdgeField.get(this);
				// The cached glows are replaced only when the top field holds an EdgeEffect;
				// otherwise the earlier values stay.
				if(top!=null&&top.getClass().getName().contains("EdgeEffect")){
					mEdgeGlowTop=(EdgeEffect) top;
					mEdgeGlowBottom=(EdgeEffect) bottom;
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		@SuppressLint("NewApi")
		public void draw(Canvas canvas) {
			// Finishing both glows before each draw ends any started glow before it renders.
			if(mEdgeGlowTop!=null&&Build.VERSION.SDK_INT>=9){
				mEdgeGlowTop.finish();
				mEdgeGlowBottom.finish();
			}
			super.draw(canvas);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			try{
				super.dispatchDraw(canvas);	
			}catch (IndexOutOfBoundsException e) {
			    e.printStackTrace();
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// When the exception is caught, the event is reported as not handled.
			boolean returnValue=false;
			try{
				returnValue = super.dispatchTouchEvent(ev);
			}catch(IndexOutOfBoundsException e) {
			    e.printStackTrace();
			}
			return returnValue;
		}
	}

	@TargetApi(9)
	protected final class InternalGridViewSDK9 extends InternalGridView {

		public InternalGridViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@SuppressLint("NewApi")
		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,int scrollRangeX, int scrollRangeY, int maxOverScrollX,int maxOverScrollY, boolean isTouchEvent) {
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,scrollRangeX, scrollRangeY, maxOverScrollX,maxOverScrollY, isTouchEvent);
				// Runs after the grid's own over-scroll and forwards the deltas, positions and
				// touch flag to OverScrollHandler together with the container; the grid's result
				// is returned unchanged.
				OverScrollHandler.overScrollBy(PullToWaveGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
		return returnValue;
		}
	}

}
