/*
 * Waiting indicator that spins the ivRotate image around its own center without end, turning 720
 * degrees every 2000 ms at constant speed and restarting from 0 each cycle. The animation starts
 * in the constructor, and taps outside the dialog do not close it.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.garbenor.bfm.R;

public class WaitingCallDialog extends Dialog {

	public WaitingCallDialog(Context context) {
		super(context,R.style.dialog);
		setContentView(R.layout.xdialog_waiting_call);
		setCanceledOnTouchOutside(false);
		ImageView ivRotate = (ImageView) findViewById(R.id.ivRotate);
		Animation mRotateAnimation = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(2000);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		ivRotate.startAnimation(mRotateAnimation);
	}

}
