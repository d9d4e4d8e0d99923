/*
 * Shows one friend-circle mood, identified by the share id passed in the launch intent, and lets
 * the user praise, comment, reply, reward, share, report or delete it. After the views are
 * injected and the header is hidden, onPostCreate requests the detail; onEventRunEnd receives it
 * and every later server result, stores the record and updates the four adapters and their section
 * visibility. The record, the current reply target and the mIsCommentRecord flag are shared by the
 * click handlers, the send handler and the comment row holders, so drafts and reply targets follow
 * whichever item was tapped last. Most handlers read record, so they assume the detail has already
 * loaded.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.BFMExpressionCoding;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareData;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleComment;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePhoto;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePraise;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleRecord;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleReward;
import com.garbenor.bfm.ui.friendcircle.view.CommentListView;
import com.garbenor.bfm.ui.friendcircle.view.FCRewardDialog;
import com.garbenor.bfm.ui.friendcircle.view.FriendCircleInputView;
import com.garbenor.bfm.ui.friendcircle.view.MonitorKeyBoardLinearLayout;
import com.garbenor.bfm.ui.friendcircle.view.PhotoGridView;
import com.garbenor.bfm.ui.rank.AdvertisementClickPlugin;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpException;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Registers itself as the click, long-click, item-click, send and keyboard-state listener, so each
 * callback first checks which view or parent fired it.
 */
public class MoodDetailActivity extends XBaseActivity implements View.OnClickListener, FriendCircleInputView.OnSendButtonClickListener, 
										AdapterView.OnItemClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener, MonitorKeyBoardLinearLayout.OnKeyboardStateChangedListener{
	
	public static final String KEY_ShareId = "share_id";
	
	@ViewInject(id = R.id.tv_share)
	TextView mTvShare;
	@ViewInject(id = R.id.iv_share)
	ImageView mIvShare;
	@ViewInject(id = R.id.rl)
	RelativeLayout rl;
	@ViewInject(id = R.id.llMonitorKeyborad)
	MonitorKeyBoardLinearLayout llMonitorKeyborad; 
	@ViewInject(id = R.id.sv)
	ScrollView sv;
	@ViewInject(id = R.id.ivIcon, click = "onClick")
	ImageView ivIcon;
	@ViewInject(id = R.id.tvNickname)
	TextView tvNickname;
	@ViewInject(id = R.id.tvContent)
	TextView tvContent;
	@ViewInject(id = R.id.gvPics)
	PhotoGridView gvPics;
	@ViewInject(id = R.id.tvReferTo)
	TextView tvReferTo;
	@ViewInject(id = R.id.tvTime)
	TextView tvTime;
	@ViewInject(id = R.id.tvCity)
	TextView tvCity;
	@ViewInject(id = R.id.ivOperation, click = "onClick")
	ImageView ivOperation;
	@ViewInject(id = R.id.tvDelete, click = "onClick")
	TextView tvDelete;
	@ViewInject(id = R.id.llShowAll)
	LinearLayout llShowAll;
	@ViewInject(id = R.id.llPraise)
	LinearLayout llPraise;
	@ViewInject(id = R.id.ivPraise)
	ImageView ivPraise;
	@ViewInject(id = R.id.tvPraise)
	TextView tvPraise;
	@ViewInject(id = R.id.gvPraise)
	PhotoGridView gvPraise;
	@ViewInject(id = R.id.vDivider)
	View vDivider;
	@ViewInject(id = R.id.llComment)
	LinearLayout llComment;
	@ViewInject(id = R.id.lvComment)
	CommentListView lvComment;
	@ViewInject(id = R.id.llReward)
	LinearLayout llReward;
	@ViewInject(id = R.id.gvReward)
	PhotoGridView gvReward;
	@ViewInject(id = R.id.vDividerReward)
	View vDividerReward;
	@ViewInject(id = R.id.layout_share, click = "onClick")
	LinearLayout mLayoutShare;
	
	/**
	 * Looked up by hand in initViews rather than injected with the other views.
	 */
	private FriendCircleInputView input;

	private Dialog contentLongPressDialog;
	private PopupWindow pwOperation;
	
	private CommentAdapter commentAdapter;
	private PraiseAdapter praiseAdapter;
	private PhotoAdapter photoAdapter;
	private RewardAdapter rewardAdapter;
	
	/**
	 * Required intent extra; an empty or absent value makes getParamsForActivity throw, so the
	 * activity cannot start without it.
	 */
	private String share_id;
	/**
	 * Stays null until the detail request succeeds; it is the model that every praise, comment and
	 * reward result is applied to.
	 */
	private FriendCircleRecord record;
	/**
	 * Comment being replied to; only read when mIsCommentRecord is false.
	 */
	private FriendCircleComment mCurComment;
	
	
	/**
	 * True means the input box targets the mood itself, false means it replies to mCurComment;
	 * drafts and sends pick their target from this flag.
	 */
	private boolean mIsCommentRecord = true;
	/**
	 * Set only by onKeyboardStateChanged and used by dispatchTouchEvent to decide whether an
	 * outside touch should dismiss the input.
	 */
	private boolean isKeyboardShown;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Injection has to run before initViews touches the fields; createOperationPanel then
		// points ivPraise and tvPraise at the popup's own views instead.
		FinalActivity.initInjectedView(this);
		registerPlugin(new AdvertisementClickPlugin());
		
		// Runs before the views are built so a missing share id fails at once.
		getParamsForActivity();
		
		initViews();
		initEventListener();
		
		// Built once and reused on every long press of the content text.
		contentLongPressDialog = createContentLongPressDialog();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
	    ba.mAddBackButton = true;
	    ba.mTitleTextStringId = R.string.mooddetail;
	    ba.mActivityLayoutId = R.layout.activity_mooddetail;
	}
	
	/**
	 * Reads the share id written by getBundle under KEY_ShareId.
	 */
	private void getParamsForActivity() {
		share_id = getIntent().getStringExtra(KEY_ShareId);
		if (TextUtils.isEmpty(share_id)) {
			throw new IllegalArgumentException("share_id为必传参数。");
		}
	}
	
	/**
	 * Hides every content section until the detail arrives, so nothing shows stale or empty data
	 * while the request runs; reloadView shows each one again only when the record has something
	 * for it.
	 */
	private void initViews() {
		pwOperation = createOperationPanel();
		
		input = (FriendCircleInputView) findViewById(R.id.input);
		input.clearFocus();
		
		// INVISIBLE keeps the header's space reserved, while the optional sections use GONE and
		// take no space.
		ivIcon.setVisibility(View.INVISIBLE);
		tvNickname.setVisibility(View.INVISIBLE);
		tvContent.setVisibility(View.INVISIBLE);
		tvTime.setVisibility(View.INVISIBLE);
		tvCity.setVisibility(View.GONE);
		ivOperation.setVisibility(View.INVISIBLE);
		gvPics.setVisibility(View.GONE);
		tvReferTo.setVisibility(View.GONE);
		tvDelete.setVisibility(View.GONE);
		llShowAll.setVisibility(View.GONE);
		llPraise.setVisibility(View.GONE);
		vDivider.setVisibility(View.GONE);
		llComment.setVisibility(View.GONE);
		mLayoutShare.setVisibility(View.GONE);
		llReward.setVisibility(View.GONE);
		vDividerReward.setVisibility(View.GONE);
		
		photoAdapter = new PhotoAdapter();
		praiseAdapter = new PraiseAdapter(this);
		rewardAdapter = new RewardAdapter(this);
		commentAdapter = new CommentAdapter();
		
		gvPics.setAdapter(photoAdapter);
		gvPraise.setAdapter(praiseAdapter);
		gvReward.setAdapter(rewardAdapter);
		lvComment.setAdapter(commentAdapter);
		gvPics.setOnItemClickListener(this);
		gvPraise.setOnItemClickListener(this);
		gvReward.setOnItemClickListener(this);
		tvContent.setOnLongClickListener(this);
		gvPics.setOnItemLongClickListener(this);
		input.setOnSendButtonClickListener(this);
		llMonitorKeyborad.setOnKeyboardStateChangedListener(this);
	}
	
	@Override
	public void onKeyboardStateChanged(int state) {
		switch (state) {
		// keyboard shown
		case -3:
			isKeyboardShown = true;
			// Scrolls down by the measured height of rl so the area below it stays in view above
			// the keyboard.
			sv.scrollTo(0, rl.getMeasuredHeight());
			break;
		// keyboard hidden
		case -2:
			isKeyboardShown = false;
			break;
		}
	}
	
	private Dialog createContentLongPressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
	    adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.friendcircle_complain));
	    adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.cancel));
	    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row index in the adapter, so 0 is the complain item and 1 (cancel)
				// just closes the dialog.
				switch (which) {
				case 0:
					FCUtils.getInstance().inform(MoodDetailActivity.this, record.getId());
					break;
				}
			}
		});
		return builder.create();
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == tvContent) {
			contentLongPressDialog.show();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == gvPics) {
			// Consumes long presses on the photo grid so they do not fall through as clicks.
			return true;
		}
		return false;
	}
	
	@SuppressLint("InflateParams")
	private PopupWindow createOperationPanel() {
		View contentView = getLayoutInflater().inflate(R.layout.friendcircle_operationview, null);
		// Replaces the injected praise icon and label with the popup's views, so
		// updatePraiseButton changes the button inside the operation panel.
		ivPraise = (ImageView) contentView.findViewById(R.id.ivPraise);
		tvPraise = (TextView) contentView.findViewById(R.id.tvPraise);
		contentView.findViewById(R.id.praise).setOnClickListener(this);
		contentView.findViewById(R.id.comment).setOnClickListener(this);
		contentView.findViewById(R.id.reward).setOnClickListener(this);
		
		// The popup is sized from this measurement, so it must run before the PopupWindow is
		// built.
		FCUtils.forceMeasure(contentView);
		
		PopupWindow popWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), 
				contentView.getMeasuredHeight(), true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		return popWindow;
	}
	
	private void initEventListener() {
		// Only the codes listed here are managed by this activity; the detail request pushed in
		// onPostCreate is handled in onEventRunEnd as well.
		this.addAndManageEventListener(BFMEventCode.HTTP_FC_PublishMood);
		this.addAndManageEventListener(BFMEventCode.HTTP_FC_DeleteMood);
		this.addAndManageEventListener(BFMEventCode.HTTP_FC_PraiseMood);
		this.addAndManageEventListener(BFMEventCode.HTTP_FC_Comment);
		this.addAndManageEventListener(BFMEventCode.HTTP_FC_DeleteComment);
		this.addAndManageEventListener(BFMEventCode.HTTP_FC_Reward);
	}

	@Override
	public void onClick(View v) {
		if (v == ivOperation) {
			showAtLeft(v, SystemUtils.dipToPixel(this, 5));
		} else if (v.getId() == R.id.praise) {
			pwOperation.dismiss();
			pushEvent(BFMEventCode.HTTP_FC_PraiseMood, share_id);
		} else if (v.getId() == R.id.comment) {
			pwOperation.dismiss();
			// Saves the draft for the current target before switching to the mood, then restores
			// the mood's own draft, so switching between replies and a top-level comment does not
			// lose typed text.
			saveNotSent();
			mIsCommentRecord = true;
			restoreNotSent();
			input.showInput();
			input.setEditHint(R.string.friendcircle_say_something);
		} else if (v.getId() == R.id.reward){
			// Rewarding one's own mood is refused with a toast rather than opening the reward
			// dialog.
			if (record.getUser_id().equals(IMKernel.getLocalUser())) {
				mToastManager.show(R.string.fcreward_self_warning);
			}else{
				new FCRewardDialog(this, record).show();
			}
		} else if (v == tvDelete) {
			showYesNoDialog(R.string.mooddetail_is_delete, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								pushEvent(BFMEventCode.HTTP_FC_DeleteMood, share_id);
							}
						}
					});
		} else if (v == ivIcon) {
			SystemUtils.launchActivity(this, HomepageActivity.class, HomepageActivity.getBundle(record.getUser_id()));
		} else if(v == this.mLayoutShare){
			// Only share-type records carry data; for them the first photo thumbnail, if any,
			// becomes the share image.
			if(record.getData() != null){
				FCShareData data = record.getData();
				String imgUrl = null;
				if(record.getPhotos().size() > 0){
					imgUrl = record.getPhotos().get(0).getThumb_pic();
				}
				
				FCUtils.openShareDetail(this, new FCShareInfo(record.getType(), data.getId(), imgUrl, data.getText(), data.getUrl()));
			}
		}
	}

	
	/**
	 * Places the operation panel to the left of the anchor, vertically centred on it. Example:
	 * anchor at x 600, y 400, height 40, spacing 10 px, panel 300 by 100 gives x = 600 - 10 - 300
	 * = 290 and y = 420 - 50 = 370.
	 */
	private void showAtLeft(View anchor, int spacing) {
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		int viewX = location[0];
		int viewCenterY = location[1] + anchor.getHeight() / 2;
		// MeasureSpec.getSize drops any mode bits, leaving the plain pixel size.
		int x = viewX - spacing - View.MeasureSpec.getSize(pwOperation.getWidth());
		int y = viewCenterY - View.MeasureSpec.getSize(pwOperation.getHeight()) / 2;
		pwOperation.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
	
	/**
	 * Stores the input's current text on whichever item the input is targeting; does nothing when
	 * that item is null.
	 */
	private void saveNotSent(){
		if(mIsCommentRecord){
			if(record != null)
				record.setNotSent(input.getEditableText());
		}else{
			if(mCurComment != null)
				mCurComment.setNotSent(input.getEditableText());
		}
	}
	
	/**
	 * Loads the draft of the current target back into the input; it must be called after
	 * mIsCommentRecord and mCurComment are updated.
	 */
	private void restoreNotSent(){
		if(mIsCommentRecord){
			if(record != null)
				input.setEditableText(record.getNotSent());
		}else{
			if(mCurComment != null)
				input.setEditableText(mCurComment.getNotSent());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Requested here, after onCreate has finished building the views, so the result always
		// finds the adapters ready.
		pushEvent(BFMEventCode.HTTP_FC_MoodDetail, share_id);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int eventCode = event.getEventCode();
		if (event.isSuccess()) {
			if (eventCode == BFMEventCode.HTTP_FC_MoodDetail) {
				// The record comes back as the second return value.
				record = (FriendCircleRecord) event.getReturnParamAtIndex(1);
				reloadView();
			} else if (eventCode == BFMEventCode.HTTP_FC_PraiseMood && share_id.equals(event.getParamAtIndex(0))) {
				FriendCirclePraise praise = new FriendCirclePraise();
				// The praise entry is built from the local user's cached card, since the server
				// reply carries only a status.
				UserDetail user = (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
				praise.setUser_id(user.getId());
				praise.setName(user.getName());
				
				final String status = (String) event.getReturnParamAtIndex(0);
				// Status "1" adds the praise at the head of the list; "2" removes it and hides the
				// praise section once the list becomes empty.
				if ("1".equals(status)) {
					if (llPraise.getVisibility() != View.VISIBLE) {
						llPraise.setVisibility(View.VISIBLE);
					}
					record.addPraiseAtFirst(praise);
					praiseAdapter.replaceAll(record.getPraises());
				} else if("2".equals(status)){
					record.deletePraise(praise);
					if(record.getPraises().size() == 0){
						llPraise.setVisibility(View.GONE);
					}else{
						praiseAdapter.replaceAll(record.getPraises());
					}
				}
				// Both refreshes run for either status so the button label and the divider layout
				// match the new praise list.
				updatePraiseButton();
				updateInteraction();
			} else if (eventCode == BFMEventCode.HTTP_FC_Comment && share_id.equals(event.getParamAtIndex(0))) {
				// The new comment's id is the first return value; the other fields are rebuilt
				// locally from the request parameters pushed by onSendClick (share id, replied
				// comment id, content).
				final FriendCircleComment comment = 
						new FriendCircleComment((String) event.getReturnParamAtIndex(0));
				UserDetail user = (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
				comment.setUser_id(user.getId());
				comment.setName(user.getName());
				comment.setContent((String)event.getParamAtIndex(2));
				// Stored in seconds to match the time unit the server records use.
				comment.setTime(System.currentTimeMillis() / 1000);
				
				String comm_id = (String)event.getParamAtIndex(1);
				// An empty comm_id marks a top-level comment; otherwise the reply target's user is
				// copied so the row can show the reply name.
				if (!TextUtils.isEmpty(comm_id)) {
					FriendCircleComment other = record.getCommentById(comm_id);
					if (other != null) {
						comment.setReply_user_id(other.getUser_id());
						comment.setReply_user_name(other.getName());
					}
				}
				record.addComment(comment);
				commentAdapter.replaceAll(record.getComments());
				
				llComment.setVisibility(View.VISIBLE);
				updateInteraction();
				
				// Posted so the scroll runs after the list has laid out the new row; scrolling at
				// once would stop short of it.
				sv.post(new Runnable() {
					@Override
					public void run() {
						sv.fullScroll(View.FOCUS_DOWN);
					}
				});
			} else if(eventCode == BFMEventCode.HTTP_FC_DeleteComment) {
				// The second request parameter is the id of the deleted comment.
				record.deleteComment((String)event.getParamAtIndex(1));
				// When the last comment goes, the section is hidden and the dividers recomputed;
				// otherwise only the list is refreshed.
				if(record.getComments().size() == 0){
					llComment.setVisibility(View.GONE);
					updateInteraction();
				}else{
					commentAdapter.replaceAll(record.getComments());
				}
			} else if (eventCode == BFMEventCode.HTTP_FC_DeleteMood) {
				String shared_id = (String) event.getParamAtIndex(0);
				// Only a delete of this mood closes the screen.
				if (this.share_id.equals(shared_id)) {
					finish();
				}
			} else if (eventCode == BFMEventCode.HTTP_FC_Reward) {
				// A reward result can arrive before the detail has loaded, or be for another mood.
				// It is ignored then.
				if(record != null && share_id.equals(event.getParamAtIndex(0))){
					// The new reward entry shows the local user and is appended to the reward
					// grid.
					FriendCircleReward reward = new FriendCircleReward();
					reward.setUser_id(BUtils.getLocalUser().getId());
					reward.setName(BUtils.getLocalUser().getName());
					rewardAdapter.addItem(reward);
					
					llReward.setVisibility(View.VISIBLE);
					updateInteraction();
					pwOperation.dismiss();
				}
			}
		} else {
			Exception e = event.getFailException();
			// Only HTTP failures show their message; other failures stay silent.
			if (e != null && e instanceof XHttpException) {
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	/**
	 * Fills the header and each optional section from record, making a section visible only when
	 * the record has data for it, then recomputes the dividers.
	 */
	private void reloadView() {
		ivIcon.setVisibility(View.VISIBLE);
		XApplication.setBitmap(ivIcon, record.getPic(), R.drawable.ab_head_newfriend);
		tvNickname.setVisibility(View.VISIBLE);
		tvNickname.setText(record.getName());
		tvContent.setVisibility(View.VISIBLE);
		tvContent.setText(BFMExpressionCoding.getInstance()
	    		.spanMessage(new SpannableStringBuilder(record.getContent())));
		tvTime.setVisibility(View.VISIBLE);
		tvTime.setText(FCUtils.getTimeShow(record.getTime(), false));
		if (!TextUtils.isEmpty(record.getCity())) {
			tvCity.setVisibility(View.VISIBLE);
			tvCity.setText(record.getCity());
		}
		ivOperation.setVisibility(View.VISIBLE);
		
		List<FriendCirclePhoto> pics = record.getPhotos();
		// A null type or "1" is treated as a plain mood; any other type shows the share card
		// instead of the photo grid.
		boolean isShare = record.getType() != null && !record.getType().equals("1");
		if(isShare){
			mLayoutShare.setVisibility(View.VISIBLE);
			if(record.getData() != null){
				mTvShare.setText(record.getData().getText());
			}
			
			// The share card uses the first photo's thumbnail, or hides its image when there are
			// no photos.
			if(pics != null && pics.size() > 0){
				mIvShare.setVisibility(View.VISIBLE);
				String uri = pics.get(0).getThumb_pic();
				XApplication.setBitmap(mIvShare, uri, R.drawable.ic_launcher);
			}else{
				mIvShare.setVisibility(View.GONE);
			}
		}else if(pics != null && pics.size() > 0) {
			gvPics.setVisibility(View.VISIBLE);
			photoAdapter.addAll(pics);
		}
		if (!TextUtils.isEmpty(record.getRemind())) {
			tvReferTo.setVisibility(View.VISIBLE);
			tvReferTo.setText(getString(R.string.friendcircle_refer_to, record.getRemind()));
		}
		// Only the author gets the delete link.
		if (IMKernel.isLocalUser(record.getUser_id())) {
			tvDelete.setVisibility(View.VISIBLE);
		}
		
		List<FriendCirclePraise> praises = record.getPraises();
		if (praises != null && praises.size() > 0) {
			llPraise.setVisibility(View.VISIBLE);
			praiseAdapter.addAll(praises);
		}
		List<FriendCircleReward> rewards = record.getRewards();
		if(rewards != null && rewards.size() > 0){
			llReward.setVisibility(View.VISIBLE);
			rewardAdapter.addAll(rewards);
		}
		List<FriendCircleComment> comments = record.getComments();
		if (comments != null && comments.size() > 0) {
			llComment.setVisibility(View.VISIBLE);
			commentAdapter.addAll(record.getComments());
		}
		
		updatePraiseButton();
		updateInteraction();
		input.showInputPanel();
	}
	
	/**
	 * Reads the praised flag from the record and sets the popup's icon and label to match.
	 */
	private void updatePraiseButton() {
		if (record.isIs_praise()) {
			ivPraise.setImageResource(R.drawable.xunmi_icon_zan_red);
			tvPraise.setText(R.string.friendcircle_item_praised);
		} else {
			ivPraise.setImageResource(R.drawable.xunmi_icon_zan_white);
			tvPraise.setText(R.string.friendcircle_item_praise);
		}
	}
	
	/**
	 * Derives the container and divider visibility from the three sections. Example: only rewards
	 * visible gives llShowAll visible and both dividers gone; praise plus rewards shows
	 * vDividerReward but not vDivider.
	 */
	private void updateInteraction() {
		if (llComment.getVisibility() == View.VISIBLE
				|| llPraise.getVisibility() == View.VISIBLE
				|| llReward.getVisibility() == View.VISIBLE) {
			llShowAll.setVisibility(View.VISIBLE);
		} else {
			llShowAll.setVisibility(View.GONE);
		}
		
		if (llComment.getVisibility() == View.VISIBLE
				&& llPraise.getVisibility() == View.VISIBLE) {
			vDivider.setVisibility(View.VISIBLE);
		} else {
			vDivider.setVisibility(View.GONE);
		}
		
		if((llPraise.getVisibility() == View.VISIBLE 
				|| llComment.getVisibility() == View.VISIBLE)
			&& llReward.getVisibility() == View.VISIBLE){
			vDividerReward.setVisibility(View.VISIBLE);
		}else{
			vDividerReward.setVisibility(View.GONE);
		}
	}
	
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the keyboard is up, a touch outside the input only clears its focus and is
		// consumed, so it does not also reach the view underneath.
		if (isInputActivate() && !isTouchInView(input, ev)) {
			input.clearFocus();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isInputActivate() {
		return isKeyboardShown;
	}
	
	/**
	 * The visible rectangle gives the size, and offsetTo moves it to screen coordinates, so it can
	 * be compared with the raw screen position of the touch.
	 */
	private boolean isTouchInView(View v, MotionEvent ev) {
		Rect r = new Rect();
		int[] location = new int[2];		
		v.getGlobalVisibleRect(r);
		v.getLocationOnScreen(location);
		r.offsetTo(location[0], location[1]);
		
		final int x = (int) ev.getRawX();
		final int y = (int) ev.getRawY();
		return r.contains(x, y);
	}
	
	@Override
	public void onSendClick(String text) {
		// Reads the input box directly and trims it, so whitespace-only text sends nothing.
		String content = input.getText().trim();
		if (!TextUtils.isEmpty(content)) {
			if(mIsCommentRecord){
				// An empty second parameter marks a top-level comment; onEventRunEnd reads these
				// same three positions back.
				pushEvent(BFMEventCode.HTTP_FC_Comment, share_id, "", content);
			}else{
				pushEvent(BFMEventCode.HTTP_FC_Comment, share_id, mCurComment.getId(), content);
			}
			input.clear();
			// After sending, the input goes back to targeting the mood itself.
			mIsCommentRecord = true;
			input.showInputPanel();
			input.setEditHint(R.string.friendcircle_say_something);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == gvPics) {
			// Passes the tapped index and the whole record so the viewer can open on that photo.
			SystemUtils.launchActivity(this, LookPicActivity.class, 
					LookPicActivity.getBundle(position, this.record));
		} else if (parent == gvPraise) {
			FriendCirclePraise praise = (FriendCirclePraise) praiseAdapter.getItem(position);
			SystemUtils.launchActivity(this, HomepageActivity.class, HomepageActivity.getBundle(praise.getUser_id()));
		}else if (parent == gvReward){
			FriendCircleReward reward = (FriendCircleReward) rewardAdapter.getItem(position);
			SystemUtils.launchActivity(this, HomepageActivity.class, HomepageActivity.getBundle(reward.getUser_id()));
		}
	}

	/**
	 * Builds the extras that getParamsForActivity reads; callers must pass a non-empty share id.
	 */
	public static Bundle getBundle(String share_id) {
		Bundle b = new Bundle();
		b.putString(KEY_ShareId, share_id);
		return b;
	}
	
	/**
	 * Renders the mood's photos as square cells sized to fit three per row.
	 */
	private class PhotoAdapter extends SetBaseAdapter<FriendCirclePhoto> {
		
		private int imgSize;
		
		public PhotoAdapter() {
			// Width left for the grid is the screen width minus 67 dp of margins.
			int parentWidth = XApplication.getScreenWidth()
					- SystemUtils.dipToPixel(getApplication(), 67);
			int picNum = 3;
			int spacing = 3;
			imgSize = FCUtils.calculateImageViewSize(parentWidth, picNum, spacing);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are created once with the fixed square size and reused afterwards; only the
			// image is reset for each position.
			if (convertView == null) {
				ImageView imageView = new ImageView(MoodDetailActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(imgSize, imgSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView = imageView;
			}
			
			FriendCirclePhoto photo = (FriendCirclePhoto) getItem(position);
			XApplication.setBitmap((ImageView) convertView, photo.getPic(), R.drawable.chat_img_norm);
			return convertView;
		}
	}

	/**
	 * One row per comment, using a ViewHolder stored in the view's tag so recycled rows are
	 * rebound instead of re-inflated.
	 */
	private class CommentAdapter extends SetBaseAdapter<FriendCircleComment> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_md_comment, parent, false);
				convertView.setTag( new ViewHolder((ViewGroup) convertView));
			}
			((ViewHolder)convertView.getTag()).updateItem((FriendCircleComment) getItem(position) , position);
			return convertView;
		}
		
		/**
		 * Holds the row's injected views and the comment currently bound, which its click handler
		 * uses.
		 */
		private class ViewHolder implements View.OnClickListener{
			
			@ViewInject(id = R.id.ivIcon)
			ImageView ivIcon;
			@ViewInject(id = R.id.tvNickname)
			TextView tvNickname;
			@ViewInject(id = R.id.tvReply)
			TextView tvReply;
			@ViewInject(id = R.id.tvReplyname)
			TextView tvReplyname;
			@ViewInject(id = R.id.tvTime)
			TextView tvTime;
			@ViewInject(id = R.id.tvContent)
			TextView tvContent;
			@ViewInject(id = R.id.line)
			View line;
			private FriendCircleComment comment;
			
			public ViewHolder(ViewGroup root) {
				FinalActivity.initInjectedView(this, root);
				ivIcon.setOnClickListener(this);
				tvContent.setOnClickListener(this);
			}
			
			/**
			 * Rebinds the row: avatar and name come from the user's card, not from the comment's
			 * own name field.
			 */
			public void updateItem(FriendCircleComment comment ,int position) {
				this.comment = comment;
				//reset old data
				resetViews();
				//re-fill new data
				VCardProvider.getInstance().setAvatar(ivIcon, comment.getUser_id());
				VCardProvider.getInstance().setName(tvNickname, comment.getUser_id());
				// The separator line is hidden above the first row only.
				if(position != 0){
					line.setVisibility(View.VISIBLE);
				}else{
					line.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(comment.getReply_user_id())) {
					tvReply.setVisibility(View.VISIBLE);
					tvReplyname.setVisibility(View.VISIBLE);
					VCardProvider.getInstance().setName(tvReplyname, comment.getReply_user_id());
				}
				tvTime.setText(FCUtils.getMoodTimeShow(comment.getTime()));
				tvContent.setText(BFMExpressionCoding.getInstance()
					    .spanMessage(new SpannableStringBuilder(comment.getContent())));
			}
			
			/**
			 * Recycled rows may still show the reply label from an earlier comment, so it is
			 * hidden before each bind and shown again only for replies.
			 */
			private void resetViews() {
				tvReply.setVisibility(View.GONE);
				tvReplyname.setVisibility(View.GONE);
			}

			@Override
			public void onClick(View v) {
				if (v == tvContent) {
					// Tapping one's own comment opens the comment dialog; tapping someone else's
					// switches the input to reply to it, saving the old draft and restoring this
					// comment's draft.
					if(comment.getUser_id().equals(IMKernel.getLocalUser())){
						//显示对话框
						FCUtils.getInstance().showDialogForComment(MoodDetailActivity.this, record, comment);
					}else{
						saveNotSent();
						mIsCommentRecord = false;
						mCurComment = comment;
						restoreNotSent();
						input.showInput();
						input.setEditHint(getString(R.string.friendcircle_reply_sb, comment.getName()));
					}
				}else if(v == ivIcon){
					SystemUtils.launchActivity(MoodDetailActivity.this, HomepageActivity.class, 
							HomepageActivity.getBundle(comment.getUser_id()));
				}
			}
		}
	}
}
