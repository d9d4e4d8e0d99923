/*
 * Collects an amount and a note for one user and sends either a gold transfer or a red packet,
 * depending on the "type" extra. The "gold_transfer" mode receives a ready User in the extras;
 * "transfer" and "redpackets" receive only an id and fetch the user through HTTP_GetUser before
 * the header can be filled. Tapping commit pushes an HTTP event whose runner posts the form, and
 * onEventRunEnd reacts to the outcome. A success dialog's button then sends the chat message
 * (transfer) or broadcasts LOCAL_GoldLaunched (gold_transfer) and closes the page. mCommitLocked
 * blocks a second submit until a request fails.
 */
package com.garbenor.bfm.ui.gold;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.Sex;
import com.garbenor.bfm.im.message.redpackets.BFMRedpacketsMessagePluginConfig;
import com.garbenor.bfm.im.message.transfer.BFMTransferMessagePluginConfig;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class TransferDetailActivity extends XBaseActivity implements DialogInterface.OnClickListener{

    @ViewInject(id = R.id.iv_avatar)
    CircleImageView mImageViewAvatar;
    @ViewInject(id = R.id.iv_gender)
    ImageView mImageViewGender;
    @ViewInject(id = R.id.iv_tag)
    ImageView mImageViewTag;
    @ViewInject(id = R.id.tv_name)
    TextView mTextViewName;
    @ViewInject(id = R.id.et_money)
    EditText mEditTextMoney;
    @ViewInject(id = R.id.et_note)
    EditText mEditTextRemarks;
    @ViewInject(click = "buttonClick",id = R.id.btn_commit)
    Button mButtonCommit;

    /**
     * Holds the recipient; stays null until it comes from the extras or the user fetch, and while
     * null the commit button does nothing.
     */
    private User mUser;

    private String mType;//从哪儿得到的请求

    private String mUid;//用户id
    private String mTransferMoney;//转账金额
    private String mTransferRemarks;//转账 红包 备注
    private String mAccount;

    /**
     * Set to true right after a request is pushed and reset only on failure, so after a success it
     * stays locked until the page closes.
     */
    private boolean mCommitLocked = false;//是否已提交，提交中不可重复提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //gold_transfer//点对点转账
        //transfer//转账
        //redpackets//红包
        getBundle();
        initView();
        // All three runners are registered before any pushEvent, including the fetch just below,
        // so each event code has a handler when it is pushed.
        mEventManager.registerEventRunner(BFMEventCode.HTTP_Transfer, new TransferRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GetUser, new SimpleGetDetailRunner("/user/userbrief", User.class));
        mEventManager.registerEventRunner(BFMEventCode.HTTP_SendRedPackets, new SendRedpacktesRunner());

        // Any instance listening for LOCAL_GoldLaunched finishes in onEventRunEnd, so one
        // successful gold transfer can close every transfer screen that registered it.
        addAndManageEventListener(BFMEventCode.LOCAL_GoldLaunched);

        // The "gold_transfer" mode already carries the full User, so only the id-based modes need
        // the fetch.
        if ("transfer".equals(mType) || "redpackets".equals(mType)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("buser", mUid);
            pushEvent(BFMEventCode.HTTP_GetUser, params);
            // Dismissed in the HTTP_GetUser branch of onEventRunEnd, whether or not the fetch
            // succeeds.
            showXProgressDialog();
        }

    }

    /**
     * With no extras, mType stays null, so no fetch is made and initView changes neither title nor
     * button.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mType = bundle.getString("type");
            if ("gold_transfer".equals(mType)) {
                mUser = (User) bundle.getSerializable("user");
            } else {
                mUid = bundle.getString("id");
            }
        }
    }

    /**
     * Views are injected first because updateUi writes to the injected fields.
     */
    private void initView() {
        FinalActivity.initInjectedView(this);
        if ("gold_transfer".equals(mType)) {
            // Only this mode can fill the header now; the other modes call updateUi after the
            // fetch returns.
            updateUi();
        } else if ("redpackets".equals(mType)) {
            // The red-packet mode overrides the default title set in onInitAttribute and relabels
            // the commit button.
            getTextViewTitle().setText(R.string.gold_transfer_redpackets_title);
            mButtonCommit.setText(R.string.gold_transfer_redpackets_title);

        }
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleTextStringId = R.string.gold_transfer_title;
        baseAttribute.mAddBackButton = true;
        baseAttribute.mActivityLayoutId = R.layout.activity_transfer_detail;
    }

    /**
     * Bound to the commit button through the click attribute of its ViewInject annotation.
     */
    public void buttonClick(View view) {
        int id = view.getId();
        if (R.id.btn_commit == id) {
            if(!mCommitLocked && mUser != null){
                mTransferMoney = mEditTextMoney.getText().toString().trim();
                mTransferRemarks = mEditTextRemarks.getText().toString().trim();
                // An empty amount only shows a toast, and the lock stays open so the user can
                // correct it.
                if (TextUtils.isEmpty(mTransferMoney)) {
                    mToastManager.show(R.string.gold_transfer_toast_null_money);
                    mCommitLocked = false;
                } else if ("redpackets".equals(mType)) {
                    // Caps red packets at 20000: "20000" is sent, "20001" only shows the limit
                    // toast and nothing is locked.
                    if(Long.parseLong(mTransferMoney) > 20000){
                        mToastManager.show(R.string.im_red_check_money_max);
                    }else{
                        // The argument order money, remark, recipient id must match the indices 0,
                        // 1, 2 that both runners read.
                        pushEvent(BFMEventCode.HTTP_SendRedPackets, mTransferMoney, mTransferRemarks, mUser.getId());
                        mCommitLocked = true;
                    }
                } else if ("transfer".equals(mType)) {
                    pushEvent(BFMEventCode.HTTP_Transfer, mTransferMoney, mTransferRemarks, mUser.getId());
                    mCommitLocked = true;
                } else if ("gold_transfer".equals(mType)) {
                    pushEvent(BFMEventCode.HTTP_Transfer, mTransferMoney, mTransferRemarks, mUser.getId());
                    mCommitLocked = true;
                }
            }

        }
    }

    @Override
    public void onEventRunEnd(Event evt) {
        super.onEventRunEnd(evt);

        if (BFMEventCode.HTTP_Transfer == evt.getEventCode()) {
            if (evt.isSuccess()) {
                //将转账对象保存在数据库
                XDB.getInstance().updateOrInsert("RECENT_TRANSFER_USER", mUser);
                createDialog(R.string.gold_transfer_success);
            } else {
                // A failed transfer reopens the commit button so the user can retry.
                mCommitLocked = false;
            }
        } else if (BFMEventCode.HTTP_GetUser == evt.getEventCode()) {
            if (isXProgressDialogShowing()) {
                this.dismissXProgressDialog();
            }
            if (evt.isSuccess()) {
                User user = evt.findReturnParam(User.class);
                if (user != null) {
                    // A null result keeps the previous mUser instead of overwriting it.
                    mUser = user;
                }
                updateUi();
                
            }//获取用户信息
        } else if (BFMEventCode.HTTP_SendRedPackets == evt.getEventCode()) {
            if (evt.isSuccess()) {
                // The chat message goes to mUid, the id from the extras, with the amount and note
                // captured at commit time.
                BFMRedpacketsMessagePluginConfig.sendRedpacketsMessage(mUid, mTransferRemarks, mTransferMoney);
                createDialog(R.string.gold_transfer_redpacktes_succeed);
            } else {
                mCommitLocked = false;
                XHttpException xe = (XHttpException) evt.getFailException();
                // Only error id 10000 offers the recharge dialog; any other failure just unlocks
                // the button.
                if (null != xe && xe.getErrorId() == 10000){//身上没钱了
                    showYesNoDialog(R.string.gold_btn_chongzhi, R.string.gold_gift_toast_overage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                // The positive button opens the recharge screen; the negative one
                                // only closes the dialog.
                                SystemUtils.launchActivity(TransferDetailActivity.this, BuyYunbiActivity.class);
                            }
                        }
                    });
                }
            }
        } else if (BFMEventCode.LOCAL_GoldLaunched == evt.getEventCode()) {
            finish();
        }

    }

    /**
     * Requires mUser to be non-null. The gender icon changes only for MALE or FEMALE; any other
     * value leaves the layout's image.
     */
    private void updateUi() {

        XApplication.setBitmap(mImageViewAvatar, mUser.thumb_pic, R.drawable.avatar_user);
        if (Sex.MALE.equals(Sex.valueOf(mUser.sex))) {
            mImageViewGender.setImageResource(R.drawable.tag_male);
        } else if (Sex.FEMALE.equals(Sex.valueOf(mUser.sex))) {
            mImageViewGender.setImageResource(R.drawable.tag_female);
        }
        BUtils.setLevelIcon(mImageViewTag, mUser.level_id);
        mTextViewName.setText(mUser.getName());
    }

    /**
     * Reads money, remark and recipient id from event parameters 0 to 2 and posts them to
     * "/user/transfer". The event is marked successful only when the reply's "ok" is true, so a
     * false "ok" reaches onEventRunEnd as a failure and unlocks the button.
     */
    private static class TransferRunner extends XHttpRunner {

        @Override
        public void onEventRun(Event evt) throws Exception {
            String money = (String) evt.getParamAtIndex(0);
            String remark = (String) evt.getParamAtIndex(1);
            String b_user = (String) evt.getParamAtIndex(2);

            RequestParams params = new RequestParams();
            params.put("money", money);
            params.put("remark", remark);
            params.put("b_user", b_user);

            JSONObject jobRoot = doPost(evt, "/user/transfer", params);

            if (jobRoot.getBoolean("ok")) {
                evt.setSuccess(true);
            }
        }
    }

    /**
     * Handles the success dialog's button. For "gold_transfer" it broadcasts LOCAL_GoldLaunched so
     * listening screens close; for "transfer" it first sends the transfer chat message; for red
     * packets the message was already sent when the request succeeded, so it only finishes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ("gold_transfer".equals(mType)) {
            pushEvent(BFMEventCode.LOCAL_GoldLaunched);
        } else if ("transfer".equals(mType)) {
            BFMTransferMessagePluginConfig.sendTransferMessage(mUid, mTransferRemarks, mTransferMoney);
            finish();
        }
        finish();
    }

    /**
     * The dialog's single button is the negative one, wired to this activity's onClick; the
     * positive button is cleared with nulls.
     */
    private void createDialog(int msg_id) {//只有确定按钮的提示框,点击后退出当前页面
        final BFMDialog dialog = new BFMDialog(this);
        dialog.setNegativeButton(getString(R.string.ok), TransferDetailActivity.this);
        dialog.setMessage(msg_id);
        dialog.setPositiveButton(null, null);
        dialog.show();
    }

    /**
     * Same form and success rule as TransferRunner, posted to "/user/sendred" instead.
     */
    private static class SendRedpacktesRunner extends XHttpRunner {

        @Override
        public void onEventRun(Event evt) throws Exception {
            String money = (String) evt.getParamAtIndex(0);
            String remark = (String) evt.getParamAtIndex(1);
            String b_user = (String) evt.getParamAtIndex(2);

            RequestParams params = new RequestParams();
            params.put("money", money);
            params.put("remark", remark);
            params.put("b_user", b_user);

            JSONObject jobRoot = doPost(evt, "/user/sendred", params);

            if (jobRoot.getBoolean("ok")) {
                evt.setSuccess(true);
            }
        }
    }
}
