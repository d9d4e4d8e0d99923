/*
 * Opens a group red packet from a chat message. The packet and an is-from-self flag come in
 * through the intent, and the sponsor's avatar and name come from the cached vcard. The root stays
 * hidden while a receive request with the packet id goes to "/red/receive". The response then
 * decides the screen: show the coin to tap, show the missed state, or go straight to the detail
 * screen and close. Tapping the coin plays a flip animation and then opens the detail screen the
 * same way.
 */
package com.garbenor.bfm.ui.im;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.groupredpackets.GroupRedpackets;
import com.garbenor.bfm.im.message.groupredresponse.GroupRedResponsePluginConfig;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRedpacketsActivity extends XBaseActivity implements View.OnClickListener{
	
	@ViewInject(id=R.id.fl_root)
	FrameLayout mFrameLayoutRoot;
	@ViewInject(click="onClick",id=R.id.iv_close)
	ImageView mImageViewClose;
	@ViewInject(click="onClick",id=R.id.rl_red_packets)
	RelativeLayout mRelativeLayoutRed;
	@ViewInject(id=R.id.iv_avatar)
	CircleImageView mImageViewAvatar;
	@ViewInject(id=R.id.iv_coin)
	ImageView mImageViewCoin;
	@ViewInject(id=R.id.tv_name)
	TextView mTextViewName;
	@ViewInject(id=R.id.tv_check_lucky)
	TextView mTextViewCheckLucky;
	@ViewInject(id=R.id.tv_no_redpacket)
	TextView mTextViewNoRedpackets;
	@ViewInject(id=R.id.tv_tips)
	TextView mTextViewTips;
	@ViewInject(id=R.id.tv_money)
	TextView mTextViewMoney;
	@ViewInject(click="onClick",id=R.id.tv_share)
	TextView mTextViewShare;
	
	private GroupRedpackets mGroupRedpackets;
	private String mUserId;
	private String mUserName;
	private boolean mIsFromSelf;
	/**
	 * These three fields are written only by the receive response and together decide what a tap
	 * on the packet does.
	 */
	private boolean mHasReceived = false;
	private boolean mIsMissed = false;
	private String mReceivePrice;
	private ObjectAnimator mAnim;
	@ViewInject(id=R.id.ivVipIcon)
	ImageView	mImageViewVip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before initView touches them.
		FinalActivity.initInjectedView(this);
		// Must run before initView, which reads mUserId and mIsFromSelf, and before the request,
		// which reads the packet id.
		getBundle();
		initView();
		// The runner is registered before the event is pushed so the push has a handler for this
		// code.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ReceiveGroupRedpackets, new SimpleRunner("/red/receive"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mGroupRedpackets.rid);
		pushEvent(BFMEventCode.HTTP_ReceiveGroupRedpackets, params);
	}
	
	/**
	 * The extra keys written here are the ones getBundle reads back.
	 */
	public static void startActivity(Activity activity,GroupRedpackets group,boolean is_from_self){
		Bundle bundle = new Bundle();
		bundle.putSerializable("group_redpackets", group);
		bundle.putBoolean("is_from_self", is_from_self);
		SystemUtils.launchActivity(activity, GroupRedpacketsActivity.class, bundle);
	}

	private void getBundle() {
		mGroupRedpackets = (GroupRedpackets) getIntent().getSerializableExtra("group_redpackets");
		// The sponsor id is what initView uses to load the vcard for the avatar and name.
		mUserId = mGroupRedpackets.sponsor;
		mUserName = mGroupRedpackets.name;
		mIsFromSelf = getIntent().getBooleanExtra("is_from_self", false);
		
	}
	
	private void initView() {
		// Hidden until onEventRunEnd decides whether this screen is shown at all.
		mFrameLayoutRoot.setVisibility(View.INVISIBLE);
		// Only packets from someone else swap in the lucky_btn image; one's own packets keep the
		// layout's default coin.
		if (!mIsFromSelf) {
			mImageViewCoin.setImageResource(R.drawable.lucky_btn);
		}
		UserDetail userCard = (UserDetail) VCardProvider.getInstance().loadVCard(mUserId, false);
		XApplication.setBitmap(mImageViewAvatar, userCard.thumb_pic,
				R.drawable.default_avatar);
		mTextViewName.setText(userCard.getName());
		
		
	
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_red_packets;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v){
		int id = v.getId();
		if(R.id.rl_red_packets == id){
			// Clicks do nothing once has_receive is true, unless the missed state is shown.
			if (!mHasReceived || mIsMissed) {
				// In the missed state a tap skips the animation and goes straight to the detail
				// screen.
				if (mIsMissed) {
					GroupRedpacketsDetailActivity.startActivity(this, mReceivePrice, mGroupRedpackets.rid);
					finish();
				}else if (mAnim == null || !mAnim.isRunning()) {
					mAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flipping_coin);
					mAnim.setTarget(mImageViewCoin);
					mAnim.setDuration(1500);
					mAnim.start();
					// The listener is added right after start, and it still gets the end callback
					// because that comes only after the 1500 ms duration.
					mAnim.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							// Shows the final coin image, then opens the detail screen with the
							// received price and closes this one.
							mImageViewCoin.setImageResource(R.drawable.lucky_btn1);
							GroupRedpacketsDetailActivity.startActivity(GroupRedpacketsActivity.this,mReceivePrice,mGroupRedpackets.rid);
							finish();
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							
						}
					});
				}
			}
		}else if (R.id.iv_close == id) {
			finish();
		}
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if (BFMEventCode.HTTP_ReceiveGroupRedpackets == evt.getEventCode()) {
			if (evt.isSuccess()) {
				JSONObject jo = evt.findReturnParam(JSONObject.class);
				try {
					// Both values come from the response keys "has_receive" and "price".
					mHasReceived = jo.getBoolean("has_receive");
					mReceivePrice = jo.getString("price");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Traced cases: has_receive false with price "5" shows the coin and sends the
				// response message; price "0" shows the missed state whatever has_receive is;
				// has_receive true with a nonzero price goes straight to the detail screen.
				if (!mHasReceived  || mReceivePrice.equals("0")) {
					if (!mReceivePrice.equals("0")) {
						mIsMissed = false;
						// Sends a group red response message for this packet.
						GroupRedResponsePluginConfig.sendGroupRedResponseMessage(mGroupRedpackets);
					}else {
						mIsMissed = true;
						mImageViewCoin.setVisibility(View.INVISIBLE);
						mTextViewNoRedpackets.setVisibility(View.VISIBLE);
						mTextViewCheckLucky.setVisibility(View.VISIBLE);
					}
					// The screen becomes visible only in the two cases that stay on it.
					mFrameLayoutRoot.setVisibility(View.VISIBLE);
				}else {
					mIsMissed = false;
					GroupRedpacketsDetailActivity.startActivity(this, mReceivePrice, mGroupRedpackets.rid);
					finish();
				}
			}else {
				// A failed receive request closes the screen without showing it.
				finish();
			}
		}
	}
	

}
