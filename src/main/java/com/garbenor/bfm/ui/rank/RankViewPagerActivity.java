/*
 * Shows a match's ranking as five pager tabs, three backed by MatchRankActivity and two by
 * MatchUserRankActivity. Once a server check for the match returns, it adds floating buttons for a
 * red packet, a phone call, a service chat and a group list, plus a title-bar action. onCreate
 * resolves the match id, registers runners, listens for three event codes and pushes
 * HTTP_CheckHasRed. CheckHasRedRunner returns positional values that onEventRunEnd stores in
 * mIsJoin, mIsEnd, mProductionId and the chat fields, and onClick reads them. A successful
 * application to the match triggers the check again.
 */
package com.garbenor.bfm.ui.rank;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.AnimViewPagerActivityGroup;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.competition.ReceiveMatchRedPacketRunner;
import com.garbenor.bfm.ui.gold.RedpacketsActivity;
import com.garbenor.bfm.ui.im.QzListActivity;
import com.garbenor.bfm.ui.my.CallActivity;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.utils.HttpValueIntentTransfer;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RankViewPagerActivity extends AnimViewPagerActivityGroup implements EventManager.OnEventListener{

	protected String mMatchId;
	protected String mMatchName;
	
	private ImageView mImageViewRedButton;

	/**
	 * Maps a tab's display name to the "type" value sent with that tab's request.
	 * addTab(Class,String,String) fills it before the Intent overload reads it, so two tabs with
	 * the same label would share the later value.
	 */
	private HashMap<String, String> mMapTabToHttpValue = new HashMap<String, String>();
	
	private String mProductionId;
	private boolean mIsJoin;
	private boolean mIsEnd;
	private TextView mTextViewTitleRight;
	
	private ImageView mImageViewCallButton;
	private ImageView mImageViewServiceButton;
	
	private String mImId;
	private String mImName;
	
	private ImageView mImageViewQzButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id is set before super.onCreate so it is already in place if the base class builds
		// tabs there, since each tab intent carries it as activity_id.
		mMatchId = getIntent().getStringExtra("id");
		if(getIntent().hasExtra("name")){
			mMatchName = getIntent().getStringExtra("name");
		}
		// With the "xiushang" extra, the intent id is replaced by the local user's
		// xiushang_activity_id, and the title, back button and indicator line are hidden.
		if(getIntent().hasExtra("xiushang")){
			User user = BUtils.getLocalUser();
			mMatchId = user.xiushang_activity_id;
		}
		super.onCreate(savedInstanceState);
		
		// Runners are registered before the first push below, so the check has a handler. The
		// listeners are removed in onDestroy.
		AndroidEventManager.getInstance().registerEventRunner(BFMEventCode.HTTP_ReceiveMatchRedPacket, new ReceiveMatchRedPacketRunner());
		AndroidEventManager.getInstance().registerEventRunner(BFMEventCode.HTTP_CheckHasRed, new CheckHasRedRunner());
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_ReceiveMatchRedPacket, this);
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_CheckHasRed, this);
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_ApplyActivity, this);
		
		// The red button is added hidden now and made visible only when the check reports a red
		// packet for a match that has not ended.
		addRedButton();
		mTextViewTitleRight = (TextView) mBaseScreen.addTextButtonInTitleRight(R.string.activity_title_right_blank);
		mTextViewTitleRight.setOnClickListener(this);
		AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_CheckHasRed,mMatchId);
		
		ImageView iv = (ImageView) findViewById(R.id.ivIndicatorLine);
		if (getIntent().hasExtra("xiushang")) {
			iv.setVisibility(View.GONE);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_ReceiveMatchRedPacket, this);
		AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_CheckHasRed, this);
		AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_ApplyActivity, this);
	}
	
	/**
	 * The null guard means a second call adds no second view. The button sits bottom-right with a
	 * 10dp inset.
	 */
	private void addRedButton(){
		if(mImageViewRedButton == null){
			mImageViewRedButton = new ImageView(this);
	
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.bottomMargin = SystemUtils.dipToPixel(this, 10);
			lp.rightMargin = SystemUtils.dipToPixel(this, 10);
			mImageViewRedButton.setImageResource(R.drawable.lucky_btn3);
			
			mImageViewRedButton.setOnClickListener(this);
			
			addContentView(mImageViewRedButton, lp);
			
			mImageViewRedButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Stacks above the red button: with hasRed the bottom margin is 72dp, 62dp above the red
	 * button's 10dp slot, otherwise the call button takes the 10dp slot itself. Because of the
	 * null guard, the margin chosen by the first successful check is kept even if a later check
	 * differs.
	 */
	private void addCallButton(boolean hasRed){
		if(mImageViewCallButton == null){
			mImageViewCallButton = new ImageView(this);
	
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			if(hasRed){
				lp.bottomMargin = SystemUtils.dipToPixel(this, 72);
			}else{
				lp.bottomMargin = SystemUtils.dipToPixel(this, 10);
			}
			lp.rightMargin = SystemUtils.dipToPixel(this, 10);
			mImageViewCallButton.setImageResource(R.drawable.btn_phone);
			
			mImageViewCallButton.setOnClickListener(this);
			
			addContentView(mImageViewCallButton, lp);
		}
	}
	
	/**
	 * One slot above the call button: 134dp with hasRed, 72dp without.
	 */
	private void addServiceButton(boolean hasRed){
		if(mImageViewServiceButton == null){
			mImageViewServiceButton = new ImageView(this);
	
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			if(hasRed){
				lp.bottomMargin = SystemUtils.dipToPixel(this, 134);
			}else{
				lp.bottomMargin = SystemUtils.dipToPixel(this, 72);
			}
			lp.rightMargin = SystemUtils.dipToPixel(this, 10);
			mImageViewServiceButton.setImageResource(R.drawable.service_btn);

			mImageViewServiceButton.setOnClickListener(this);
			
			addContentView(mImageViewServiceButton, lp);
		}
	}
	
	/**
	 * Top of the stack: 196dp with hasRed, 134dp without, keeping the 62dp step between slots.
	 */
	private void addQzButton(boolean hasRed){
		if(mImageViewQzButton == null){
			mImageViewQzButton = new ImageView(this);
	
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			if(hasRed){
				lp.bottomMargin = SystemUtils.dipToPixel(this, 196);
			}else{
				lp.bottomMargin = SystemUtils.dipToPixel(this, 134);
			}
			lp.rightMargin = SystemUtils.dipToPixel(this, 10);
			mImageViewQzButton.setImageResource(R.drawable.defaul_avatar_group);

			mImageViewQzButton.setOnClickListener(this);
			
			addContentView(mImageViewQzButton, lp);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Joined users request the packet through HTTP_ReceiveMatchRedPacket. Others get a dialog
		// whose positive button opens the match details page.
		if(view == mImageViewRedButton){
			if(mIsJoin){
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_ReceiveMatchRedPacket,
					mMatchId);
			}else{
				mBaseScreen.showYesNoDialog(R.string.activity_join_btn, R.string.activity_unjoin_msg, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									SystemUtils.launchIDActivity(RankViewPagerActivity.this, MatchDetailActivity.class, mMatchId);
								}
							}
						});
			}
		}else if(view == mImageViewCallButton){
			SystemUtils.launchActivity(this, CallActivity.class);
		}else if(view == mImageViewServiceButton){
			// Uses the chat id and name from the last successful check. They remain unset if no
			// reply has supplied them.
			ActivityType.launchChatActivity(this, 1, mImId, mImName);
		}else if(view == mImageViewQzButton){
			SystemUtils.launchIDActivity(this, QzListActivity.class, mMatchId);
		}else if(view == mTextViewTitleRight){
			// Follows the label set in onEventRunEnd. An ended or unjoined match opens match
			// details, and a joined user opens their production. The action is skipped when the
			// production id is empty or the text "null".
			if(mIsEnd){
				SystemUtils.launchIDActivity(this, MatchDetailActivity.class, mMatchId);
			}else if(mIsJoin){
				if(!TextUtils.isEmpty(mProductionId) && !mProductionId.equals("null")){
					SystemUtils.launchIDActivity(this, VideoDetailActivity.class, mProductionId);
				}
			}else{
				SystemUtils.launchIDActivity(this, MatchDetailActivity.class, mMatchId);
			}
		}
		else{
			super.onClick(view);
		}
		
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mActivityLayoutId = R.layout.activity_rank_pager;
		baseAttribute.mTitleTextStringId = R.string.rank;
		if(getIntent().hasExtra("xiushang")){
			baseAttribute.mHasTitle = false;
			baseAttribute.mAddBackButton = false;
		}
	}

	@Override
	protected void onAddTab() {
		addTab(MatchRankActivity.class, getString(R.string.type_band_total),"1");
		addTab(MatchRankActivity.class, getString(R.string.type_band_man),"2");
		addTab(MatchRankActivity.class, getString(R.string.type_band_women),"3");
		
		addTab(MatchUserRankActivity.class, getString(R.string.type_band_rich),"1");
		addTab(MatchUserRankActivity.class, getString(R.string.type_band_richwomen),"2");
	}

	/**
	 * Records the tab's type value before delegating, because the Intent overload looks it up by
	 * name.
	 */
	public void addTab(Class<?> cls,String name,String value) {
		mMapTabToHttpValue.put(name, value);
		addTab(name,cls);
	}
	@Override
	protected void addTab(String name,Intent intent){
		HttpValueIntentTransfer.addHttpMapValue(intent, "activity_id", mMatchId);
		HttpValueIntentTransfer.addHttpMapValue(intent, "support_ad_type", "1");
		if(!TextUtils.isEmpty(name)){
			HttpValueIntentTransfer.addHttpMapValue(intent, "type", mMapTabToHttpValue.get(name));
		}
		super.addTab(name, intent);
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Return values are read by position: 0 has_red, 1 is_join, 2 production_id, 3 is_end, 4
		// im_id, 5 im_name. This matches the order in which CheckHasRedRunner adds them.
		if(event.getEventCode() == BFMEventCode.HTTP_CheckHasRed){
			if(event.isSuccess()){
				boolean has_red = (Boolean) event.getReturnParamAtIndex(0);
				mIsJoin = (Boolean) event.getReturnParamAtIndex(1);
				mProductionId = (String) event.getReturnParamAtIndex(2);
				String is_end = (String) event.getReturnParamAtIndex(3);
				if(event.getReturnParamAtIndex(4) != null){
					mImId = (String) event.getReturnParamAtIndex(4);
				}	
				if(event.getReturnParamAtIndex(5) != null){
					mImName = (String) event.getReturnParamAtIndex(5);
				}
				// is_end "1" marks the match ended. For example, has_red true with is_end "0"
				// shows the red button and lifts the other three buttons one slot each.
				mIsEnd = is_end.equals("1");
				if(has_red && !mIsEnd){
					mImageViewRedButton.setVisibility(View.VISIBLE);
				}
				addCallButton(has_red && !mIsEnd);
				addServiceButton(has_red && !mIsEnd);
				addQzButton(has_red && !mIsEnd);
				BUtils.checkAddGuide(this, R.layout.guide_rank, "rank");
				// The title text matches the onClick branch: ended shows details, joined shows my
				// works, otherwise join now.
				if(mIsEnd){
					mTextViewTitleRight.setText(R.string.activity_detail_title);
				}else{
					if(mIsJoin){
						mTextViewTitleRight.setText(R.string.userdetail_my_works);
					}else{
						mTextViewTitleRight.setText(R.string.activity_btn_join_now);
					}	
					
				}
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_ReceiveMatchRedPacket){
			if(event.isSuccess()){
				boolean is_get = event.findReturnParam(Boolean.class);
				String money = event.findReturnParam(String.class);
				// Money must be numeric and above zero. "5" opens the red packet screen with the
				// match id wrapped as JSON content, while "0" or a non-numeric value shows the
				// no-result dialog.
				if(SystemUtils.isNum(money) 
						&& Integer.valueOf(money) > 0){
					
					Bundle bundle = new Bundle();
					bundle.putString("user_id", IMKernel.getLocalUser());
					bundle.putString("user_name", BUtils.getLocalUser().getName());
					bundle.putBoolean("is_from_self", false);
					bundle.putString("content", "{\"id\":\""+mMatchId+"\"}");
					bundle.putBoolean("is_match", true);
					bundle.putBoolean("is_get", is_get);
					bundle.putString("money", money);
			
					SystemUtils.launchActivity(this, RedpacketsActivity.class,bundle);
				}else{
					mBaseScreen.showYesNoDialog(R.string.redpacket_btn_ok, 
							R.string.redpacket_btn_cancel, 
							R.string.redpacket_nores, null);
				}
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_ApplyActivity){
			// After a user who had not joined applies successfully, the check is repeated so
			// mIsJoin and the title label refresh. The floating buttons keep their first
			// positions.
			if(event.isSuccess() && !mIsJoin){
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_CheckHasRed,mMatchId);
			}
		}
	}
	
	/**
	 * Posts the match id to /activity/hasred and turns the JSON reply into positional return
	 * values. getBoolean and getString throw when a required key is missing, and that exception
	 * leaves onEventRun.
	 */
	private static class CheckHasRedRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = event.findParam(String.class);
    		
    		RequestParams params = new RequestParams();
			params.add("id", id);
			
			JSONObject jo = doPost(event,"/activity/hasred",params );
			
			event.addReturnParam(jo.getBoolean("has_red"));
			event.addReturnParam(jo.getBoolean("is_join"));
			event.addReturnParam(jo.getString("production_id"));
			event.addReturnParam(jo.getString("is_end"));
			// When im_id is absent but im_name is present, a null placeholder keeps im_name at
			// index 5, where onEventRunEnd expects it.
			if(jo.has("im_id")){
				event.addReturnParam(jo.getString("im_id"));
			}else if(jo.has("im_name")){
				event.addReturnParam(null);
			}
			if(jo.has("im_name")){
				event.addReturnParam(jo.getString("im_name"));
			}
			event.setSuccess(true);
		}
		
	}


	
}
