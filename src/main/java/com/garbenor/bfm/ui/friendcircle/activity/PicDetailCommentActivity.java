/*
 * Lets the user type a comment on a post and send it with the title-right button. The share id
 * comes from the intent built by getBundle. Sending pushes the comment event with an empty reply
 * id and the trimmed text. The screen closes when any comment event succeeds, and HTTP failures
 * are shown as a toast.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpException;

/**
 * 
 *大图浏览的评论发送页
 */
public class PicDetailCommentActivity extends XBaseActivity {

	public static final String Key_ShareId = "share_id";
	private String share_id;
	private EditText etComment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.picdetail_send);
		getParamsForActivity();
		initViews();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.picdetail_comment;
		ba.mActivityLayoutId = R.layout.activity_picdetailcomment;
	}
	
	private void getParamsForActivity() {
    	share_id = getIntent().getStringExtra(Key_ShareId);
    	// A missing or empty id throws during onCreate.
    	if(TextUtils.isEmpty(share_id)){
    		throw new IllegalArgumentException("share_id是必传参数，参考getBundle()方法");
    	}
    }
	
	

	
	private void initViews() {
		etComment = (EditText) findViewById(R.id.etComment);
	}

	
	//点击右上角发送评论
	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		String content = etComment.getText().toString().trim();
		// Blank or whitespace-only text sends nothing.
		if(!TextUtils.isEmpty(content)){
			// The parameters are the share id, the id of the comment being replied to (empty for a
			// top-level comment) and the text, matching what PicDetailActivity reads for the
			// comment event.
			pushEvent(BFMEventCode.HTTP_FC_Comment, share_id,"",content);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if(event.isSuccess()){
			if(eventCode == BFMEventCode.HTTP_FC_Comment){
				finish();
			}
		}else{
			Exception e = event.getFailException();
			if(e != null && e instanceof XHttpException){
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	public static Bundle getBundle(String share_id){
		Bundle b = new Bundle();
		b.putString(Key_ShareId, share_id);
		return b;
	}
	
}
