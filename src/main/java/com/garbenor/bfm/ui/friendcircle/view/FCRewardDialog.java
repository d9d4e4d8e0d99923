/*
 * Shows the poster's avatar from the record and an amount field; the send button checks the amount
 * and pushes an HTTP_FC_Reward event with the record id and the typed text. The dialog listens for
 * that event code and toasts and closes itself on a successful result. The listener is added in
 * init, removed and added again in onStart, and removed in onStop.
 */
package com.garbenor.bfm.ui.friendcircle.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleRecord;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.extention.search.EditTextClearHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class FCRewardDialog extends Dialog implements View.OnClickListener, EventManager.OnEventListener {

    private Context mContext;
    private FriendCircleRecord mRecord;
    private CircleImageView mIvAvatar;
    private EditText mEt;

    public FCRewardDialog(Context context, FriendCircleRecord record) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_fcreward);
        mContext = context;
        mRecord = record;
        init();
    }

    private void init() {
        mIvAvatar = (CircleImageView) findViewById(R.id.iv_fcreward_avatar);
        mEt = (EditText) findViewById(R.id.et_fcreward);
        new EditTextClearHelper(mEt, findViewById(R.id.iv_fcreward_etx));
        findViewById(R.id.btn_fcreward).setOnClickListener(this);
        findViewById(R.id.iv_fcreward_x).setOnClickListener(this);

        XApplication.setBitmap(mIvAvatar, mRecord.getPic(), R.drawable.default_avatar);
        AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_FC_Reward, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fcreward) {
            String num = mEt.getText().toString().trim();
            // Empty text, or an amount that parses to 0, gets the enter-an-amount prompt.
            if (TextUtils.isEmpty(num) || parseAmount(num) == 0) {
                ToastManager.getInstance(mContext).show("请输入打赏金额");
            } else {
                // Text that is not an integer parses to Integer.MAX_VALUE, so "abc" or "1.5" gets
                // the over-200 toast instead of being sent.
                if (parseAmount(num) > 200) {
                    ToastManager.getInstance(mContext).show("打赏金额不能超过200");
                } else {
                    // The trimmed text, not the parsed number, goes into the event.
                    AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_FC_Reward, mRecord.getId(), num);
                }
            }
        } else if (v.getId() == R.id.iv_fcreward_x) {
            dismiss();
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // A failed request leaves the dialog open so the user can try again.
        if (event.isSuccess() && event.getEventCode() == BFMEventCode.HTTP_FC_Reward) {
            ToastManager.getInstance(mContext).show("打赏成功");
            dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing first keeps the listener from being registered twice after init has already
        // added it.
        AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_FC_Reward, this);
        AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_FC_Reward, this);
    }

    @Override
    protected void onStop() {
        AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_FC_Reward, this);
        super.onStop();
    }

    private static int parseAmount(String num) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }


}
