/*
 * Shows a CooperationDialog (dialog id 1) as soon as it is created and turns the completed form
 * into an HTTP_CooperationApply event. mApplyEvent ties the steps together: the dismiss listener
 * finishes only while no request is pending, OnInputComplete pushes the request and keeps the
 * event, and onEventRunEnd finishes once that same event ends. The launch forms set either
 * "activity_id" or "from_my"; "from_my" is only passed to the dialog's constructor.
 */
package com.garbenor.bfm.activity;

import java.util.HashMap;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.view.dialog.CooperationDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;

/**
 * Activity whose only UI is a CooperationDialog. The completed form is sent with
 * HTTP_CooperationApply (with the match's "activity_id" when one was given); the screen closes
 * when the dialog is cancelled or the request has ended.
 */
public class CooperationDialogActivity extends XBaseActivity implements
		CooperationDialog.OnInputInfoCompleteListener {

	private String mActivityId;
	private String mDefaultProject;
	private boolean mIsFromMy;

	private Event mApplyEvent;

	public static void launch(Activity activity, String activityId, String defaultProject) {
		Intent i = new Intent(activity, CooperationDialogActivity.class);
		i.putExtra("activity_id", activityId);
		i.putExtra("project", defaultProject);
		activity.startActivity(i);
	}

	public static void launch(Activity activity, String defaultProject, boolean isFromMy) {
		Intent i = new Intent(activity, CooperationDialogActivity.class);
		i.putExtra("project", defaultProject);
		i.putExtra("from_my", isFromMy);
		activity.startActivity(i);
	}

	public static void launch(Activity activity, String defaultProject) {
		launch(activity, defaultProject, false);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityId = getIntent().getStringExtra("activity_id");
		mDefaultProject = getIntent().getStringExtra("project");
		mIsFromMy = getIntent().getBooleanExtra("from_my", false);
		// Registered before the dialog shows, so the end of the request is delivered to
		// onEventRunEnd.
		addAndManageEventListener(BFMEventCode.HTTP_CooperationApply);
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1) {
			return super.onCreateDialog(id);
		}
		CooperationDialog d = new CooperationDialog(this, mIsFromMy);
		if (!TextUtils.isEmpty(mDefaultProject)) {
			// An empty or missing "project" extra leaves the dialog's default text untouched.
			d.setDefaultText(mDefaultProject);
		}
		d.setOnInputInfoCompleteListener(this);
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// a sent form closes the screen when its request ends
				if (mApplyEvent == null) {
					finish();
				}
			}
		});
		return d;
	}

	@Override
	public void OnInputComplete(String name, String num, String addr, String project) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("name", name);
		values.put("phone", num);
		values.put("address", addr);
		values.put("project", project);
		// Without a match id the key is left out rather than sent empty.
		if (!TextUtils.isEmpty(mActivityId)) {
			values.put("activity_id", mActivityId);
		}
		mApplyEvent = pushEvent(BFMEventCode.HTTP_CooperationApply, values);
		// A null event means no request will end, so nothing else would close the screen; it
		// closes now.
		if (mApplyEvent == null) {
			finish();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The identity check keeps an apply event pushed by another screen from closing this one.
		if (event.getEventCode() == BFMEventCode.HTTP_CooperationApply && event == mApplyEvent) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.appshell_cooperation_sent);
			}
			// A failed request also closes the screen, just without the toast.
			finish();
		}
	}
}
