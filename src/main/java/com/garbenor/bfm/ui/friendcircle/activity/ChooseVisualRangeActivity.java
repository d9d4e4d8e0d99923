/*
 * Lets the user pick one of two visibility modes, public or secret, and hands the choice back to
 * the caller. The caller builds the launch extras with getBundle, passing the current mode as one
 * of the two mode strings. onCreate wires both rows as click targets and pre-checks the matching
 * box. The title-right OK button returns the checked mode under Result_Key with RESULT_OK.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.seek.topic.BaseVirticalWaveScrollViewActivity;

public class ChooseVisualRangeActivity extends BaseVirticalWaveScrollViewActivity implements View.OnClickListener {
    
    /**
     * Extra key that getBundle writes and initStatus reads.
     */
    private final static String Param_Key = "current_status";
    /**
     * Key under which callers read the chosen mode from the result intent.
     */
    public final static String Result_Key = "result_status";
    
    private LinearLayout mLayoutPublic;
    private LinearLayout mLayoutSecret;
    private CheckedTextView mPublic;
    private CheckedTextView mSecret;
    
    @Override
    protected void onInitAttribute(BaseAttribute baseattribute) {
        super.onInitAttribute(baseattribute);
        
        baseattribute.mAddBackButton = true;
        baseattribute.mTitleText = "可见范围";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTextButtonInTitleRight(R.string.ok);
        // The layout must be added before initViews, whose findViewById lookups depend on it.
        addView(R.layout.activity_choosevisualrange);
        
        initViews();
        initStatus();
    }
    
    private void initViews() {
        mLayoutPublic = (LinearLayout)findViewById(R.id.layoutPublic);
        mLayoutSecret= (LinearLayout)findViewById(R.id.layoutSecret);
        mPublic = (CheckedTextView)findViewById(R.id.rbPublic);
        mSecret = (CheckedTextView)findViewById(R.id.rbSecret);
        
        mLayoutPublic.setOnClickListener(this);
        mLayoutSecret.setOnClickListener(this);
    }
    
    private void initStatus() {
        String currStatus = getIntent().getStringExtra(Param_Key);
        // Launching without getBundle's extra throws, while a value matching neither mode string
        // leaves both boxes unchecked.
        if (TextUtils.isEmpty(currStatus)) {
            throw new IllegalArgumentException("该Activity参数不能为空，可以调用getBundle()方法获得。");
        } else {
            if (currStatus.equals(getString(R.string.publishmoode_public))) {
                mPublic.setChecked(true);
            } else if (currStatus.equals(getString(R.string.publishmoode_secret))) {
                mSecret.setChecked(true);
            }
        }
        
    }

    @Override
    public void onClick(View v) {
       if (v == mLayoutPublic) {
           checkPublic();
       } else if (v == mLayoutSecret) {
           checkSecret();
       }
    }

    /**
     * The two check methods keep exactly one box checked once a row is tapped.
     */
    private void checkPublic() {
        mPublic.setChecked(true);
        mSecret.setChecked(false);
    }
    
    private void checkSecret() {
        mPublic.setChecked(false);
        mSecret.setChecked(true);
    }
    
    /**
     * Public wins if both are checked. The result is null when neither is checked, such as after
     * an unrecognised starting status and no tap.
     */
    private String getCheckedStatus() {
        return mPublic.isChecked() 
                ? getString(R.string.publishmoode_public)
                : mSecret.isChecked() 
                    ? getString(R.string.publishmoode_secret) : null;
    }
    
    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        
        Intent data = new Intent();
        // The stored value can be null, as getCheckedStatus explains.
        data.putExtra(Result_Key, getCheckedStatus());
        
        setResult(RESULT_OK, data);
        finish();
    }
    
    public static Bundle getBundle(String currentStatus) {
        Bundle b = new Bundle();
        b.putString(Param_Key, currentStatus);
        return b;
    }
}
