/*
 * Forwards each candidate point that ZXing reports during decoding to the given viewfinder view,
 * which collects it for drawing on its next frame.
 */
package com.garbenor.extention.scan.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {
  
  private final ViewfinderView mViewfinderView;

  public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
	  mViewfinderView = viewfinderView;
  }
  
  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
	  mViewfinderView.addPossibleResultPoint(point);
  }
}
