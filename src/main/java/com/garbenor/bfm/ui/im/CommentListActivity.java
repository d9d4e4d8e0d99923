/*
 * Lists comments addressed to the local user in a pull-to-refresh list loaded from "/user/comm",
 * and lets the user reply to a comment or open the item it belongs to. Tapping a comment stores it
 * in mReplyComment and opens an action sheet. Choosing "reply" shows the hidden input bar, and
 * sending posts through the HTTP_VideoPostComment runner. A successful post hides the bar and
 * reloads the list. A touch-up outside the bar while no sheet is up drops the pending reply, so
 * mReplyComment and isAcShown are the state these paths share.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.VideoCommentEditView;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.ui.video.VideoHeartActivity;
import com.garbenor.bfm.ui.video.adapter.VideoCommentAdapter;
import com.garbenor.bfm.ui.video.model.VideoComment;
import com.garbenor.bfm.ui.wish.WishDetailActivity;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CommentListActivity extends PullToRefreshActivity implements SimplePullToRefreshPlugin.LoadEventParamProvider,
										VideoCommentEditView.VideoCommentEditViewCallback,
										VideoCommentAdapter.CommentClickListener,
										ActionSheet.ActionSheetListener {
	
	@ViewInject(id = R.id.ll_comment_layout)
	LinearLayout mLinearLayout;
	@ViewInject(click = "onClick", id = R.id.et_video_comment)
	VideoCommentEditView mEditViewVideoComment;
	@ViewInject(click = "onClick", id = R.id.btn_commit_comment)
	Button mButtonCommitComment;
	@ViewInject(id = R.id.et_input_comment)
	EditText mEditTextComment;
	
    private InputMethodManager mIMM;
    
	/**
	 * Built at field initialisation with this activity passed twice. The activity implements the
	 * adapter's CommentClickListener, and the same instance is returned by onCreateAdapter and
	 * handed to the refresh plugin.
	 */
	protected VideoCommentAdapter mVideoCommentAdapter = new VideoCommentAdapter(this,this);
	
	private ActionSheet mActionSheet;
	
	/**
	 * The comment picked from the action sheet. Its production_id and user_id address the posted
	 * reply, and a touch outside the input bar sets it back to null.
	 */
	private VideoComment mReplyComment;
	
	/**
	 * Set in commentClicked and reset only in onOtherButtonClick. While it is true, a touch-up
	 * outside the input bar leaves the reply state alone.
	 */
	private boolean isAcShown;//判断是否弹出了ActionSheet
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBundle();
		initView();
		mEventManager.registerEventRunner(BFMEventCode.HTTP_VideoPostComment, new VideoDetailActivity.VideoCommentRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetUserCommentList, new SimpleGetListRunner("/user/comm", VideoComment.class));
		// The plugin loads pages with HTTP_GetUserCommentList, using the runner registered just
		// above, and takes its request parameters from buildLoadEventParam.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mVideoCommentAdapter)
				.setLoadEventCode(BFMEventCode.HTTP_GetUserCommentList)
				.setLoadEventParamProvider(this));
		setTheme(R.style.ActionSheetStyleIOS7);
	}
	
	private void getBundle(){
	}
	
	private void initView(){
		FinalActivity.initInjectedView(this);
		
		setNoResultTextId(R.string.video_comment_null);
		setIsCreateRefresh(true);
		
		mIMM = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mEditViewVideoComment.setCallback(this);
		// The input bar and its container stay invisible until the user picks the reply option.
		mEditViewVideoComment.setVisibility(View.INVISIBLE);
		mLinearLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.im_comment_list_title;
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_video_comment_all;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mVideoCommentAdapter;
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// Every load asks for the comments of the locally logged-in user, with is_wish fixed at
		// "1".
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("user_id", IMKernel.getLocalUser());
    	param.put("is_wish", "1");
	    return param;
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// Only a successful refresh clears the unread count kept under "comment_", so a failed
			// load leaves the count unchanged.
			RecentChatManager.getInstance().clearUnreadMessageCount("comment_");
		}
	}

	@Override
	public void commentClicked(VideoComment comment) {
		mReplyComment = comment;
		
		// The two other buttons are indexed in order, reply as 0 and detail as 1, which matches
		// the checks in onOtherButtonClick.
		mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.im_comment_list_re), getString(R.string.im_comment_list_detail))
				.setCancelableOnTouchOutside(true)
				.setListener(this)
				.show();
		isAcShown = true;
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Callbacks from any sheet other than the latest are ignored, and nothing happens when no
		// comment is selected.
		if(actionSheet == mActionSheet){
			if(mReplyComment != null){
				if(index == 0){
					mEditViewVideoComment.setVisibility(View.VISIBLE);
					mLinearLayout.setVisibility(View.VISIBLE);
					// Switches the bar to text entry, then sets the hint to the commenter's name
					// so the user sees whom the reply goes to.
					mEditViewVideoComment.switchExpressionToTextInput();
					((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setHint(getString(R.string.video_comment_reply,mReplyComment.name));
				}else if(index == 1){
					// A null type opens video detail, the same as "1". Type "2" opens
					// WishDetailActivity, "3" opens VideoHeartActivity, and any other value opens
					// nothing.
					if(mReplyComment.type == null)SystemUtils.launchIDActivity(this, VideoDetailActivity.class, mReplyComment.production_id);
					else if(mReplyComment.type.equals("1")){//视频
						SystemUtils.launchIDActivity(this, VideoDetailActivity.class, mReplyComment.production_id);
					}else if(mReplyComment.type.equals("2")){//许愿
						SystemUtils.launchIDActivity(this, WishDetailActivity.class, mReplyComment.production_id);
					}else if(mReplyComment.type.equals("3")){//爱心
						SystemUtils.launchIDActivity(this, VideoHeartActivity.class, mReplyComment.production_id);
					}
				}
				// Cleared for both choices so that a later tap outside can dismiss the input bar
				// again.
				isAcShown = false;
			}
		}
	}

	@Override
	public void emojiButtonTouched() {
		
	}

	@Override
	public void sendButtonTouched(String content) {
		postComment(content);
	}
	
	private void postComment(String content) {
		// Whitespace-only text such as "   " trims to empty, so it only shows a toast and nothing
		// is sent.
		if (TextUtils.isEmpty(content.trim())) {//trim():去掉开头和结尾的空格后返回字符串副本
			mToastManager.show(R.string.video_toast_null_comment);
		}else {
			// With no selected comment no request is made, but the keyboard is still hidden below.
			if(mReplyComment != null)
				pushEvent(BFMEventCode.HTTP_VideoPostComment, mReplyComment.production_id, content, mReplyComment.user_id);
			
			IBinder ib = mEditViewVideoComment.findViewById(R.id.etTalk).getWindowToken();
			mIMM.hideSoftInputFromWindow(ib, 0);//隐藏输入法键盘
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only reply-post results are handled here; other event codes just go through the base
		// class.
		if (BFMEventCode.HTTP_VideoPostComment == event.getEventCode()) 
			if (event.isSuccess()) {
				((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setText("");//清空评论框文字
				mEditViewVideoComment.setVisibility(View.INVISIBLE);//隐藏评论框
				mLinearLayout.setVisibility(View.INVISIBLE);
				
				mToastManager.show(R.string.video_toast_comment_success);
				// On success the list is reloaded so the new reply appears. On failure the text
				// and the bar stay for another try.
				startRefresh();
			}else mToastManager.show(R.string.video_toast_comment_failed);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked on every touch-up before the event is passed on, so the dismissal runs whichever
		// view handles the touch.
		if (ev.getAction() == MotionEvent.ACTION_UP) 
			if (!isEditScopeTouched(ev, mEditViewVideoComment) && !isAcShown) {
				IBinder binder = mEditViewVideoComment.findViewById(R.id.etTalk).getWindowToken();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(binder, 0);
				// Dropping the reply target means a later send with no comment selected posts
				// nothing.
				mReplyComment = null;
				((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setHint("");
				((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setText("");
				mEditViewVideoComment.setVisibility(View.INVISIBLE);
				mLinearLayout.setVisibility(View.INVISIBLE);
			}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Tells whether a touch falls on the visible part of the view, in screen coordinates.
	 */
	private boolean isEditScopeTouched(MotionEvent ev, View v) {
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		
		Rect r = new Rect();
		int[] loc = new int[2];
		v.getGlobalVisibleRect(r);

		v.getLocationOnScreen(loc);
		// getGlobalVisibleRect gives the visible size, and moving its corner to
		// getLocationOnScreen puts it in the same raw screen coordinates as getRawX and getRawY.
		// For a bar at (0, 1700) with 1080 by 120 visible, the rect spans y 1700 to 1820, so a tap
		// at y 1750 counts as inside.
		r.offsetTo(loc[0], loc[1]);
		
		return r.contains(x, y) && ev.getAction() == MotionEvent.ACTION_UP;
	}
	
}
