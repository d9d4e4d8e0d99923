/*
 * Lets the user compose a red packet for a group chat, checks it against the fetched coin balance,
 * posts it to the server and then sends the matching IM message. onCreate reads the launch extras,
 * wires the views and registers the send and balance HTTP runners; onResume fetches the balance
 * into mYunBiNum each time the screen shows. In lucky mode the entered amount is the total, while
 * in normal mode it is a per-packet amount and the total is count × amount; two TextWatchers keep
 * the total label current. Commit validates the input, then either opens a top-up dialog or pushes
 * the send request, and onEventRunEnd builds a GroupRedpackets from the reply, sends it through
 * GroupRedpacketsPluginConfig and finishes.
 */
package com.garbenor.bfm.ui.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.groupredpackets.GroupRedpackets;
import com.garbenor.bfm.im.message.groupredpackets.GroupRedpacketsPluginConfig;
import com.garbenor.bfm.ui.gold.BuyYunbiActivity;
import com.garbenor.bfm.utils.Arith;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGroupRedpacketsActivity extends XBaseActivity implements
		View.OnClickListener {

	/**
	 * Mode tags compared with equals; mRedMode starts in lucky mode and onClick flips it between
	 * the two values.
	 */
	private String						MODE_NORMAL	= "mode_normal";
	private String						MODE_LUCKY	= "mode_lucky";
	private String						mRedMode	= MODE_LUCKY;
	@ViewInject(id = R.id.et_red_num)
	EditText							mEditTextNum;
	@ViewInject(id = R.id.et_red_money)
	EditText							mEditTextMoney;
	@ViewInject(id = R.id.et_red_msg)
	EditText							mEditTextMsg;
	@ViewInject(id = R.id.tv_group_num)
	TextView							mTextViewGroupNum;
	@ViewInject(id = R.id.tv_money)
	TextView							mTextViewMoney;
	@ViewInject(click = "onClick", id = R.id.tv_commit)
	TextView							mTextViewCommit;
	@ViewInject(id = R.id.tv_red_money_prefix)
	TextView							mTextViewRedMoneyPrefix;
	@ViewInject(id = R.id.tv_red_type)
	TextView							mTextViewRedType;
	@ViewInject(id = R.id.iv_luckymoney_tag)
	ImageView							mImageViewRedMoneyPrefix;
	@ViewInject(click = "onClick", id = R.id.tv_red_change_type)
	TextView							mTextViewRedChangeType;
	private String						mGroupId, mGroupNum, mGroupName;
	private int							mGroupType;
	/**
	 * Single instance filled in and sent only after the server confirms the packet with an id.
	 */
	private GroupRedpackets				mGroupRedpackets	= new GroupRedpackets();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		getBundle();
		initView();
		// The send runner must be registered before commit pushes HTTP_SendGroupRedpackets.
		mEventManager.registerEventRunner(
				BFMEventCode.HTTP_SendGroupRedpackets, new SimpleRunner(
						"/red/send"));
		// The single-argument startActivity overload passes no group_num, so in that case the
		// count label keeps its layout text.
		if (!TextUtils.isEmpty(mGroupId) && !TextUtils.isEmpty(mGroupNum)) {
			mTextViewGroupNum.setText(getString(R.string.im_red_group_num,
					mGroupNum));
		}
		// Registered in onCreate, which runs before onResume pushes this event.
		mEventManager.registerEventRunner(
				BFMEventCode.HTTP_GoldIndex_RedPacket, new SimpleRunner(
						"/money/index"));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mActivityLayoutId = R.layout.activity_send_group_red;
		attribute.mTitleTextStringId = R.string.im_send_group_red_title;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume means the balance is current again after the user returns
		// from BuyYunbiActivity opened by the top-up dialog.
		pushEvent(BFMEventCode.HTTP_GoldIndex_RedPacket);
	}

	
	/**
	 * With only the id, getBundle falls back to group type 2 and leaves count and name null.
	 */
	public static void startActivity(Activity activity, String group_id) {
		Bundle bundle = new Bundle();
		bundle.putString("group_id", group_id);
		SystemUtils.launchActivity(activity, SendGroupRedpacketsActivity.class,
				bundle);
	}

	public static void startActivity(Activity activity, String group_id,
			String groupNum, int groupType) {
		Bundle bundle = new Bundle();
		bundle.putString("group_id", group_id);
		bundle.putString("group_num", groupNum);
		bundle.putInt("group_type", groupType);
		SystemUtils.launchActivity(activity, SendGroupRedpacketsActivity.class,
				bundle);
	}
	
	/**
	 * Only this overload supplies group_name, which the send path uses only when the group type is
	 * 3.
	 */
	public static void startActivity(Activity activity, String group_id,
			String groupNum, int groupType,String group_name) {
		Bundle bundle = new Bundle();
		bundle.putString("group_id", group_id);
		bundle.putString("group_num", groupNum);
		bundle.putInt("group_type", groupType);
		bundle.putString("group_name", group_name);
		SystemUtils.launchActivity(activity, SendGroupRedpacketsActivity.class,
				bundle);
	}

	private void getBundle() {
		mGroupId = getIntent().getStringExtra("group_id");
		mGroupNum = getIntent().getStringExtra("group_num");
		mGroupType = getIntent().getIntExtra("group_type", 2);
		mGroupName = getIntent().getStringExtra("group_name");
	}

	private void initView() {
		registerEditTextForClickOutSideHideIMM(mEditTextNum);
		registerEditTextForClickOutSideHideIMM(mEditTextMoney);
		registerEditTextForClickOutSideHideIMM(mEditTextMsg);
		mTextViewMoney.setText("0");
		mEditTextNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String num = s.toString().trim();
				// at most 100 packets
				if (num.matches("\\d+") && (num.length() > 9 || Integer.valueOf(num) > 100)) {
					mEditTextNum.setText("100");
					mEditTextNum.setSelection(mEditTextNum.getText().toString().length());
				}
				// In lucky mode the total depends only on the amount, so a count change needs no
				// update.
				if (mRedMode.equals(MODE_NORMAL)) {
					calculateMoney();
				} else if (mRedMode.equals(MODE_LUCKY)) {
				}
			}
		});
		mEditTextMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String money = s.toString().trim();
				if (!TextUtils.isEmpty(money)
						&& Long.valueOf(money) >= 100L) {
				}
				if (mRedMode.equals(MODE_NORMAL)) {
					calculateMoney();
				} else if (mRedMode.equals(MODE_LUCKY)) {
					// Lucky mode mirrors the entered amount as the total, showing 0 for an empty
					// field.
					if (TextUtils.isEmpty(money)) {
						mTextViewMoney.setText("0");
					} else {
						mTextViewMoney.setText(mEditTextMoney.getText()
								.toString());
					}

				}
			}
		});
	}

	/**
	 * Total = count × per-packet amount, e.g. 5 × 200 = 1000; an empty field shows 0, while a zero
	 * count or amount returns and leaves the label as it was.
	 */
	private void calculateMoney() {
		String num = mEditTextNum.getText().toString().trim();
		String money_piece = mEditTextMoney.getText().toString().trim();
		if (TextUtils.isEmpty(num) || TextUtils.isEmpty(money_piece)) {
			mTextViewMoney.setText("0");
			return;
		}
		long num_l = Long.valueOf(num);
		long money_piece_l = Long.valueOf(money_piece);
		if (num_l == 0 || money_piece_l == 0) {
			return;
		}
		mTextViewMoney.setText(String.valueOf(num_l * money_piece_l));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Switching mode clears the amount because its meaning changes between total and
		// per-packet; the setText("") also fires the amount watcher.
		if (R.id.tv_red_change_type == id) {
			if (mRedMode.equals(MODE_NORMAL)) {
				mRedMode = MODE_LUCKY;
				mTextViewRedMoneyPrefix.setText(R.string.im_red_money_prefix);
				mImageViewRedMoneyPrefix.setVisibility(View.VISIBLE);
				mTextViewRedType.setText(R.string.im_red_type_prefix_random);
				mTextViewRedChangeType.setText(R.string.im_red_type_no_random);

			} else if (mRedMode.equals(MODE_LUCKY)) {
				mRedMode = MODE_NORMAL;
				mTextViewRedMoneyPrefix.setText(R.string.im_red_money_prefix_a);
				mImageViewRedMoneyPrefix.setVisibility(View.INVISIBLE);
				mTextViewRedType
						.setText(R.string.im_red_type_prefix_no_random);
				mTextViewRedChangeType.setText(R.string.im_red_type_random);
			}
			mEditTextMoney.setText("");
			mTextViewMoney.setText("0");
		} else if (R.id.tv_commit == id) {
			String num = mEditTextNum.getText().toString().trim();
			String money_edit = mEditTextMoney.getText().toString().trim();
			String money_count = mTextViewMoney.getText().toString().trim();
			String message = mEditTextMsg.getText().toString().trim();
			// Checks run in order: count empty, amount empty, amount below 100, amount above
			// 20000. The bounds apply to the entered amount, so in normal mode 3 × 150 passes even
			// though the total is 450.
			if (TextUtils.isEmpty(num)) {
				mToastManager.show(R.string.im_red_check_num);
				return;
			} else if (TextUtils.isEmpty(money_edit)) {
				mToastManager.show(R.string.im_red_check_money);
				return;
			} else if (Long.valueOf(money_edit) < 100L) {
				if (mRedMode.equals(MODE_LUCKY)) {
					mToastManager.show(R.string.im_red_check_money_min_lucky);
				} else if (mRedMode.equals(MODE_NORMAL)) {
					mToastManager.show(R.string.im_red_check_money_min_normal);
				}
				return;

			} else if (Long.valueOf(money_edit) > 20000L) {
				if (mRedMode.equals(MODE_LUCKY)) {
					mToastManager.show(R.string.im_red_check_money_max_lucky);
				} else if (mRedMode.equals(MODE_NORMAL)) {
					mToastManager.show(R.string.im_red_check_money_max_normal);
				}
				return;
			}
			// A blank message is replaced by the hint string, and the send handler applies the
			// same default.
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.im_red_msg_hint);
			}
			// balance not loaded yet
			if (TextUtils.isEmpty(mYunBiNum)) {
				return;
			}
			// Cost is amount × count in normal mode and the amount alone in lucky mode; a
			// compareTo result of 1 is treated as cost above balance, e.g. normal mode 4 × 500 =
			// 2000 against a balance of 1500 opens the top-up dialog.
			if (Arith.compareTo(mRedMode.equals(MODE_NORMAL) ? Double.parseDouble(money_edit)
					* Long.valueOf(num) : Double.parseDouble(money_edit),
					Double.parseDouble(mYunBiNum)) == 1) {
				showChargeDialog();
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				// Server type "1" is normal and "0" is lucky.
				params.put("type",
						mRedMode.equals(MODE_NORMAL) ? "1" : "0");
				params.put("num",num);
				params.put("price",money_edit);
				params.put("info",message);
				// The mode is captured here so that toggling while the request is pending does not
				// change the sent rtype.
				mSentRedMode = mRedMode;
				pushEvent(BFMEventCode.HTTP_SendGroupRedpackets, params);
			}
		}
	}

	/**
	 * The top-up button opens BuyYunbiActivity without finishing, so returning triggers onResume
	 * and a fresh balance fetch.
	 */
	private void showChargeDialog() {
		new BFMDialog(this).setMessage(R.string.im_red_not_enough_yb_dialog)
				.setPositiveButton(
						getString(R.string.gold_btn_chongzhi),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SystemUtils.launchActivity(
										SendGroupRedpacketsActivity.this,
										BuyYunbiActivity.class);

							}
						})
				.setNegativeButton(getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(BFMEventCode.HTTP_SendGroupRedpackets == event.getEventCode()){
			if (event.isSuccess())
			{
				JSONObject jo = event.findReturnParam(JSONObject.class);
				String id = null;
				// If the id is missing, id stays null and no IM message is sent, but the success
				// toast and finish still follow.
				try { id = jo.getString("id"); } catch (JSONException e){ e.printStackTrace(); }
				if(!TextUtils.isEmpty(id)){
					mGroupRedpackets.kind = "red_packet";
					mGroupRedpackets.rid = id;
					// The mode is the one captured when the request was sent.
					mGroupRedpackets.rtype = MODE_NORMAL.equals(mSentRedMode)?"normal":"lucky";
					mGroupRedpackets.sponsor = IMKernel.getLocalUser();
					mGroupRedpackets.name = BUtils.getLocalUser().getName();
					mGroupRedpackets.group_id = mGroupId;
					// The message is read from the field again, with the same default hint used on
					// commit.
					mGroupRedpackets.message = TextUtils.isEmpty(mEditTextMsg.getText().toString().trim())?getString(R.string.im_red_msg_hint):mEditTextMsg.getText().toString().trim();
					if(mGroupType == 3){
						mGroupRedpackets.group_name = mGroupName;
					}
					GroupRedpacketsPluginConfig.sendGroupRedpacketsMessage(mGroupRedpackets,mGroupType);
				}
				mToastManager.show(R.string.gold_transfer_redpacktes_succeed);
				finish();			
			}
		}else if(BFMEventCode.HTTP_GoldIndex_RedPacket == event.getEventCode()){
			// On failure or parse error the previous balance stays; while it is still null, commit
			// does nothing.
			if(event.isSuccess()){
				JSONObject returnParamAtIndex = (JSONObject) event.getReturnParamAtIndex(0);
				try {
					mYunBiNum = returnParamAtIndex.getString("y_money");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String	mYunBiNum;
	private String	mSentRedMode;
}
