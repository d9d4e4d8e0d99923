/*
 * Shows every comment on a wish, a video or a heart activity, picked by the "type" extra, in a
 * pull-to-refresh list with an input bar at the bottom. The type chooses which post runner and
 * which list runner are registered, the title, and the parameter key sent with each page load.
 * Posting goes through the edit bar's send callback into postComment. A finished post event clears
 * the reply target and input, then reloads the list. Tapping a comment makes its author the reply
 * target, and releasing a touch outside the edit bar cancels that.
 */
package com.garbenor.bfm.ui.video;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.adapter.VideoCommentAdapter;
import com.garbenor.bfm.ui.video.model.VideoComment;
import com.garbenor.bfm.ui.wish.WishCommentRunner;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VideoCommentAllActivity extends PullToRefreshActivity
	implements SimplePullToRefreshPlugin.LoadEventParamProvider,VideoCommentEditView.VideoCommentEditViewCallback,VideoCommentAdapter.CommentClickListener{
	
	/**
	 * Values accepted in the "type" extra; every type-dependent branch below compares mType
	 * against these three.
	 */
	public static final String TYPE_WISH_COMMENT = "wish_comment";
	public static final String TYPE_VIDEO_COMMENT = "video_comment";
	public static final String TYPE_HEART_COMMENT = "heart_comment";
	
    /**
     * Holds the loaded comments and reports comment taps back to this activity through
     * commentClicked.
     */
    protected VideoCommentAdapter mVideoCommentAdapter = new VideoCommentAdapter(this,this);
    
	private String mId;
	private String mType;
	/**
	 * Comment being replied to; null means a top-level post, which sends reply uid "0".
	 */
	private VideoComment mReplyComment;
	
	private InputMethodManager mIMM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mType is read by onInitAttribute, so the extras are read first in case the base onCreate
		// calls that hook.
		getBundle();
		super.onCreate(savedInstanceState);
		initView();
		// A type matching none of the three registers no runners and no plugin, so the list never
		// loads.
		if(mType.equals(TYPE_WISH_COMMENT)){
			mEventManager.registerEventRunner(BFMEventCode.HTTP_WishPostComment, new WishCommentRunner());
			mEventManager.registerEventRunner(BFMEventCode.HTTP_GetAllWishComment, new SimpleGetListRunner("/wish/comm", VideoComment.class));
			// The plugin asks buildLoadEventParam for its request parameters on each load, so the
			// id key there must match the runner registered here.
			registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mVideoCommentAdapter)
									.setLoadEventCode(BFMEventCode.HTTP_GetAllWishComment).setLoadEventParamProvider(this));
		}else if(mType.equals(TYPE_VIDEO_COMMENT)){
			mEventManager.registerEventRunner(BFMEventCode.HTTP_VideoPostComment, new VideoDetailActivity.VideoCommentRunner());
			mEventManager.registerEventRunner(BFMEventCode.HTTP_GetAllComment, new SimpleGetListRunner("/production/comm",VideoComment.class));
			registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mVideoCommentAdapter)
									.setLoadEventCode(BFMEventCode.HTTP_GetAllComment).setLoadEventParamProvider(this));
		}else if(mType.equals(TYPE_HEART_COMMENT)){
			mEventManager.registerEventRunner(BFMEventCode.HTTP_VideoHeartComment, new SimpleRunner("/activity/postcomm"));
			mEventManager.registerEventRunner(BFMEventCode.HTTP_VideoHeartCommentMore, new SimpleGetListRunner("/activity/comm", VideoComment.class));
			registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mVideoCommentAdapter)
									.setLoadEventCode(BFMEventCode.HTTP_VideoHeartCommentMore).setLoadEventParamProvider(this));
		}
	}
	
	@ViewInject(click="onClick",id=R.id.et_video_comment)
	VideoCommentEditView mEditViewVideoComment;
	
	@ViewInject(click="onClick",id=R.id.btn_commit_comment)
	Button mButtonCommitComment;
	
	@ViewInject(id=R.id.et_input_comment)
	EditText mEditTextComment;
	
	/**
	 * With no extras, both mId and mType stay null.
	 */
	private void getBundle(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mId = bundle.getString("id");
			mType = bundle.getString("type");
		}
	}
	
	private void initView(){
		FinalActivity.initInjectedView(this);
		setNoResultTextId(R.string.video_comment_null);
		setIsCreateRefresh(true);
		mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mEditViewVideoComment.setCallback(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mActivityLayoutId = R.layout.activity_video_comment_all;
		if(mType.equals(TYPE_WISH_COMMENT)){
			baseAttribute.mTitleTextStringId = R.string.wish_detail_bless_title;
		}else if(mType.equals(TYPE_VIDEO_COMMENT)){
			baseAttribute.mTitleTextStringId = R.string.video_comment_title;
		}else if(mType.equals(TYPE_HEART_COMMENT)){
			baseAttribute.mTitleTextStringId = R.string.heart_comment;
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mVideoCommentAdapter);
		// A 15 dip blank section after the comments leaves room at the end of the list.
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 15)));
		return sa;
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> temMap = new HashMap<String, String>();
		if(mType.equals(TYPE_WISH_COMMENT)){
			temMap.put("wish_id", mId);
		}else if(mType.equals(TYPE_VIDEO_COMMENT)){
			temMap.put("pro_id", mId);
		}else if(mType.equals(TYPE_HEART_COMMENT)){
			temMap.put("activity_id", mId);
		}
		return temMap;
	}

	@Override
	public void emojiButtonTouched() {
		
	}

	@Override
	public void sendButtonTouched(String strComment) {
		postComment(strComment);
	}
	
	/**
	 * Whitespace-only text only shows a toast. The wish and video runners take positional
	 * arguments (id, text, reply uid), while the heart runner takes a map with the same three
	 * values. The keyboard is hidden only after an event is pushed.
	 */
	private void postComment(String strComment){
		if(!TextUtils.isEmpty(strComment.trim())){
			if(mReplyComment == null){
				if(mType.equals(TYPE_WISH_COMMENT)){
					pushEvent(BFMEventCode.HTTP_WishPostComment,mId,strComment,"0");
				}else if(mType.equals(TYPE_VIDEO_COMMENT)){
					pushEvent(BFMEventCode.HTTP_VideoPostComment,mId,strComment,"0");
				}else if(mType.equals(TYPE_HEART_COMMENT)){
					HashMap<String, String> temMap = new HashMap<String, String>();
					temMap.put("activity_id", mId);
					temMap.put("content", strComment);
					temMap.put("reply_uid", "0");
					pushEvent(BFMEventCode.HTTP_VideoHeartComment,temMap);
				}
			}else{
				if(mType.equals(TYPE_WISH_COMMENT)){
					pushEvent(BFMEventCode.HTTP_WishPostComment,mId,strComment,mReplyComment.user_id);
				}else if(mType.equals(TYPE_VIDEO_COMMENT)){
					pushEvent(BFMEventCode.HTTP_VideoPostComment,mId,strComment,mReplyComment.user_id);
				}else if(mType.equals(TYPE_HEART_COMMENT)){
					HashMap<String, String> temMap = new HashMap<String, String>();
					temMap.put("activity_id", mId);
					temMap.put("content", strComment);
					temMap.put("reply_uid", mReplyComment.user_id);
					pushEvent(BFMEventCode.HTTP_VideoHeartComment,temMap);
				}
			}
			// The window token of the etTalk field inside the edit bar is what
			// hideSoftInputFromWindow needs to close the keyboard.
			IBinder ib = mEditViewVideoComment.findViewById(R.id.etTalk).getWindowToken();
			mIMM.hideSoftInputFromWindow(ib, 0);
		}else{
			mToastManager.show(R.string.video_toast_null_comment);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(BFMEventCode.HTTP_VideoPostComment == event.getEventCode()
				|| BFMEventCode.HTTP_WishPostComment == event.getEventCode()
				|| BFMEventCode.HTTP_VideoHeartComment == event.getEventCode()){
			if(event.isSuccess()){
				mReplyComment = null;
				((EditText)mEditViewVideoComment.findViewById(R.id.etTalk)).setText("");
				((EditText)mEditViewVideoComment.findViewById(R.id.etTalk)).setHint("");
				mToastManager.show(R.string.video_toast_comment_success);
				startRefresh();
				pushEvent(BFMEventCode.LOCAL_NeedRefreshVideoDetail);
			}else{
				mToastManager.show(R.string.video_toast_comment_failed);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked on ACTION_UP only, so a scroll that starts outside the bar does nothing until
		// the finger lifts.
		if(ev.getAction() == MotionEvent.ACTION_UP){
			boolean edit_scope_touched = isEditScopeTouched(ev, mEditViewVideoComment);
			if(!edit_scope_touched){
				IBinder binder = mEditViewVideoComment.findViewById(R.id.etTalk).getWindowToken();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(binder, 0);
				
				// Leaving the bar cancels a pending reply along with its text and hint.
				mReplyComment = null;
				((EditText)mEditViewVideoComment.findViewById(R.id.etTalk)).setHint("");
				((EditText)mEditViewVideoComment.findViewById(R.id.etTalk)).setText("");
			}
		}
		// The event is always passed on, so taps still reach the list and the bar.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares raw screen coordinates against the view's visible rectangle moved to its screen
	 * position. For example, a bar at (0,1700) that is 1080×120 contains an up at (500,1750) but
	 * not one at (500,1600).
	 */
	private boolean isEditScopeTouched(MotionEvent ev, View v) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        Rect rect = new Rect();
        int[] location = new int[2];
        v.getGlobalVisibleRect(rect);
        v.getLocationOnScreen(location);
        // offsetTo keeps the visible width and height and moves the top-left corner to the
        // on-screen location, so the rect and getRawX/Y share one coordinate space.
        rect.offsetTo(location[0], location[1]);
        if (rect.contains(x, y) && ev.getAction() == MotionEvent.ACTION_UP) {
            return true;
        }
        return false;
    }


	/**
	 * Tapping a comment makes it the reply target until a touch outside the edit bar or a
	 * successful post clears it.
	 */
	@Override
	public void commentClicked(VideoComment comment) {
		mReplyComment  = comment;
		// Switching to text input opens the keyboard, so the reply hint set next is shown in the
		// field being typed into.
		mEditViewVideoComment.switchExpressionToTextInput();
		((EditText)mEditViewVideoComment.findViewById(R.id.etTalk)).setHint(getString(R.string.video_comment_reply, comment.name));
	}
	
}
