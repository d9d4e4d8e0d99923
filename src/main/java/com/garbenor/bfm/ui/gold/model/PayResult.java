package com.garbenor.bfm.ui.gold.model;

import android.text.TextUtils;

/**
 * The result string of an Alipay pay call, "resultStatus={9000};memo={...};result={...}",
 * split into its three parts. 9000 is paid, 8000 is waiting for the payment's confirmation.
 */
public class PayResult {
	public String resultStatus;
	public String result;
	public String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = -1;
		// a key is matched at the start or after a ';' only, so "result" doesn't find "resultStatus"
		for (int pos = raw.indexOf(prefix); pos >= 0; pos = raw.indexOf(prefix, pos + 1)) {
			if (pos == 0 || raw.charAt(pos - 1) == ';') {
				start = pos + prefix.length();
				break;
			}
		}
		if (start < 0) {
			return null;
		}
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
