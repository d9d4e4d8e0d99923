/*
 * Shows the VIP purchase screen and handles the three server calls behind it. On creation it binds
 * the injected views, registers runners for the plan index, the plan purchase and the card
 * recharge, and pushes the index request. Every result comes back through onEventRunEnd, which
 * branches on the event code. The index result fills the three price slots and the privilege grid.
 * A tapped price opens a confirm dialog, and confirming pushes the purchase with the plan id. A
 * separate button opens a card dialog whose number and password are pushed as the card recharge
 * event.
 */
package com.garbenor.bfm.ui.gold;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.NotifyDialogActivity;
import com.garbenor.bfm.ui.gold.adapter.VipPlanAdapter;
import com.garbenor.bfm.ui.gold.model.VIP;
import com.garbenor.bfm.ui.gold.model.VIPIndex;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.ChargeDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通VIP
 */
public class VIPCenterActivity extends XBaseActivity implements View.OnClickListener,ChargeDialog.OnInputCompleteListener{

    /**
     * Each of the three price layouts routes its click to buttonClick through the injection
     * library; buttonClick tells them apart by view id.
     */
    @ViewInject(id=R.id.ll_price_1,click="buttonClick")
    LinearLayout mLinearLayout_1;

    @ViewInject(id=R.id.ll_price_6,click="buttonClick")
    LinearLayout mLinearLayout_6;

    @ViewInject(id=R.id.ll_price_12,click="buttonClick")
    LinearLayout mLinearLayout_12;

    @ViewInject(id=R.id.tv_price_1)
    TextView mTextView_1;

    @ViewInject(id=R.id.tv_price_6)
    TextView mTextView_6;

    @ViewInject(id=R.id.tv_price_12)
    TextView mTextView_12;
    
    @ViewInject(id=R.id.grid_view)
    GridView mGridViewPrivilege;
    
    
    /**
     * Backs the privilege grid; it is refilled from the "normal" and "member" JSON objects each
     * time the index request succeeds.
     */
    private VipPlanAdapter  mVipPlanAdapter;

    /**
     * A plan slot is set only when the index response holds an entry with the matching val.
     * Otherwise it stays null, and tapping that price does nothing, because dialogBeforePay skips
     * null.
     */
    private VIP mVIP_1;
    private VIP mVIP_6;
    private VIP mVIP_12;
    /**
     * Holds the last index response; an empty y_money in it is replaced with "0".
     */
    private VIPIndex mVIPIndex;
    public static final String TAG = "VIPCenterActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView binds the injected fields. It runs first so the text views and adapter exist
        // before any event result writes to them.
        initView();
        // The runners are registered before pushEvent below, so the index request already has a
        // handler. The card recharge uses a generic SimpleRunner on "/user/cardrecharge".
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldVIPCenter,
                new VIPIndexRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldBuyVIP,
                new BuyVIPRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_BuyVipWithCard,
                new SimpleRunner("/user/cardrecharge"));
        pushEvent(BFMEventCode.HTTP_GoldVIPCenter);
        TextView  textView = (TextView)findViewById(R.id.viewBtn);
        textView.setOnClickListener(this);
                
    }
    
    private void initView(){
        // Binds the @ViewInject fields and their click handlers. Until this call
        // mGridViewPrivilege is null, so setAdapter must come after it.
        FinalActivity.initInjectedView(this);
        mVipPlanAdapter = new VipPlanAdapter(this);
        mGridViewPrivilege.setAdapter(mVipPlanAdapter);
    }


    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        // Asks the base activity for a back button and a title, and names the layout it should
        // use.
        ba.mAddBackButton = true;
        ba.mTitleTextStringId = R.string.gold_membercenter;
        ba.mActivityLayoutId = R.layout.activity_vip_center;
    }
    
    @Override
    public void onEventRunEnd(Event evt) {
        super.onEventRunEnd(evt);
        if (evt.getEventCode() == BFMEventCode.HTTP_GoldBuyVIP) {
            if (evt.isSuccess()) {
                // is_vip is read before it is changed, which decides between the renewal message
                // and the new-member message.
                User user = BUtils.getLocalUser();
                if (user.is_vip) {
                    // 原来是VIP，续费
                    NotifyDialogActivity.launch(this,
                            getString(R.string.gold_vip_success_continue));
                } else {
                    // 原来非VIP，成为VIP
                    NotifyDialogActivity.launch(this,
                            getString(R.string.gold_vip_success_become));
                    // Marks the local user as VIP and saves the vCard through VCardProvider, so
                    // the stored profile matches the purchase.
                    user.is_vip = true;
                    VCardProvider.getInstance().saveVCard(user);
                }
                // After either message, the user limit event is pushed and the screen closes.
                pushEvent(BFMEventCode.HTTP_GetUserLimit);
                finish();
            } else {
                // On failure the server's fail message is shown with recharge and cancel buttons.
                // Recharge opens BuyYunbiActivity and passes "from" set to the simple class name
                // "VIPCenterActivity".
                showYesNoDialog(getString(R.string.gold_btn_chongzhi),
                        getString(R.string.cancel), evt.getFailMessage(), 0,
                        null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("from",
                                            VIPCenterActivity.class.getSimpleName());
                                    SystemUtils.launchActivity(
                                            VIPCenterActivity.this,
                                            BuyYunbiActivity.class, bundle);
                                }
                            }
                        });
            }
        } else if (evt.getEventCode() == BFMEventCode.HTTP_GoldVIPCenter) {
            if (evt.isSuccess()) {
                // VIPIndexRunner adds the parsed VIPIndex as return param 0 and the raw JSON as
                // param 1, which is the order this branch relies on.
                mVIPIndex = evt.findReturnParam(VIPIndex.class);
                mVIPIndex.y_money=TextUtils.isEmpty(mVIPIndex.y_money)?"0":mVIPIndex.y_money;
                // Plans are matched by exact string: a val of "6.00" fills the 6 slot, while "6"
                // or "6.0" matches nothing and leaves the slot null.
                for (VIP vip : mVIPIndex.priceset) {
                    if ("1.00".equals(vip.val)) {
                        mVIP_1 = vip;
                        mTextView_1.setText("￥" + vip.price);
                    } else if ("6.00".equals(vip.val)) {
                        mVIP_6 = vip;
                        mTextView_6.setText("￥" + vip.price);
                    } else if ("12.00".equals(vip.val)) {
                        mVIP_12 = vip;
                        mTextView_12.setText("￥" + vip.price);
                    }
                }
                JSONObject jo = (JSONObject)evt.getReturnParamAtIndex(1);
                JSONObject jo_normal = null;
                JSONObject jo_member = null;
                // The keys are read in order. If "spec" is missing, both objects stay null. If
                // only "member" is missing, "normal" is already set. Either way the exception is
                // swallowed and updateUi still gets the nulls.
                try {
                    JSONObject jo_spec = jo.getJSONObject("spec");
                    jo_normal = jo_spec.getJSONObject("normal");
                    jo_member = jo_spec.getJSONObject("member");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVipPlanAdapter.updateUi(jo_normal,jo_member);
                mVipPlanAdapter.notifyDataSetChanged();
            }
        }else if(evt.getEventCode() == BFMEventCode.HTTP_BuyVipWithCard){
            // Only success is handled here, with a toast.
            if (evt.isSuccess()) {
                
                mToastManager.show(R.string.buy_vip_card_success);
            } 
        } 
    }
    
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.viewBtn){
            // This activity is the dialog's listener, so OnInputComplete receives the entered card
            // number and password.
            new ChargeDialog(this).setOnInputCompleteListener(this).show();
        }
    }

    @Override
    public void OnInputComplete(String num, String pwd) {
        // The card number and password travel under the keys "card" and "pass" as the event's
        // parameter map.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("card", num);
        params.put("pass", pwd);
        pushEvent(BFMEventCode.HTTP_BuyVipWithCard, params);
    }

    public void buttonClick(View v) {
        // vip stays null for an unknown id, or when the index has not loaded the plan yet.
        VIP vip = null;
        switch (v.getId()) {
            case R.id.ll_price_1:
                vip = mVIP_1;
                break;
            case R.id.ll_price_6:
                vip = mVIP_6;
                break;
            case R.id.ll_price_12:
                vip = mVIP_12;
                break;
        }
        dialogBeforePay(vip);
    }

    private void dialogBeforePay(final VIP vip) {
        if (vip != null) {
            // The month count is the integer part of val, so for val "12.00" the split gives "12",
            // which is formatted into the message together with the price.
            showYesNoDialog(
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    getString(R.string.gold_vip_buy_dialog,
                            vip.val.split("\\.")[0], vip.price), 0, null,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                //购买VIP
                                pushEvent(BFMEventCode.HTTP_GoldBuyVIP,
                                        vip.id);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onHandleXHttpException(Event evt, XHttpException e) {
    
    }

    /**
     * Posts to "/money/vip" with no parameters. It adds the parsed VIPIndex first and the raw JSON
     * second, because the result handler reads the raw JSON at index 1.
     */
    private static class VIPIndexRunner extends XHttpRunner {

        @Override
        public void onEventRun(Event evt) throws Exception {
            JSONObject jo = doPost(evt, "/money/vip", null);
            evt.addReturnParam(new VIPIndex(jo));
            evt.addReturnParam(jo);
            evt.setSuccess(true);
        }
    }

    /**
     * Sends the plan id as "vip_id" to "/money/bugvip". It returns user_id and level_id in that
     * order. If either key is missing, getString throws a JSONException, which leaves onEventRun
     * before setSuccess(true) is reached.
     */
    private static class BuyVIPRunner extends XHttpRunner {

        @Override
        public void onEventRun(Event evt) throws Exception {
            String vip_id = (String) evt.getParamAtIndex(0);
            RequestParams params = new RequestParams();
            params.add("vip_id", vip_id);
            JSONObject jo = doPost(evt, "/money/bugvip", params);
            evt.addReturnParam(jo.getString("user_id"));
            evt.addReturnParam(jo.getString("level_id"));
            evt.setSuccess(true);
        }
    }
}
