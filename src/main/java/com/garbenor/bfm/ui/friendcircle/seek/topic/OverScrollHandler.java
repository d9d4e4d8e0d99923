package com.garbenor.bfm.ui.friendcircle.seek.topic;

/**
 * Carries a fling's overscroll of the wrapped view over to the PullToWaveBase: past an edge
 * the wave mode allows, the whole view follows the overshoot; once the fling comes back to the
 * edge the view returns to its rest position. Drags are left to the view's own touch handling.
 */
public class OverScrollHandler {

	public static void overScrollBy(PullToWaveBase<?> view, int deltaX, int scrollX,
			int deltaY, int scrollY, boolean isTouchEvent) {
		if (isTouchEvent || !view.isPullToWaveOverScrollEnabled()) {
			return;
		}
		PullToWaveBase.Mode mode = view.getMode();
		PullToWaveBase.State state = view.getState();
		int value;
		if (view.getPullToWaneScrollDirection() == PullToWaveBase.Orientation.HORIZONTAL) {
			value = scrollX + deltaX;
		} else {
			value = scrollY + deltaY;
		}
		boolean pastEdge = (value < 0 && mode.waveFromStart()) || (value > 0 && mode.waveFromEnd());
		if (pastEdge) {
			if (state == PullToWaveBase.State.RESET || state == PullToWaveBase.State.NORMAL) {
				view.setState(PullToWaveBase.State.OVERSCROLLING);
				state = PullToWaveBase.State.OVERSCROLLING;
			}
			if (state == PullToWaveBase.State.OVERSCROLLING) {
				view.setHeaderScroll(value);
			}
		} else if (state == PullToWaveBase.State.OVERSCROLLING) {
			view.setState(PullToWaveBase.State.RESET);
		}
	}
}
