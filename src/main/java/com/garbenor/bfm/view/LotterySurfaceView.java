package com.garbenor.bfm.view;

/**
 * Only the listener of the old turntable view is still named (LotteryPanel draws the turntable).
 */
public class LotterySurfaceView {

	public interface StatusChangedListener {
		void statusChanged(int status);
	}
}
