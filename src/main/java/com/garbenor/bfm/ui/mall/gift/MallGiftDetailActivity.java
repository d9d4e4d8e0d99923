/*
 * Shows one goods item's detail page as a stack of list sections and drives three purchase buttons
 * from the loaded data. onCreate reads the intent extras, styles the buttons by can_buy, registers
 * an HTTP runner for /goods/detail and pushes the request; onResume pushes it again on every
 * return to the screen. onEventRunEnd feeds the result to the banner, info, description and web
 * sections and greys out friend-pay and present when fans_num is positive. A button tap passes a
 * gate on the loaded goods, then either opens MallGoodsDetailDialog to pick size, color and
 * quantity, which reports back through getSelectedAttach, or launches the next screen with that
 * choice.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.MallAddressBooksActivity;
import com.garbenor.bfm.ui.mall.gift.mode.GoodsAttach;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.wish.WishAddGoodsActivity;
import com.garbenor.bfm.view.dialog.MallGoodsDetailDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 商品详情
 * 分为朋友圈商品，商城商品和心愿单商品
 */
public class MallGiftDetailActivity extends PullToRefreshActivity implements View.OnClickListener,MallGoodsDetailDialog.Callback {

    /**
     * All three buttons share onClick, which tells them apart by comparing view ids.
     */
    @ViewInject(id = R.id.tv_friend_pay)
    TextView mTvFriendPay;
    @ViewInject(id = R.id.tv_send)
    TextView mTvPresent;
    @ViewInject(id = R.id.tv_self_pay)
    TextView mTvSelfPay;

    private GiftBannerAdapter mGiftBannerAdapter;
    private GiftGeneralInfoAdapter mGiftGeneralInfoAdapter;
    private GiftDetailLabelAdapter mGiftTypeLabelAdapter;
    private GiftDetailDescAdapter mGiftDetailDescAdapter;
    private GiftDetailWebAdapter mGiftDetailWebAdapter;

    private String mMallGiftId;
    /**
     * Count from the "fans" extra, defaulted to "0" in getBundle; self-pay compares it as an
     * integer with the goods' fans_num.
     */
    private String mFansNum;
    private MallGoodsDetailDialog mDetailDialog;
    /**
     * Set only by getSelectedAttach; every buy button needs both this and a non-empty count before
     * it skips the dialog.
     */
    private GoodsAttach mSelectedGoodsAttach;
    private String mSelectedGoodsAttachNum;
    /**
     * Null until the first successful detail load, and onClick ignores every tap until then.
     */
    private MallGoodsDetail mMallGoodsDetail;
    private UserDetail mUserDetail;
    /**
     * From the can_buy extra, default true; false greys the buttons in initView and makes onClick
     * ignore every tap.
     */
    private boolean mCanBuy;
    /**
     * From the is_select extra, default false; true adds a title button that sends this goods to
     * the wish add screen.
     */
    private boolean mIsSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.initInjectedView(this);
        mTvFriendPay.setOnClickListener(this);
        mTvPresent.setOnClickListener(this);
        mTvSelfPay.setOnClickListener(this);
        // getBundle must run before initView, which reads mCanBuy and mIsSelect.
        getBundle();
        initView();

        // The runner sends the pushed id under the key "id" and parses the reply as
        // MallGoodsDetail; it is registered before the first push so that the push has a runner.
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GetMallGoodsDetail,new SimpleGetDetailRunner("/goods/detail",MallGoodsDetail.class).setIdHttpKey("id"));
        // Handled in onEventRunEnd, which closes this screen when the event arrives.
        addAndManageEventListener(BFMEventCode.LOCAL_MainActivityLaunched);
        //商品详情
        pushEvent(BFMEventCode.HTTP_GetMallGoodsDetail,mMallGiftId);
    }

    private void initView() {
        disableRefresh();    //禁用下拉刷新
        // When buying is allowed, present is filled pink and the other two get white rounded
        // backgrounds with pink text; otherwise all three are flat gray.
        if (mCanBuy){
            mTvFriendPay.setBackgroundResource(R.drawable.shape_wish_rect_radius_btn_white);
            mTvFriendPay.setTextColor(getResources().getColor(R.color.pink));
            mTvPresent.setBackgroundResource(R.drawable.shape_wish_rect_btn_pink);
            mTvSelfPay.setBackgroundResource(R.drawable.shape_wish_rect_radius_btn_white);
            mTvSelfPay.setTextColor(getResources().getColor(R.color.pink));
        }else {
            mTvFriendPay.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
            mTvFriendPay.setTextColor(Color.WHITE);
            mTvPresent.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
            mTvSelfPay.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
            mTvSelfPay.setTextColor(Color.WHITE);
        }

        if (mIsSelect){
            addTextButtonInTitleRight(R.string.wish_add_goods_to_wish);
        }

    }


    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mTitleTextStringId = R.string.mall_gift_detail_title;
        ba.mAddBackButton = true;
        ba.mActivityLayoutId = R.layout.activity_mall_gift_detail;
    }

    private void getBundle() {
        // Extras not set by the starter used fall back here: fans to "0", user_detail to null,
        // can_buy to true, is_select to false.
        mMallGiftId = getIntent().getStringExtra("id");
        mFansNum = getIntent().getStringExtra("fans");
        if (mFansNum == null) {
            mFansNum = "0";
        }
        mUserDetail = (UserDetail) getIntent().getSerializableExtra("user_detail");
        mCanBuy = getIntent().getBooleanExtra("can_buy",true);
        mIsSelect = getIntent().getBooleanExtra("is_select",false);
    }

    /**
     * Each starter puts the id plus at most one other extra; for example this one leaves fans "0",
     * can_buy true and is_select false.
     */
    public static void startActivity(Activity activity, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        SystemUtils.launchActivity(activity, MallGiftDetailActivity.class, bundle);
    }
    //商品选择器
    public static void startActivityForWish(Activity activity, String id,boolean is_select) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putBoolean("is_select",is_select);
        SystemUtils.launchActivity(activity, MallGiftDetailActivity.class, bundle);
    }

    public static void startActivity(Activity activity, String id, String fans) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("fans", fans);
        SystemUtils.launchActivity(activity, MallGiftDetailActivity.class, bundle);
    }

    public static void startActivity(Activity activity, String id,UserDetail userDetail) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putSerializable("user_detail",userDetail);
        SystemUtils.launchActivity(activity, MallGiftDetailActivity.class, bundle);
    }

    public static void startActivity(Activity activity, String id,boolean can_buy){
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putBoolean("can_buy",can_buy);
        SystemUtils.launchActivity(activity,MallGiftDetailActivity.class,bundle);
    }

    @Override
    public ListAdapter onCreateAdapter() {
        // 10dp spacer height, reused below for the two gaps between sections.
        int dip = SystemUtils.dipToPixel(this, 10);
        SectionAdapter sa = new SectionAdapter();

        // Sections appear in the order they are added. The adapters the load result updates are
        // kept in fields, and the label section starts with the choose-type text until a selection
        // replaces it.
        sa.addSection(mGiftBannerAdapter = new GiftBannerAdapter(this, this));
        sa.addSection(mGiftGeneralInfoAdapter = new GiftGeneralInfoAdapter(this));
        sa.addSection(new BlankAdapter(dip));
        sa.addSection(mGiftTypeLabelAdapter = new GiftDetailLabelAdapter(this, this));
        mGiftTypeLabelAdapter.updateUi(getString(R.string.mall_gift_detail_choose_type_label));

        sa.addSection(new BlankAdapter(dip));
        sa.addSection(mGiftDetailDescAdapter = new GiftDetailDescAdapter(this));
        //load webview
        sa.addSection(mGiftDetailWebAdapter = new GiftDetailWebAdapter(this));

        sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 20)));
        return sa;
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        // Passes the currently loaded goods detail to the wish add screen.
        WishAddGoodsActivity.startActivity(this,mMallGoodsDetail);
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // Only a successful load with a non-null result touches the sections; any other result
        // leaves the page as it was. The label section is not updated here, so a chosen size and
        // color survive reloads.
        if (BFMEventCode.HTTP_GetMallGoodsDetail == event.getEventCode()){
            if (event.isSuccess()){
                mMallGoodsDetail = event.findReturnParam(MallGoodsDetail.class);
                if (mMallGoodsDetail != null){
                    mGiftBannerAdapter.updateUi(mMallGoodsDetail);
                    mGiftGeneralInfoAdapter.updateUi(mMallGoodsDetail);
                    mGiftDetailDescAdapter.updateUi(mMallGoodsDetail);
                    mGiftDetailWebAdapter.updateUi(mMallGoodsDetail);
                    // fans_num is parsed as an integer; any positive value, such as "50", turns
                    // friend-pay and present gray and unclickable, leaving self-pay as the only
                    // purchase button.
                    if (Integer.valueOf(mMallGoodsDetail.fans_num) > 0) {
                        mTvFriendPay.setBackgroundResource(R.drawable.shape_rect_radius_gray_btn);
                        mTvFriendPay.setClickable(false);
                        mTvFriendPay.setTextColor(getResources().getColor(R.color.white));
                        mTvPresent.setBackgroundResource(R.drawable.shape_rect_radius_gray_btn);
                        mTvPresent.setClickable(false);
                        mTvPresent.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }else if (BFMEventCode.LOCAL_MainActivityLaunched == event.getEventCode()){
            // Finishing here takes this screen off the stack once the main activity has launched.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGiftDetailWebAdapter != null){
            // The null check covers a teardown in which the web section was never created.
            mGiftDetailWebAdapter.destory();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Taps act only when goods are loaded, neither is_down nor is_end, and buying is allowed;
        // otherwise they are dropped silently.
        if (mMallGoodsDetail != null && !mMallGoodsDetail.is_down && !mMallGoodsDetail.is_end && mCanBuy) {
            // Type "1" opens the dialog just to choose size, color and quantity, without a
            // follow-on purchase step.
            if (R.id.ll_container == id) {
                //类型选择dialog
                showDialog("1");
            } else if (id == mTvFriendPay.getId()) {
                // With no complete selection, the dialog opens with this button's type code;
                // getSelectedAttach only stores the choice, so the user taps again to go on.
                if (TextUtils.isEmpty(mSelectedGoodsAttachNum) || mSelectedGoodsAttach == null) {
                    showDialog("2");
                } else {
                    // Friend-pay goes to the address book in "invite" mode with the chosen attach
                    // and count.
                    MallAddressBooksActivity.startActivity(this, "invite",mMallGoodsDetail, mSelectedGoodsAttach, mSelectedGoodsAttachNum);
                }
            } else if (id == mTvPresent.getId()) {
                if (TextUtils.isEmpty(mSelectedGoodsAttachNum) || mSelectedGoodsAttach == null) {
                    showDialog("3");
                } else {
                    // Present passes mode "2", an empty string and the optional user to the send
                    // screen.
                    MallGiftSendActivity.startActivity(this, "2", mMallGoodsDetail, mSelectedGoodsAttach, mSelectedGoodsAttachNum, "",mUserDetail);
                }
            } else if (id == mTvSelfPay.getId()) {
                // When the goods set a fans threshold, the viewer's fans must reach it: fans_num
                // "100" with mFansNum "80" shows the toast quoting 100, while mFansNum "120" goes
                // on. getBundle never leaves mFansNum null, so the inner check always passes.
                if (Integer.valueOf(mMallGoodsDetail.fans_num) > 0) {
                    if (mFansNum != null){
                        if (Integer.valueOf(mFansNum) >= Integer.valueOf(mMallGoodsDetail.fans_num)) {
                            if (TextUtils.isEmpty(mSelectedGoodsAttachNum) || mSelectedGoodsAttach == null) {
                                showDialog("4");
                            } else {
                                AddressActivity.startActivity(this, "1", mMallGoodsDetail, mSelectedGoodsAttach, mSelectedGoodsAttachNum, "");
                            }
                        } else {
                            mToastManager.show(getString(R.string.mall_gift_pay_zero_tips, mMallGoodsDetail.fans_num));
                        }
                    }
                } else {
                    // With no threshold, self-pay follows the same select-then-address flow
                    // without the fans comparison.
                    if (TextUtils.isEmpty(mSelectedGoodsAttachNum) || mSelectedGoodsAttach == null) {
                        showDialog("4");
                    } else {
                        AddressActivity.startActivity(this, "1", mMallGoodsDetail, mSelectedGoodsAttach, mSelectedGoodsAttachNum, "");
                    }
                }
            }
        }

    }

    /**
     * 显示商品属性dialog
     *
     * @param type 1，更多类型选择。2，邀请免费领取。3，赠送。4，pay self。
     */
    private void showDialog(String type) {
        // A new dialog is built on each call, and the last selection is filled in when one exists
        // so the dialog reopens on it.
        mDetailDialog = new MallGoodsDetailDialog(this);
        mDetailDialog.updateUi(mMallGoodsDetail);
        mDetailDialog.setCallback(this);
        mDetailDialog.setType(type);
        mDetailDialog.setUserDetail(mUserDetail);
        if (mSelectedGoodsAttach != null){
            mDetailDialog.setSizeAndColor(mSelectedGoodsAttach.size,mSelectedGoodsAttach.color,mSelectedGoodsAttachNum);
        }
        mDetailDialog.show();
    }

    @Override
    public void getSelectedAttach(GoodsAttach goodsAttach, String num) {
        // Both values are always stored, but the label only changes for a non-null attach, so a
        // null attach keeps the previous label text.
        mSelectedGoodsAttach = goodsAttach;
        mSelectedGoodsAttachNum = num;
        if (mSelectedGoodsAttach != null) {
            mGiftTypeLabelAdapter.updateUi(getString(R.string.mall_gift_detail_selected, mSelectedGoodsAttach.size, mSelectedGoodsAttach.color, mSelectedGoodsAttachNum));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Since onResume follows onCreate, the first display pushes the detail request twice;
        // later returns to the screen reload it once each.
        pushEvent(BFMEventCode.HTTP_GetMallGoodsDetail,mMallGiftId);
    }
}
