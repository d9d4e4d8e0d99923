/*
 * Barcode scan screen: a decoded HTTP URL opens in WebViewActivity, and any other text is shown in
 * a dialog, after which the camera preview restarts so scanning can continue.
 */
package com.garbenor.bfm.activity;

import android.app.Dialog;
import android.content.DialogInterface;

import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.extention.scan.core.ScanActivity;
import com.garbenor.extention.scan.view.ViewfinderView;

public class XScanActivity extends ScanActivity {

	@Override
	protected void onSetViewfinderView(ViewfinderView vfv) {
		// Styles the viewfinder with this app's scan-line drawable and uses the selected-tab color
		// for the corners.
		vfv.setScanLineDrawableResource(R.drawable.explore_scan_line);
		vfv.setScanCornerColor(getResources().getColor(R.color.tab_item_color_selected));
	}
	
	@Override
	protected void onHandleResultString(String resultString) {
		if(BUtils.isHttpURL(resultString)){
			WebViewActivity.launchSliding(this, resultString);
		}else{
			// Both a positive click and any dismissal restart the preview, so closing the dialog
			// by any means returns to scanning.
			Dialog d = showYesNoDialog(getString(R.string.ok), null, resultString, 0, 
					getString(R.string.scan_result_dialog_title), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(DialogInterface.BUTTON_POSITIVE == which){
								restartPreview();
							}
						}
					});
			d.setOnDismissListener(mOnDismissListener);
		}
	}
	
	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			restartPreview();
		}
	};
}
