/*
 * Shows a received red packet and lets the user reveal and share it. getBundle reads the launch
 * extras into fields, and onCreate then takes one of four paths: the user's own packet, a sender
 * id starting with "man", an ad packet, or any other sender. Sender details and the packet's taken
 * state come back through registered event runners into onEventRunEnd. Tapping the packet flips
 * the coin and then reveals the amount and the share button. mIsOpend is shared by the tap handler
 * and the server reply, and it stops the coin from being revealed twice.
 */
package com.garbenor.bfm.ui.gold;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.socialize.media.UMImage;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取红包页面
 *
 */
public class RedpacketsActivity extends XBaseActivity {

    @ViewInject(id = R.id.iv_avatar)
    CircleImageView mImageViewAvatar;

    @ViewInject(click = "onClick", id = R.id.iv_close)
    ImageView mImageViewClose;

    @ViewInject(id = R.id.tv_name)
    TextView mTextViewName;

    @ViewInject(id = R.id.tv_tips)
    TextView mTextViewTips;

    @ViewInject(id = R.id.tv_money)
    TextView mTextViewMoney;

    /**
     * Tapping this container starts the coin flip; onCreate turns off its clickability for match
     * packets that are already taken.
     */
    @ViewInject(click = "onClick", id = R.id.rl_red_packets)
    RelativeLayout mRelativeLayoutRed;

    @ViewInject(click = "onClick", id = R.id.tv_share)
    TextView mTextViewShare;

    @ViewInject(id = R.id.iv_coin)
    ImageView mImageViewCoin;

    /**
     * Hidden until a fetched UserDetail reports is_vip.
     */
    @ViewInject(id = R.id.ivVipIcon)
    ImageView mImageViewVip;


    /**
     * Holds the running flip so onClick can ignore taps while isRunning() is true.
     */
    private ObjectAnimator mAnim;

    /**
     * Parsed from the "content" extra and read for "id" and "money". It stays null when parsing
     * fails, which is the case for an ad launch because new JSONObject("") throws JSONException.
     */
    private JSONObject mJsonContent;

    private String mUserId;

    private String mUserName;

    private String mMatchMoney;

    /**
     * Set to true when the flip ends or when the server reports is_get. Once true, further taps on
     * the packet do nothing.
     */
    private boolean mIsOpend = false;

    /**
     * Own packets never flip: the coin starts on the opened image and the amount comes from
     * HTTP_GetUser.
     */
    private boolean mIsFromSelf;

    /**
     * Defaults to false when "is_match" is absent; getBundle only overwrites it when the key
     * exists.
     */
    private boolean mIsMatchRedPacket;

    //是否是广告消息
    private boolean mIsAd;

    private String mAdUserName;

    private String mAdUserPic;

    private String mAdMoney;

    /**
     * The five ad fields are filled only when the "is_ad" key is present, as launchAdTypeActivity
     * sets it.
     */
    private String mAdDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and their onClick handlers. It must run before initView and
        // the branches below, which use those views.
        FinalActivity.initInjectedView(this);
        // Must come before initView and the branches, because both read the flags that getBundle
        // sets.
        getBundle();
        initView();

        // Runners are registered before any pushEvent so that each queued code has a handler.
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GetUser, new SimpleGetDetailRunner("/user/info", User.class));
        mEventManager.registerEventRunner(BFMEventCode.HTTP_RetrieveRedPacktes, new RetrieveRedpacketsRunner());
        // Branch order matters: a self-sent packet wins over the "man" prefix, and that wins over
        // the ad flag. Ad launches pass user_id "", so they reach the mIsAd branch.
        if (mIsFromSelf) {
            pushEvent(BFMEventCode.HTTP_GetUser);
        } else if (mUserId.startsWith("man")) {
            // Keeps only the text before the first "@": "a@b" gives "a". The profile is loaded
            // from the local vCard provider instead of the network.
            UserDetail userDetail = (UserDetail) VCardProvider.getInstance().loadVCard(mUserId.split("@")[0], false);
            XApplication.setBitmap(mImageViewAvatar, userDetail.pic, R.drawable.default_avatar);
            mTextViewName.setText(userDetail.getName());
            String id = null;
            try {
                // If "id" is missing, id stays null and is still sent to the retrieve runner.
                id = mJsonContent.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pushEventNoProgress(BFMEventCode.HTTP_RetrieveRedPacktes, id);
        } else if (mIsAd) {
            // Ad packets make no network call; the whole display comes from the ad extras.
            XApplication.setBitmap(mImageViewAvatar, mAdUserPic, R.drawable.default_avatar);
            mTextViewName.setText(mAdUserName);
            mTextViewTips.setText(mAdDesc);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("buser", mUserId);
            // The reply comes back in onEventRunEnd, which matches it by id before using it.
            pushEvent(BFMEventCode.HTTP_GetUserDetail, mUserId);
            String id = null;
            try {
                id = mJsonContent.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For match packets the taken state comes from the intent's "is_get" extra, which
            // defaults to true, rather than from the server.
            if (mIsMatchRedPacket) {
                // Tapping is turned off here, and turned back on below only when the packet has
                // not been taken yet.
                mRelativeLayoutRed.setClickable(false);
                boolean is_get = getIntent().getBooleanExtra("is_get", true);
                String money = getIntent().getStringExtra("money");
                if (is_get) {
                    mImageViewCoin.setImageResource(R.drawable.lucky_btn1);
                    mTextViewMoney.setVisibility(View.VISIBLE);
                    // The amount is followed by the currency suffix, so "20" is shown with
                    // R.string.gold_yb appended.
                    mTextViewMoney.setText(money + getString(R.string.gold_yb));
                    mTextViewShare.setVisibility(View.VISIBLE);
                    mTextViewTips.setText(R.string.im_redpackets_tips_x);
                } else {
                    mRelativeLayoutRed.setClickable(true);
                    // Saved so that onAnimationEnd can show this amount after the flip.
                    mMatchMoney = money;
                }
            } else {
                // Asks the server whether this packet was already taken. onEventRunEnd then shows
                // it opened or leaves it tappable.
                pushEventNoProgress(BFMEventCode.HTTP_RetrieveRedPacktes, id);
            }
        }
    }

    private void getBundle() {
        // With no extras, every field keeps its default, so mUserId stays null.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getString("user_id");
            mUserName = bundle.getString("user_name");
            mIsFromSelf = bundle.getBoolean("is_from_self");
            final String content = bundle.getString("content");
            try {
                mJsonContent = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // containsKey keeps the false default for intents that do not mark a match packet.
            if (bundle.containsKey("is_match")) {
                mIsMatchRedPacket = bundle.getBoolean("is_match");
            }
            if (bundle.containsKey("is_ad")) {
                mIsAd = bundle.getBoolean("is_ad");
                mAdUserName = bundle.getString("ad_name");
                mAdUserPic = bundle.getString("ad_pic");
                mAdMoney = bundle.getString("ad_money");
                mAdDesc = bundle.getString("ad_desc");
            }
        }
    }

    /**
     * Fills the user fields with empty values so that onCreate falls through to the ad branch.
     * getBundle does not read ad_id and ad_url; shareWithFC reads them straight from the intent.
     */
    public static void launchAdTypeActivity(Activity activity, String id, String name, String pic, String money, String desc, String url) {
        final Bundle bundle = new Bundle();
        bundle.putString("user_id", "");
        bundle.putString("user_name", "");
        bundle.putBoolean("is_from_self", false);
        bundle.putString("content", "");
        bundle.putBoolean("is_ad", true);
        bundle.putString("ad_name", name);
        bundle.putString("ad_pic", pic);
        bundle.putString("ad_money", money);
        bundle.putString("ad_desc", desc);
        bundle.putString("ad_id", id);
        bundle.putString("ad_url", url);
        SystemUtils.launchActivity(activity, RedpacketsActivity.class, bundle);
    }

    private void initView() {
        // Own packets start on lucky_btn1, the same image that onAnimationEnd sets once a flip
        // finishes.
        if (mIsFromSelf) {
            mImageViewCoin.setImageResource(R.drawable.lucky_btn1);
        } else {
            mImageViewCoin.setImageResource(R.drawable.lucky_btn);
        }
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mHasTitle = false;
        // The screen has no title bar and uses the red packet layout.
        ba.mActivityLayoutId = R.layout.activity_red_packets;
    }

    @TargetApi(11)
    public void onClick(View view) {
        if (R.id.rl_red_packets == view.getId()) {
            // Flips only when the packet is not the user's own, is not yet revealed, and no flip
            // is running. For example, a second tap during the 1500 ms flip is ignored.
            if (!mIsFromSelf && !mIsOpend && (mAnim == null || !mAnim.isRunning())) {
                // The cast relies on R.animator.flipping_coin inflating to an ObjectAnimator.
                mAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flipping_coin);
                mAnim.setTarget(mImageViewCoin);
                mAnim.setDuration(1500);
                mAnim.start();
                // The end callback fires after the 1500 ms run, so a listener added right after
                // start() still receives it.
                mAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mImageViewCoin.setImageResource(R.drawable.lucky_btn1);
                        try {
                            // Set first so that a JSONException below still leaves the packet
                            // marked as opened.
                            mIsOpend = true;
                            mTextViewMoney.setVisibility(View.VISIBLE);
                            // Picks the amount by priority: a stored match amount, then the ad
                            // amount, then "money" from the content JSON.
                            if (mIsMatchRedPacket&&!TextUtils.isEmpty(mMatchMoney)) {
                                mTextViewMoney.setText(mMatchMoney+getString(R.string.gold_yb));
                            }else if(mIsAd){
                                mTextViewMoney.setText(mAdMoney+getString(R.string.gold_yb));
                                mTextViewTips.setText(getString(R.string.im_redpackets_tips));
                            }else {
                            mTextViewMoney.setText(mJsonContent.getString("money") + getString(R.string.gold_yb));
                            }
                            // Fades the amount in while the share button appears.
                            startMoneyAnimation();
                            mTextViewShare.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

        } else if (R.id.iv_close == view.getId()) {
            finish();
        } else if (R.id.tv_share == view.getId()) {
            if (mIsAd){
                shareWithFC();
            }else {
                // Type "8" packets add a friend-circle option, which builds an FCShareInfo from
                // the "id", "pic" and "desc" extras.
                if (getIntent().hasExtra("type") && getIntent().getStringExtra("type").equals("8")) {
                    new ShareActionSheet(this, createShareInfo(), 1).setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
                        @Override
                        public void onFriendcircleShare() {
                            String music_id = getIntent().getStringExtra("id");
                            String music_pic = getIntent().getStringExtra("pic");
                            String music_desc = getIntent().getStringExtra("desc");
                            FCShareInfo fcShareInfo = new FCShareInfo("8", music_id, music_pic, music_desc);
                            FCUtils.shareToFriendCircle(RedpacketsActivity.this, fcShareInfo);
                        }
                    }).show();
                } else {
                    new ShareActionSheet(this, createShareInfo()).show();
                }
            }


        }
    }

    private void shareWithFC() {

        // The friend-circle share for ads reads every value from the intent extras that
        // launchAdTypeActivity stored.
        new ShareActionSheet(this, createAdShareInfo(), 1).setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
            @Override
            public void onFriendcircleShare() {
                FCShareInfo fcShareInfo = new FCShareInfo();
                fcShareInfo.type = "5";//广告
                fcShareInfo.id = getIntent().getStringExtra("ad_id");
                fcShareInfo.text = getIntent().getStringExtra("ad_name");
                fcShareInfo.imgUrl = getIntent().getStringExtra("ad_pic");
                fcShareInfo.extention = getIntent().getStringExtra("ad_url");
                FCUtils.shareToFriendCircle(RedpacketsActivity.this, fcShareInfo);
            }
        }).show();
    }

    /**
     * Differs from createAdShareInfo only in its text resource and the code passed to
     * BUtils.getShareJumpUrl.
     */
    protected ShareInfo createShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(getString(R.string.app_name));
        shareInfo.setContent(getString(R.string.share_text_red_packet));
        shareInfo.setContentSina(getString(R.string.share_text_red_packet));
        shareInfo.setUmImage(new UMImage(this, R.drawable.ic_launcher));
        String shareUrl = BUtils.getShareJumpUrl("2");
        shareInfo.setJumpUrl(shareUrl);
        return shareInfo;
    }

    protected ShareInfo createAdShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(getString(R.string.app_name));
        shareInfo.setContent(getString(R.string.share_text_ad));
        shareInfo.setContentSina(getString(R.string.share_text_ad));
        shareInfo.setUmImage(new UMImage(this, R.drawable.ic_launcher));
        String shareUrl = BUtils.getShareJumpUrl("9");
        shareInfo.setJumpUrl(shareUrl);
        return shareInfo;
    }


    @TargetApi(11)
    @Override
    public void onEventRunEnd(Event event) {
        // Super runs first, before the result is handled for this screen.
        super.onEventRunEnd(event);
        if (BFMEventCode.HTTP_GetUser == event.getEventCode()) {
            if (event.isSuccess()) {
                // Sets up the own-packet view: the avatar and name come from the fetched user, and
                // the amount is shown at once from the content JSON, with no flip.
                final User user = event.findReturnParam(User.class);
                XApplication.setBitmap(mImageViewAvatar, user.thumb_pic, R.drawable.avatar_user);
                mTextViewName.setText(user.getName());
                try {
                    mTextViewMoney.setVisibility(View.VISIBLE);
                    mTextViewMoney.setText(mJsonContent.getString("money") + getString(R.string.gold_yb));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (BFMEventCode.HTTP_GetUserDetail == event.getEventCode()) {
            if (event.isSuccess()) {
                final UserDetail userDetail = event.findReturnParam(UserDetail.class);
                // Results for another user's profile, fetched by another screen, are ignored.
                if (!mUserId.equals(userDetail.getId())) {
                    return;
                }
                XApplication.setBitmap(mImageViewAvatar, userDetail.thumb_pic, R.drawable.avatar_user);
                // The name comes from the launch extra "user_name", not from the fetched profile.
                mTextViewName.setText(mUserName);
                if (userDetail.is_vip) {
                    mImageViewVip.setVisibility(View.VISIBLE);
                }
            }
        } else if (BFMEventCode.HTTP_RetrieveRedPacktes == event.getEventCode()) {
            if (event.isSuccess()) {
                // RetrieveRedpacketsRunner adds the whole reply as return parameter 0.
                final JSONObject jsonObject = (JSONObject) event.getReturnParamAtIndex(0);
                try {
                    // If "is_get" is missing, mIsOpend keeps its earlier value.
                    mIsOpend = jsonObject.getBoolean("is_get");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An already taken packet is shown in the same state as after a flip, but without
                // the animation.
                if (mIsOpend) {
                    try {
                        mImageViewCoin.setImageResource(R.drawable.lucky_btn1);
                        mTextViewMoney.setVisibility(View.VISIBLE);
                        mTextViewMoney.setText(mJsonContent.getString("money") + getString(R.string.gold_yb));
                        mTextViewShare.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void startMoneyAnimation() {
        // Fades the amount text from fully transparent to opaque over 1000 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        mTextViewMoney.startAnimation(alphaAnimation);
    }

    /**
     * Static, so it holds no reference to the activity. It receives the packet id as event
     * parameter 0 and posts it as "id" to "/user/getred".
     */
    private static class RetrieveRedpacketsRunner extends XHttpRunner {
        @Override
        public void onEventRun(Event event) throws Exception {
            final String red_id = (String) event.getParamAtIndex(0);
            final RequestParams params = new RequestParams();
            params.put("id", red_id);
            JSONObject jo = doPost(event, "/user/getred", params);
            // The event is marked successful only when the reply's "ok" is true. Otherwise
            // onEventRunEnd skips it and the coin stays tappable.
            if (jo.getBoolean("ok")) {
                event.addReturnParam(jo);
                event.setSuccess(true);
            }
        }
    }

}
