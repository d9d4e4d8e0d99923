package com.garbenor.bfm.update;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;

/**
 * Tells of a new version (extra "data", an UpdateVersionProtocal). With "apk_valid" the package is
 * already downloaded and the button installs it; otherwise the button starts the download, and
 * UpdateManager opens this screen again, with "apk_valid", when it is done. A forced update
 * ("isMust") can't be put off: no Later button and Back does nothing.
 */
public class UpdateNotifyActivity extends XBaseActivity implements View.OnClickListener {

	private UpdateManager.UpdateVersionProtocal mVersion;
	private boolean mApkValid;
	private TextView mBtnOk;
	private TextView mBtnLater;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.appview_update_notify;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnOk = (TextView) findViewById(R.id.appview_update_ok);
		mBtnLater = (TextView) findViewById(R.id.appview_update_later);
		mBtnOk.setOnClickListener(this);
		mBtnLater.setOnClickListener(this);
		bind();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		bind();
	}

	private void bind() {
		mVersion = (UpdateManager.UpdateVersionProtocal) getIntent().getSerializableExtra("data");
		mApkValid = getIntent().getBooleanExtra("apk_valid", false);
		if (mVersion == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.appview_update_title)).setText(mVersion.getTitle());
		((TextView) findViewById(R.id.appview_update_version)).setText(
				getString(R.string.appview_update_version, mVersion.getVersion()));
		((TextView) findViewById(R.id.appview_update_content)).setText(mVersion.getContent());
		mBtnLater.setVisibility(mVersion.isMust() ? View.GONE : View.VISIBLE);
		boolean downloading = !mApkValid && mEventManager.hasEventRunning(UpdateManager.HTTP_DownloadApk);
		mBtnOk.setEnabled(!downloading);
		mBtnOk.setText(downloading ? R.string.appview_update_downloading
				: mApkValid ? R.string.appview_update_install : R.string.appview_update_now);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnLater) {
			finish();
		} else if (v == mBtnOk) {
			UpdateManager um = UpdateManager.getInstance();
			String path = um.getDownloadPath(mVersion);
			if (mApkValid) {
				UpdateManager.install(this, path);
				if (!mVersion.isMust()) {
					finish();
				}
			} else {
				if (!mEventManager.hasEventRunning(UpdateManager.HTTP_DownloadApk)) {
					// UpdateManager hears the end and brings this screen back to install
					mEventManager.pushEventEx(UpdateManager.HTTP_DownloadApk, um, mVersion.getUrl(), path);
				}
				if (mVersion.isMust()) {
					mBtnOk.setEnabled(false);
					mBtnOk.setText(R.string.appview_update_downloading);
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mVersion != null && mVersion.isMust()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
