/*
 * Runs a prize wheel screen. On creation it fetches the prize list, the remaining free draws and
 * the cost of a draw, then chains a fetch of the gold balance; the start button accepts taps only
 * after the list arrives. A tap requests a free draw, or, when no free draws remain, a paid one
 * after a confirmation dialog, and the server's chosen slot drives a five second spin of the
 * panel. When the spin ends the button is enabled again, a win opens a prize dialog, a loss on the
 * last free draw offers a paid retry, and the prize list is fetched again so the counts shown stay
 * current.
 */
package com.garbenor.bfm.ui.gold;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.LotteryDialogActivity;
import com.garbenor.bfm.ui.gold.model.GoldIndex;
import com.garbenor.bfm.view.Lottery;
import com.garbenor.bfm.view.LotteryPanel;
import com.garbenor.bfm.view.LotterySurfaceView;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryActivity extends XBaseActivity implements View.OnClickListener,
		LotterySurfaceView.StatusChangedListener, DialogInterface.OnClickListener {

	@ViewInject(id=R.id.lotteryView)
	LotteryPanel mLotteryView;
	/**
	 * FinalActivity.initInjectedView in onCreate binds these fields, and the click attribute
	 * routes taps on ivStart to onClick(View).
	 */
	@ViewInject(id=R.id.ivStart,click="onClick")
	ImageView mImageViewLottery;
	@ViewInject(id = R.id.tv_money)
	TextView mTextViewMoney;

	/**
	 * Filled from the "list" array of each GetLotteries reply and cleared first, so the refetch
	 * after every spin replaces entries rather than appending; searched by position when a draw is
	 * won.
	 */
	private List<Lottery> mLotteryList = new ArrayList<Lottery>();
	private String mCostMoney;
	/**
	 * Raw strings from the reply's "times" and "need_money" keys; mSurplusTimes is compared with
	 * "0" on tap and parsed as an int after a spin.
	 */
	private String mSurplusTimes;
	private Lottery mLuckyItem;
	
	private Handler mHandler = new Handler();
	/**
	 * Zero-based wheel slot, the server's one-based position minus one; -1 until the first draw.
	 */
	private int mLuckyNum = -1;
	/**
	 * Gate for the start button: false until the prize list loads and while a draw request or spin
	 * is in progress; set true again on a failed draw, at the end of a spin and after each
	 * successful list fetch, so draws never overlap.
	 */
	private boolean mStartClickable = false;
	/**
	 * Copied from "is_win": 0 takes the loss branch and 1 the win branch at animation end; any
	 * other value takes neither.
	 */
	private int mIsWin = 0;
	private String mResultPosition;
	private String mResultName;
	
	private GoldIndex mGoldIndexInfo;
	
	/**
	 * Sent as "is_spend" with each draw request: COST for a paid draw, FREE to use a free one.
	 */
	private final String COST = "1";
	private final String FREE = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		// Runners must be registered before their codes are pushed; the gold index reuses
		// GoldActivity's runner.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetLotteries,
				new GetLotteriesRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetLuckyItem,
				new GetLuckyItemRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldIndex,
				new GoldActivity.GoldIndexRunner());
		
		initView();
		// Its success chains the gold index fetch and enables the start button.
		pushEvent(BFMEventCode.HTTP_GetLotteries);
	}
	
	private void initView(){
		addTextButtonInTitleRight(R.string.gold_lottery_title_right);
		mImageViewLottery.setClickable(true);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchActivity(this, LotteryPrizeListActivity.class);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.lottery_activity_title;
		ba.mActivityLayoutId = R.layout.activity_lottery;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivStart) {
			if (mStartClickable) {
				// With no free draws left the tap only asks to confirm spending mCostMoney; the
				// answer arrives in onClick(DialogInterface, int).
				if (mSurplusTimes.equals("0")) {
					showYesNoDialog(getString(R.string.ok),
							getString(R.string.cancel),
							getString(R.string.gold_lottery_is_cost_money,
									mCostMoney), 0, null, this);
					
				} else {
					// Pressed image and disabled gate are set before the request, so repeated taps
					// cannot start a second draw.
					mImageViewLottery.setImageResource(R.drawable.lottery_btn_p);
					mStartClickable = false;
					pushEvent(BFMEventCode.HTTP_GetLuckyItem, FREE);
				}
			}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button starts a paid draw; cancelling leaves the button enabled.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			mStartClickable = false;
			pushEvent(BFMEventCode.HTTP_GetLuckyItem, COST);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == BFMEventCode.HTTP_GetLotteries) {
			if (event.isSuccess()) {
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				try {
					mCostMoney = jo.getString("need_money");
					mSurplusTimes = jo.getString("times");
					JSONArray array = jo.getJSONArray("list");
					mLotteryList.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						Lottery lottery = new Lottery();
						lottery.parseJson(item);
						mLotteryList.add(lottery);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Requested after parsing, so updateUi reads mSurplusTimes and mCostMoney from
				// this reply; it is pushed even if parsing threw.
				pushEvent(BFMEventCode.HTTP_GoldIndex);
				mStartClickable = true;
			}

		} else if (event.getEventCode() == BFMEventCode.HTTP_GetLuckyItem) {
			if (event.isSuccess()) {
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				try {
					mResultPosition = jo.getString("position");
					mResultName = jo.getString("name");
					mIsWin = jo.getInt("is_win");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Example: position "3" gives mLuckyNum 2, which selects the 190 degree offset in
				// startAnim.
				mLuckyNum = Integer.valueOf(mResultPosition) - 1;
				startAnim();
			} else {
				// A failed draw request restores the button so the user can try again.
				mStartClickable = true;
				mImageViewLottery.setImageResource(R.drawable.lottery_btn);
			}
		} else if (BFMEventCode.HTTP_GoldIndex == event.getEventCode()) {
			if (event.isSuccess()) {
				mGoldIndexInfo = event.findReturnParam(GoldIndex.class);
				updateUi();
			}
		}
	}
	
	private void updateUi() {
		mTextViewMoney.setText(getString(R.string.gold_lottery_money, mSurplusTimes,mGoldIndexInfo.y_money, mCostMoney));
		// The panel is filled only once; later refetches update just the text, while mLotteryList
		// stays current for the win lookup.
		if (isFirstLoad) {
			mLotteryView.updateData(mLotteryList);
			isFirstLoad = false;
		}
	}
	
	private boolean isFirstLoad = true;

	/**
	 * Spins the panel from 0 to rotate degrees about its centre over 5000 ms, and setFillAfter
	 * keeps it at the final angle until the next spin restarts from 0.
	 */
	private void startAnim() {
		int fromDegree = 0;
		int rotate = 3600;
		int baseRotate = 3600;
		
		// Adds 0 to 39 degrees so the stop point varies inside the slot; slot offsets step by 60
		// degrees, six slots. Example: slot 2 with 15 gives 3600+15+190=3805, which rests at 205
		// degrees. A slot outside 0 to 5 keeps rotate at 3600.
		int random_num = new Random().nextInt(40);
		
		// ten full turns plus the offset of the winning slot
		switch (mLuckyNum) {
		case 0:
			rotate = baseRotate + random_num + 310;
			break;
		case 1:
			rotate = baseRotate + random_num + 250;
			break;
		case 2:
			rotate = baseRotate + random_num + 190;
			break;
		case 3:
			rotate = baseRotate + random_num + 130;
			break;
		case 4:
			rotate = baseRotate + random_num + 70;
			break;
		case 5:
			rotate = baseRotate + random_num + 10;
			break;
		}

		RotateAnimation ra = new RotateAnimation(fromDegree, rotate,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(5000);
		ra.setFillAfter(true);
		ra.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Re-enabled before any dialog or prize screen opens, so the button is usable when
				// the user returns.
				mStartClickable = true;
				mImageViewLottery.setImageResource(R.drawable.lottery_btn);
				if (0 == mIsWin) {
					// mSurplusTimes still holds the count from before this draw, so a value of 1
					// or less means this was the last free draw; the positive answer goes straight
					// to a paid draw.
					if (Integer.valueOf(mSurplusTimes) <= 1) {
						showYesNoDialog(
								getString(R.string.gold_lottery_try_again),
								getString(R.string.cancel),
								getString(
										R.string.gold_lottery_failed_cost,
										mCostMoney), 0, null,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (DialogInterface.BUTTON_POSITIVE == which) {
											mStartClickable = false;
											pushEvent(
													BFMEventCode.HTTP_GetLuckyItem,
													COST);
										}
									}
								});
					}
					
				} else if (1 == mIsWin) {
					// Matches the server's position string against each prize; if none matches,
					// mLuckyItem keeps its earlier value.
					for (Lottery lottery : mLotteryList) {
						if (lottery.position.equals(mResultPosition)) {
							mLuckyItem = lottery;
							break;
						}
					}
					
					LotteryDialogActivity.launch(LotteryActivity.this,getString(R.string.gold_lottery_successful, mLuckyItem.name),mLuckyItem.pic);
				}

				// Refreshes remaining draws and, through the chained gold index fetch, the balance
				// text.
				pushEvent(BFMEventCode.HTTP_GetLotteries);
				
			}
		});
		mLotteryView.startAnimation(ra);
	}

	@Override
	public void statusChanged(int status) {
		switch (status) {
		case 0:
			// lottery stopped
			mHandler.post(new Runnable() {
				public void run() {
					mImageViewLottery.setImageResource(R.drawable.lottery_btn);
				}

			});
			break;
		}
	}

	/**
	 * Posts with no parameters and marks the event successful only when the reply's "ok" is true,
	 * passing the whole reply as return value 0 for onEventRunEnd.
	 */
	private static class GetLotteriesRunner extends XHttpRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event, "/lotteryn/getinfo", null);
			if (jo.getBoolean("ok")) {
				event.addReturnParam(jo);
				event.setSuccess(true);
			}
		}

	}

	private static class GetLuckyItemRunner extends XHttpRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			// Parameter 0 is the COST or FREE string given to pushEvent.
			String is_cost = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.put("is_spend", is_cost);
			JSONObject jo = doPost(event, "/lotteryn/start", params);

			if (jo.getBoolean("ok")) {
				event.addReturnParam(jo);
				event.setSuccess(true);
			}

		}
	}
}
