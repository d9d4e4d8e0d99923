package com.garbenor.bfm.ui.friendcircle;

import android.view.GestureDetector;

/**
 * A gesture listener that handles nothing itself; the screens take the taps through
 * GestureDetector.OnDoubleTapListener.
 */
public class SimpleOnGestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
}
