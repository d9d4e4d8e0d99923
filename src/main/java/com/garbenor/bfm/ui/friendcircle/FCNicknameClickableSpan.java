/*
 * Draws a span of text in a fixed blue-grey colour with no underline. When the span is tapped, it
 * opens the homepage screen for the stored user id, using the activity passed in at construction.
 */
package com.garbenor.bfm.ui.friendcircle;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garbenor.bfm.ui.friendcircle.activity.HomepageActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

public class FCNicknameClickableSpan extends ClickableSpan {

	private XBaseActivity mActivity;
	
	private String userId;
	
	public FCNicknameClickableSpan(XBaseActivity act,String userId){
		mActivity = act;
		this.userId = userId;
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.rgb(88, 110, 168));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		// Removes any click listener on the widget that hosts the span before anything else runs.
		widget.setOnClickListener(null);
		// A null or empty user id opens nothing.
		if (!TextUtils.isEmpty(userId)) {
			SystemUtils.launchActivity(mActivity, HomepageActivity.class, HomepageActivity.getBundle(userId));
		}
	}

}
