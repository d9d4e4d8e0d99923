/*
 * A pull-to-wave container whose scrolling child is an HListView. Pulling can start only when the
 * first or last item is fully in view (horizontal mode), or when the container's own vertical
 * scroll is 0. On SDK 9 and up, the list also reports over-scroll to OverScrollHandler so the
 * container can react. The inner list reads AbsListView's private edge glow fields by reflection
 * and ends both glows before each draw. IndexOutOfBoundsException thrown while drawing or
 * dispatching touches is caught and logged. The wave state callbacks do nothing, and no
 * interpolator is supplied.
 */
package com.garbenor.bfm.ui.friendcircle.view;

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

import com.garbenor.bfm.ui.friendcircle.seek.topic.OverScrollHandler;
import com.garbenor.bfm.ui.friendcircle.seek.topic.PullToWaveBase;

import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Field;

/**
 * A {@link PullToWaveBase} which has a {@link HListView} as its wave view.
 */
public class PullToWaveHorizontalListView extends PullToWaveBase<HListView> {

    
    public PullToWaveHorizontalListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullToWaveHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToWaveHorizontalListView(Context context) {
        super(context);
    }

    @Override
    protected HListView createWaveView(Context context, AttributeSet attrs) {
        final HListView lv;
        // Only the SDK 9 subclass overrides overScrollBy, so on older platforms OverScrollHandler
        // is never called from here.
        if (Build.VERSION.SDK_INT >= 9) {
            lv = new InternalHorizontalListViewSDK9(context, attrs);
        } else {
            lv = new InternalHorizontalListView(context, attrs);
        }
        return lv;
    }

    @Override
    protected boolean isReadyForPullWaveStart() {
        boolean isReady = false;

        Orientation orientation = getPullToWaneScrollDirection();
        // In vertical mode, or for any other orientation, both start and end readiness depend only
        // on this container's own scroll Y being 0.
        switch (orientation) {
            case HORIZONTAL:
                isReady = isFirstItemVisible();
                break;
            case VERTICAL:
            default:
                isReady = getScrollY() == 0;
                break;
        }

        return isReady;
    }

    @Override
    protected boolean isReadyForPullWaveEnd() {
        boolean isReady = false;

        Orientation orientation = getPullToWaneScrollDirection();
        switch (orientation) {
            case HORIZONTAL:
                isReady = isLastItemVisible();
                break;
            case VERTICAL:
            default:
                isReady = getScrollY() == 0;
                break;
        }

        return isReady;
    }

    @Override
    protected Interpolator getScrollAnimationInterpolator() {
        return null;
    }

    @Override
    protected void onWaveViewNormal(int scrollValue) {

    }

    @Override
    protected void onWaveViewDrag(Mode mode, int scrollValue) {

    }

    @Override
    protected boolean onWaveViewWaveing(Mode mode, int scrollValue) {
        return false;
    }

    @Override
    protected void onWaveViewStop(int scrollValue) {

    }

    private boolean isFirstItemVisible() {
        final Adapter adapter = getWaveView().getAdapter();

        // A missing or empty adapter counts as being at the start, so a pull can begin on an empty
        // list.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            // Positions 0 and 1 both pass; the left edge check decides.
            if (getWaveView().getFirstVisiblePosition() <= 1) {
                final View firstVisibleChild = getWaveView().getChildAt(0);
                if (firstVisibleChild != null) {
                    return firstVisibleChild.getLeft() >= getWaveView()
                            .getLeft();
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
            final int lastItemPosition = getWaveView().getLastVisiblePosition();
            int firstVisiblePosition = getWaveView().getFirstVisiblePosition();
            // Needs at least two visible positions and the last adapter item among them. Example:
            // with 10 items and positions 7 to 9 visible, 9 >= 9 passes, and the last child's
            // right edge then decides. With only one item on screen, first equals last and this
            // returns false.
            if ( lastItemPosition -firstVisiblePosition >= 1
                    && lastItemPosition >= adapter.getCount() - 1) {

                final int lastVisiblePosition = getWaveView()
                        .getChildCount() - 1;
                if (lastVisiblePosition >= 0) {
                    final View lastVisibleChild = getWaveView().getChildAt(
                            lastVisiblePosition);
                    if (lastVisibleChild != null) {
                        return lastVisibleChild.getRight() <= getWaveView()
                                .getRight();
                    }
                }
            }
        }

        return false;
    }

    @SuppressLint("NewApi")
	protected class InternalHorizontalListView extends HListView {

		/**
		 * References to the superclass's own glow objects, filled by getEdgeEffect. They stay null
		 * if the reflection fails.
		 */
		private EdgeEffect mEdgeGlowBottom;
        private EdgeEffect mEdgeGlowTop;

        public InternalHorizontalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            //通过反射获取上下两个边缘光晕效果, 绘制时将其关闭
            getEdgeEffect();
            
        }
        
        @Override
        public void setOverScrollMode(int mode) {
            // Reads the fields again after the mode change, so the cached references match
            // whatever the superclass holds now.
            super.setOverScrollMode(mode);
            //通过反射重新获取边缘光晕效果
            getEdgeEffect();
        }

        @Override
        public void draw(Canvas canvas) {
            // Finishing both glows before each draw keeps the over-scroll glow from showing. Only
            // the top reference is checked for null, since both are set together.
            if (mEdgeGlowTop != null && Build.VERSION.SDK_INT >= 9) {
                mEdgeGlowTop.finish();
                mEdgeGlowBottom.finish();
            }
            super.draw(canvas);
        }
        
        private void getEdgeEffect(){
			try {
				Field TopEdgeField = AbsListView.class
						.getDeclaredField("mEdgeGlowTop");
				Field BottomEdgeField = AbsListView.class
						.getDeclaredField("mEdgeGlowBottom");

				TopEdgeField.setAccessible(true);
				BottomEdgeField.setAccessible(true);

				Object o1 = TopEdgeField.get(this);
				Object o2 = BottomEdgeField.get(this);

				// The two references are cached only when the field holds an object whose class
				// name contains EdgeEffect. Otherwise the earlier values are kept.
				if (o1.getClass().getName().contains("EdgeEffect")) {

					mEdgeGlowTop = (EdgeEffect) o1;
					mEdgeGlowBottom = (EdgeEffect) o2;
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
		protected void dispatchDraw(Canvas canvas) {
			try {
				super.dispatchDraw(canvas);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		@Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
			boolean b = false;
            try {
                b = super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return b;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class InternalHorizontalListViewSDK9 extends InternalHorizontalListView {

        public InternalHorizontalListViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {

            // The list's own over-scroll runs first, and its result is returned unchanged. The
            // handler is only told the deltas and scroll positions, x before y.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            OverScrollHandler.overScrollBy(PullToWaveHorizontalListView.this, deltaX, scrollX,
                    deltaY, scrollY, isTouchEvent);

            return returnValue;
        }

    }
}
