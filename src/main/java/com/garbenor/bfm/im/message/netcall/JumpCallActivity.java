/*
 * Call screen that adds nothing to NetCallActivity's creation.
 */
package com.garbenor.bfm.im.message.netcall;

import android.os.Bundle;

public class JumpCallActivity extends NetCallActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
