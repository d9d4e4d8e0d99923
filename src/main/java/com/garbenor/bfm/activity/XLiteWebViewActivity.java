/*
 * WebViewActivity that, once created, reports the click on the notice named by its "id" extra,
 * through an HTTP_NoticeMoney event. GetNoticeMoneyRunner posts that id and returns the JSON
 * reply. onEventRunEnd reads is_first and money from the reply. When this is the first click and
 * money is above zero, it plays a coin sound and a falling-coin FlakeView. Two seconds later,
 * mRunnable hides the flakes and shows a dialog with the amount.
 */
package com.garbenor.bfm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.Arith;
import com.garbenor.bfm.view.FlakeView;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.common.SoundPlayManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class XLiteWebViewActivity extends WebViewActivity {

	private FlakeView mFlakeView;
	private String mMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// launch always puts the id that is read here.
		String id = getIntent().getExtras().getString("id");
		mEventManager.registerEventRunner(BFMEventCode.HTTP_NoticeMoney,
				new GetNoticeMoneyRunner());
		pushEvent(BFMEventCode.HTTP_NoticeMoney, id);
	}

	public static void launch(Activity activity, String url, String title,
			String id) {
		Intent intent = new Intent(activity, XLiteWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("sliding", false);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	private static class GetNoticeMoneyRunner extends XHttpRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.put("id", id);
			JSONObject jo = doPost(event, "/index/msgclick", params);
			event.addReturnParam(jo);
			event.setSuccess(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFlakeView != null) {
			// Cancels the pending hide-and-dialog step so it cannot run after the activity is
			// gone.
			mFlakeView.removeCallbacks(mRunnable);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == BFMEventCode.HTTP_NoticeMoney
				&& event.isSuccess()) {
			JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
			boolean is_first = false;
			try {
				// If is_first is missing, it stays false; if only money is missing, mMoney stays
				// null and counts as 0.0. In both cases nothing is shown.
				is_first = jo.getBoolean("is_first");
				mMoney = jo.getString("money");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			double money = mMoney == null ? 0.0 : Double.valueOf(mMoney);
			if (is_first && Arith.compareTo(money, 0.0) > 0) {
				showFlakes();
			}
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void showFlakes() {
		// The FlakeView is created and added over the content only once; later calls reuse it.
		if (mFlakeView == null) {
			mFlakeView = new FlakeView(this);
			addContentView(mFlakeView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}

		SoundPlayManager.playSound(R.raw.coin);
		mFlakeView.addFlakes(8);
		mFlakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		mFlakeView.resume();
		// After 2000 ms the flakes are hidden and paused, and the reward dialog appears.
		mFlakeView.postDelayed(mRunnable, 2000);
	}

	private Runnable mRunnable = new Runnable() {
		public void run() {
			mFlakeView.setVisibility(View.INVISIBLE);
			mFlakeView.pause();

			try {
				BFMDialog d = new BFMDialog(XLiteWebViewActivity.this);
				d.setMessage(getString(R.string.msg_yunbi_get, mMoney));
				d.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								d.dismiss();
							}
						});
				d.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

}
