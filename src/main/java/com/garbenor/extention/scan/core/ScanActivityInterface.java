/*
 * Exposes a scan screen's handler and viewfinder view, and receives each decoded result with its
 * bitmap.
 */
package com.garbenor.extention.scan.core;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.garbenor.extention.scan.view.ViewfinderView;

public interface ScanActivityInterface {
	
	public ScanActivityHandler getScanActivityHandler();
	public ViewfinderView getViewfinderView();
	public void onHandleDecode(Result rawResult, Bitmap barcode);
}
