/*
 * Pull-to-wave container around a WaveScrollView. createWaveView builds the inner view, turns on
 * allowInterceptTouchEvent and hides the vertical scrollbar. The base class uses
 * isReadyForPullWaveStart and isReadyForPullWaveEnd to decide when a pull may begin at either
 * edge. From API 9 the inner view finishes the framework edge glow before each draw, so a started
 * glow does not render. The wave callbacks are left empty and no interpolator is supplied.
 */
package com.garbenor.bfm.ui.friendcircle.seek.topic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class PullToWaveScrollView extends PullToWaveBase<WaveScrollView> {

	public PullToWaveScrollView(Context context) {
		super(context);
	}

	public PullToWaveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToWaveScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected WaveScrollView createWaveView(Context context, AttributeSet attrs) {
		final WaveScrollView scrollView;
		// Set before the inner view is built; the field belongs to the base class.
		allowInterceptTouchEvent = true;
		if (Build.VERSION.SDK_INT >= 9) {
			scrollView = new InternalScrollViewSDK9(context, attrs);
		} else {
			scrollView = new WaveScrollView(context, attrs);
		}
		scrollView.setVerticalScrollBarEnabled(false);
		return scrollView;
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
		boolean returnValue = true;
		switch (getPullToWaneScrollDirection()) {
		case HORIZONTAL:
			returnValue = getWaveView().getScrollX() == 0;
			break;
		default:
			// Ready only at scroll offset 0 along the active direction.
			returnValue = getWaveView().getScrollY() == 0;
			break;
		}
		return returnValue;
	}

	@Override
	protected boolean isReadyForPullWaveEnd() {
		// Without a child there is nothing to scroll, so the end edge is never reported.
		boolean returnValue = false;
		final View scrollViewChild = getWaveView().getChildAt(0);
		if (scrollViewChild != null) {
			switch (getPullToWaneScrollDirection()) {
			case HORIZONTAL: {
				final int scrollX = getWaveView().getScrollX();
				// The maximum offset is the child's size minus this container's size, not the
				// inner view's size.
				final int maxScrollX = scrollViewChild.getWidth() - getWidth();
				returnValue = scrollX >= maxScrollX;
			}
				break;
			default:
				final int scrollY = getWaveView().getScrollY();
				final int maxScrollY = scrollViewChild.getHeight() - getHeight();
				// The inner view's top padding extends the vertical limit: a child of 1500, a
				// container of 1000 and padding of 100 make it ready at scrollY 600 or more.
				returnValue = scrollY >= maxScrollY + getWaveView().getPaddingTop();
				break;
			}
		}
		return returnValue;
	}

	@SuppressLint("NewApi")
	@TargetApi(9)
	final class InternalScrollViewSDK9 extends WaveScrollView {

		public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
			getEdgeEffect();
		}

		private EdgeEffect mEdgeGlowTop;
		private EdgeEffect mEdgeGlowBottom;

		/**
		 * Re-reads the glow fields after a mode change, since the framework may swap them.
		 */
		public void setOverScrollMode(int mode) {
			super.setOverScrollMode(mode);
			getEdgeEffect();
		}
		
		public void draw(Canvas canvas) {
			if(mEdgeGlowTop!=null&&Build.VERSION.SDK_INT>=9){
				mEdgeGlowTop.finish();
				mEdgeGlowBottom.finish();
			}
			super.draw(canvas);
		}

		// Fetch the framework's edge glow effects by reflection so draw() can suppress them
		private void getEdgeEffect() {
			try {
				Field TopEdgeField = ScrollView.class.getDeclaredField("mEdgeGlowTop");
				Field BottomEdgeField = ScrollView.class.getDeclaredField("mEdgeGlowBottom");
				TopEdgeField.setAccessible(true);
				BottomEdgeField.setAccessible(true);
				Object top = TopEdgeField.get(this);
				Object bottom = BottomEdgeField.get(this);
				// Earlier cached glows are kept unless the top field currently holds an
				// EdgeEffect.
				if (top != null && top.getClass().getName().contains("EdgeEffect")) {
					mEdgeGlowTop = (EdgeEffect) top;
					mEdgeGlowBottom = (EdgeEffect) bottom;
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
				boolean isTouchEvent) {

			// Unlike the grid version, over-scroll goes straight to ScrollView and nothing is
			// forwarded.
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		}
	}

}
