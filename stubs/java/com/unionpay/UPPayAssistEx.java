package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay SDK's entry point. startPayByJAR opens the given pay screen for a
 * result (request code REQUEST_CODE), as the SDK does; the stand-in com.unionpay.uppay.PayActivity
 * answers "pay_result" = "cancel" unless a test set another answer.
 */
public class UPPayAssistEx {

	public static final int REQUEST_CODE = 10;

	public static final int PLUGIN_VALID = 0;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return PLUGIN_VALID;
	}
}
