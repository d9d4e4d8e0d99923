package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay SDK's pay screen. There is no UnionPay here: it finishes at once with
 * the extra "pay_result" = "cancel" (nothing paid), unless a test set the next answer ("success",
 * "fail" or "cancel") with setNextResultForTest.
 */
public class PayActivity extends Activity {

	private static String sNextResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result;
		synchronized (PayActivity.class) {
			result = sNextResult != null ? sNextResult : "cancel";
			sNextResult = null;
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}

	/** For tests: what the next pay screen answers in "pay_result" (once). */
	public static synchronized void setNextResultForTest(String result) {
		sNextResult = result;
	}
}
