/*
 * Shows a paged, pull-to-refresh feed of friend-circle posts under a header for the current user,
 * and lets the user publish, praise, reward, comment on, copy, report and delete posts. Requests
 * go out through pushEvent with an event code. Replies come back through onRefreshEventEnd,
 * onBottomLoadEventEnd or onEventRunEnd, which patch the adapter's records in place and call
 * notifyDataSetChanged instead of reloading the feed. One input bar serves every row: a row's
 * ViewHolder sets mIsCommentRecord, mCurRecord and mCurComment before opening it, and onSendClick
 * reads those fields to build the comment request. Picture choosing runs through onClick, the
 * title menu, onPictureChoosed and onActivityResult, and choosePicMode decides whether a picked
 * image becomes the cover or a new post.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.BFMExpressionCoding;
import com.garbenor.bfm.ui.friendcircle.Constant;
import com.garbenor.bfm.ui.friendcircle.ExLinkedMovementMethod;
import com.garbenor.bfm.ui.friendcircle.FCNicknameClickableSpan;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.adapter.AlbumAdapter;
import com.garbenor.bfm.ui.friendcircle.model.FCPublishInfo;
import com.garbenor.bfm.ui.friendcircle.model.FCShareData;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleComment;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleHost;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePhoto;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePraise;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleRecord;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleReward;
import com.garbenor.bfm.ui.friendcircle.seek.topic.TopicChoosePictureActivity;
import com.garbenor.bfm.ui.friendcircle.view.FCRewardDialog;
import com.garbenor.bfm.ui.friendcircle.view.FriendCircleInputView;
import com.garbenor.bfm.ui.friendcircle.view.PhotoGridView;
import com.garbenor.bfm.ui.rank.AdvertisementClickPlugin;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "NewApi" })
public class FriendCircleActivity extends PullToRefreshActivity implements View.OnClickListener,
		FriendCircleInputView.OnSendButtonClickListener {
	
	// Set only by a successful refresh reply and null until then. Its id and name are copied into
	// each praise, reward, comment and post that this screen adds locally after a successful
	// request.
	private FriendCircleHost host;
	private TextView hostName;
	private ImageView hostIcon;
	private ImageView cover;

	// Unread banner in the list header; setUnread and the unread-count event switch it between
	// VISIBLE and GONE.
	private View layoutUnread;
	private TextView unreadText;
	private ImageView unreadIcon;

	// One input bar shared by every row; mCurRecord, mCurComment and mIsCommentRecord hold which
	// post or comment it answers.
	private FriendCircleInputView input;

	private FriendCircleAdapter adapter;
	
	private Dialog editDialog;
	// Paging cursor sent with each feed request. It is reset to "0" on pull-down and replaced by
	// the reply's "offset" value after every successful page. Both values are strings because they
	// go straight into the event parameters.
	private String offest = "0";
	private String SizePerPage = "20";
	
	// Target of the shared input bar. When mIsCommentRecord is true the text goes to mCurRecord as
	// a direct comment. When it is false the text answers mCurComment inside mCurRecord, so both
	// fields must be set before the input opens.
	private FriendCircleRecord mCurRecord;
	private FriendCircleComment mCurComment;
	private boolean mIsCommentRecord;
	
	// Picked-image modes stored in choosePicMode. A mode is set just before a picker opens and is
	// read in onPictureChoosed to route the chosen file.
	private final int MODE_CHOOSE_COVER=1; // 封面
	private final int MODE_CHOOSE_PUBLISH=2;//发朋友圈
	private int choosePicMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addImageButtonInTitleRight(R.drawable.circle_edit);
		initInput();
		initEventListener();
		clipbord = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		
		// The header holds the cover, avatar, name and unread banner, so these views must exist
		// before updateHeader or setUnread touches them.
		mPullToRefreshPlugin.getListView().addHeaderView(createListViewHeader());

		registerPlugin(new AdvertisementClickPlugin());
		
		// The first page goes through the refresh path with offset "0", so its reply lands in
		// onRefreshEventEnd and replaces the list.
		pushEventRefresh(BFMEventCode.HTTP_GetFriendCircle, offest, SizePerPage);
		
		// Binds the profile-update event to the "/user/updata" runner and listens for it. The
		// cover-upload chain in onEventRunEnd pushes this event, and its reply is handled there.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ChangePersonalInfo,
				new SimpleRunner("/user/updata"));
		addAndManageEventListener(BFMEventCode.HTTP_ChangePersonalInfo);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.friendcircle;
		ba.mActivityLayoutId = R.layout.activity_friendcircle;
	}

	// Inflated without a parent because it becomes a list header. Its cover, avatar and banner
	// clicks all go to this activity's onClick.
	private View createListViewHeader() {
		View v = getLayoutInflater().inflate(R.layout.headerview_friendcircle, null);
		cover = (ImageView) v.findViewById(R.id.ivCover);
		hostIcon = (ImageView) v.findViewById(R.id.ivHostAvatar);
		hostName = (TextView) v.findViewById(R.id.tvHostName);
		layoutUnread = v.findViewById(R.id.layoutUnreadMsg);
		unreadIcon = (ImageView) v.findViewById(R.id.ivUnreadMsgIcon);
		unreadText = (TextView) v.findViewById(R.id.tvUnreadMsgCount);
		cover.setOnClickListener(this);
		hostIcon.setOnClickListener(this);
		layoutUnread.setOnClickListener(this);
		return v;
	}
	
	private void initInput() {
		input = (FriendCircleInputView) findViewById(R.id.layoutInput);
		input.setOnSendButtonClickListener(this);
	}
	
	// Subscribes to the results that onEventRunEnd handles. LOCAL_FriendCircleResetNotice is also
	// pushed by this screen itself when the banner is tapped.
	private void initEventListener() {
		addAndManageEventListener(BFMEventCode.HTTP_FC_PublishMood);
		addAndManageEventListener(BFMEventCode.HTTP_FC_DeleteMood);
		addAndManageEventListener(BFMEventCode.HTTP_FC_PraiseMood);
		addAndManageEventListener(BFMEventCode.HTTP_FC_Comment);
		addAndManageEventListener(BFMEventCode.HTTP_FC_DeleteComment);
		addAndManageEventListener(BFMEventCode.NOTIFY_FriendCircleUnreadMessageChanged);
		addAndManageEventListener(BFMEventCode.LOCAL_FriendCircleNewNotice);
		addAndManageEventListener(BFMEventCode.LOCAL_FriendCircleResetNotice);
		addAndManageEventListener(BFMEventCode.HTTP_FC_Reward);
	}

	@Override
	public void onClick(View v) {
		// The avatar opens the current user's homepage. The banner resets the stored count,
		// redraws itself from the re-read count and broadcasts the reset before opening the
		// message list. The cover sets MODE_CHOOSE_COVER before the picker so the result is
		// uploaded as the cover.
		if (v == hostIcon) {
			SystemUtils.launchActivity(this, HomepageActivity.class, HomepageActivity.getBundle(host.getId()));
		} else if (v == layoutUnread) {
			FCUtils.resetFriendCircleUnreadNotice();
			setUnread(FCUtils.getFriendCircleUnreadNotice());
			pushEvent(BFMEventCode.LOCAL_FriendCircleResetNotice);
			SystemUtils.launchActivity(this, MessageListActivity.class);
		} else if (v == cover) {
			choosePicMode=MODE_CHOOSE_COVER;
			FCUtils.getInstance().choosePhoto(this);
		}
	}
	
	// Menu ids 0 to 3 equal the item positions, and which is the clicked position. 2 opens
	// text-only publishing, 0 opens the camera, 1 opens the multi-photo picker, and 3 (cancel)
	// matches no branch.
	private Dialog createTitleRightDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		MenuItemAdapter adapter=new MenuItemAdapter(this);
		adapter.addItem(new MenuItemAdapter.MenuItem(0, R.string.friendcircle_take_photo));
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.friendcircle_from_album));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.friendcircle_publish_text));
		adapter.addItem(new MenuItemAdapter.MenuItem(3, R.string.cancel));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==2){
					SystemUtils.launchActivity(FriendCircleActivity.this, PublishMoodActivity.class);
				}else if(which==0){
					// MODE_CHOOSE_PUBLISH makes the captured file reach onPictureChoosed and open
					// the publish screen with it.
					choosePicMode=MODE_CHOOSE_PUBLISH;
					launchCameraPhoto(false);
				}else if(which==1){
					// Opens the album picker for up to 9 pictures with an empty preselected list.
					// Its result comes back in onActivityResult under
					// RequestCode_LaunchChooseMutilePhoto, not through onPictureChoosed, so
					// choosePicMode is left unchanged here.
					Bundle mBundle = new Bundle();
				    mBundle.putInt("maxchoosecount", 9);
					  mBundle.putStringArrayList("piaturePathList",
							new ArrayList<String>());
					  SystemUtils.launchActivityForResult(
								FriendCircleActivity.this,
								TopicChoosePictureActivity.class,mBundle,
								Constant.RequestCode_LaunchChooseMutilePhoto);
					
				}
			}
		});
		return builder.create();
	}
	
	@Override
	protected void onPictureChoosed(final String filePath, final String displayName) {
		super.onPictureChoosed(filePath, displayName);
		if(MODE_CHOOSE_COVER==choosePicMode){
			pushEvent(BFMEventCode.HTTP_PostFile, "1" , filePath, null, null , false);
		}else if(MODE_CHOOSE_PUBLISH==choosePicMode){
			SystemUtils.launchActivity(this, PublishMoodActivity.class, PublishMoodActivity.getBundle(filePath));
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The multi-photo picker returns its list of paths under "piaturePathList", and the whole
		// list opens the publish screen.
		if (resultCode == RESULT_OK && Constant.RequestCode_LaunchChooseMutilePhoto == requestCode) {
			Class<PublishMoodActivity> c = PublishMoodActivity.class;
			ArrayList<String> paArrayList = data
			.getStringArrayListExtra("piaturePathList");
			SystemUtils.launchActivity(this,c,PublishMoodActivity.getBundle(paArrayList));
		}
		// Single-photo picker result: the first element's id is used as the file path and passed
		// to onPictureChoosed, so the current choosePicMode decides what happens to it.
		if (resultCode==RESULT_OK&&requestCode==Constant.RequestCode_LaunchChooseMyPhoto&&data!=null) {
			ArrayList<?> list=(ArrayList<?>)data.getSerializableExtra("pics");
			onPictureChoosed(((NameObject)list.get(0)).getId(), null);
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		adapter = new FriendCircleAdapter();
		return adapter;
	}

	@Override
	public void onPullDownToRefresh() {
		offest = "0";
		pushEventRefresh(BFMEventCode.HTTP_GetFriendCircle, offest, SizePerPage);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		pushEventLoad(BFMEventCode.HTTP_GetFriendCircle, offest, SizePerPage);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.isSuccess()) {
			host = event.findReturnParam(FriendCircleHost.class);
			updateHeader();
			adapter.replaceAll(event.findReturnParam(List.class));
			JSONObject object = event.findReturnParam(JSONObject.class);
			try {                                                                              
				offest = object.getString("offset");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onBottomLoadEventEnd(Event event) {
		// Same cursor handling as a refresh, but the page is appended and the host and header are
		// not touched.
		super.onBottomLoadEventEnd(event);
		if (event.isSuccess()) {
			adapter.addAll(event.findReturnParam(List.class));
			JSONObject object = event.findReturnParam(JSONObject.class);
			try {                                                                              
				offest = object.getString("offset");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Runs only after a host has arrived. An empty cover shows the bundled image; otherwise the
	// URL loads with i_top_bg as placeholder. The header views are then made visible.
	private void updateHeader() {
		if (host != null) {
			if(TextUtils.isEmpty(host.getCover())){
				cover.setImageResource(R.drawable.circle_png);
			}else{
				XApplication.setBitmap(cover, host.getCover(),R.drawable.i_top_bg);	
			}
			
			XApplication.setBitmap(hostIcon, host.getPicUrl(), R.drawable.default_avatar);
			setUnread(FCUtils.getFriendCircleUnreadNotice());
			hostName.setText(host.getName());             
			cover.setVisibility(View.VISIBLE);
			hostIcon.setVisibility(View.VISIBLE);
			hostName.setVisibility(View.VISIBLE);
		}
	}
	
	// The banner icon falls back to the host's Upic, or to the default avatar before the host loads.
	public void setUnread(int unreadNum) {
		setUnread(unreadNum, host != null ? host.getUpic() : null);
	}
	
	// A positive count shows the banner with the given avatar (default avatar as placeholder) and
	// the formatted count, e.g. 3 gives friendcircle_unread filled with 3. Zero or a negative
	// count hides it.
	public void setUnread(int unreadNum, String picUrl) {
		if (unreadNum > 0) {
			XApplication.setBitmap(unreadIcon, picUrl, R.drawable.default_avatar);
			unreadText.setText(getString(R.string.friendcircle_unread, unreadNum));            
			layoutUnread.setVisibility(View.VISIBLE);
		} else {
			layoutUnread.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		if(editDialog == null){
			editDialog = createTitleRightDialog();
		}
		editDialog.show();
	}
	
	// Fetched in onCreate and used by the copy action of the content popup.
	private ClipboardManager clipbord;
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if (event.getEventCode() == BFMEventCode.LOCAL_FriendCircleNewNotice
			|| event.getEventCode() == BFMEventCode.LOCAL_FriendCircleResetNotice) {
			// A notice may carry an avatar URL at index 0. When it is null, the one-argument
			// setUnread falls back to the host's picture.
			String avatarUrl = (String) event.getParamAtIndex(0);
			if (avatarUrl == null) {
				setUnread(FCUtils.getFriendCircleUnreadNotice());
			} else {
				setUnread(FCUtils.getFriendCircleUnreadNotice(), avatarUrl);
			}
		} else if (!event.isSuccess()) {
			Exception e = event.getFailException();
			if (e != null && e instanceof XHttpException) {
				mToastManager.show(event.getFailMessage());
			}
		} else {
			if (eventCode == BFMEventCode.HTTP_FC_PraiseMood) {
				// Praise toggle: status "1" puts the current user at the front of the record's
				// praises and "2" removes them. Any other value leaves the list as is but still
				// refreshes the rows. A record missing from this list is ignored.
				FriendCircleRecord record = adapter.getItemById((String) event.getParamAtIndex(0));
				if (record != null) {
					FriendCirclePraise praise = new FriendCirclePraise();
					praise.setUser_id(host.getId());
					praise.setName(host.getName());
					String status = (String) event.getReturnParamAtIndex(0);
					if ("1".equals(status)) {
						record.addPraiseAtFirst(praise);
					} else if ("2".equals(status)) {
						record.deletePraise(praise);
					}
					adapter.notifyDataSetChanged();
				}
			} else if (eventCode == BFMEventCode.HTTP_FC_Reward) {
				// A reward is always added at the front, with no toggle, and only when the record
				// is in the loaded list.
				FriendCircleRecord record = adapter.getItemById((String) event.getParamAtIndex(0));
				if (record != null) {
					FriendCircleReward reward = new FriendCircleReward();
					reward.setUser_id(host.getId());
					reward.setName(host.getName());
					record.addRewardAtFirst(reward);
					adapter.notifyDataSetChanged();
				}
			} else if (eventCode == BFMEventCode.HTTP_FC_PublishMood) {
				// The new post is built locally from the request's FCPublishInfo and the returned
				// id, then inserted at the top without reloading. Time 0 is passed to
				// FCUtils.getTimeShow for display. Share data and type are copied only when the
				// type is set and not "1", which matches the share-card test in setValueForItem.
				FriendCircleRecord record = new FriendCircleRecord((String) event.getReturnParamAtIndex(0));
				FCPublishInfo publishInfo = (FCPublishInfo) event.getParamAtIndex(0);
				record.setUser_id(host.getId());
				record.setName(host.getName());
				record.setPic(host.getPicUrl());
				record.setContent(publishInfo.content);
				record.setPhotos(publishInfo.photos);
				record.setRemind(FCUtils.getInstance().contactsToString(publishInfo.contacts));
				record.setCity(publishInfo.city);
				record.setTime(0);
				if (publishInfo.type != null && !publishInfo.type.equals("1")) {
					record.setData(publishInfo.data);
					record.setType(publishInfo.type);
				}
				adapter.addItem(0, record);
			} else if (eventCode == BFMEventCode.HTTP_FC_DeleteMood) {
				// Removes the row whose id was sent with the delete request.
				String share_id = (String) event.getParamAtIndex(0);
				adapter.removeItemById(share_id);
			} else if (eventCode == BFMEventCode.HTTP_FC_Comment) {
				// Params match onSendClick: 0 record id, 1 replied comment id ("" for a direct
				// comment), 2 text. A comment made elsewhere (MoodDetail) on a record that is not
				// in this list is dropped, as for praise.
				FriendCircleRecord record = adapter.getItemById((String) event.getParamAtIndex(0));
				if (record == null) {
					return;
				}
				// Returned value 0 is the new comment's id. The content shown is the text that was
				// sent. For a reply, the target's user is taken from the record's own comment
				// list; if that comment is not found, the comment is added without a reply target.
				FriendCircleComment comment = new FriendCircleComment((String) event.getReturnParamAtIndex(0));
				comment.setUser_id(host.getId());
				comment.setName(host.getName());
				comment.setContent((String) event.getParamAtIndex(2));
				comment.setTime(0);
				String comm_id = (String) event.getParamAtIndex(1);
				if (!TextUtils.isEmpty(comm_id)) {
					FriendCircleComment other = record.getCommentById(comm_id);
					if (other != null) {
						comment.setReply_user_id(other.getUser_id());
						comment.setReply_user_name(other.getName());
					}
				}
				record.addComment(comment);
				adapter.notifyDataSetChanged();
			} else if (eventCode == BFMEventCode.HTTP_FC_DeleteComment) {
				// Params are the record id and the deleted comment's id, as pushed by the comment
				// dialog path.
				FriendCircleRecord record = adapter.getItemById((String) event.getParamAtIndex(0));
				if (record != null) {
					record.deleteComment((String) event.getParamAtIndex(1));
					adapter.notifyDataSetChanged();
				}
			} else if (eventCode == BFMEventCode.HTTP_PostFile) {
				// Second step of the cover chain: the uploaded file's returned value is sent as
				// "cover" in a profile update.
				String pic = (String) event.getReturnParamAtIndex(0);
				HashMap<String, String> mHttpValues = new HashMap<String,String>();
				mHttpValues.put("cover", pic);
				pushEvent(BFMEventCode.HTTP_ChangePersonalInfo, mHttpValues);
			}else if (eventCode == BFMEventCode.HTTP_ChangePersonalInfo) {
				// Third step: the reply's "cover" value is shown on the header. If the key is
				// missing, coverUrl stays null and the current image is kept.
				JSONObject jo =event.findReturnParam(JSONObject.class);
				String coverUrl=null;
				try {
					coverUrl=jo.getString("cover");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(coverUrl)){
					XApplication.setBitmap(cover,coverUrl,R.drawable.i_top_bg);
				}
			}else if (event.getEventCode() == BFMEventCode.NOTIFY_FriendCircleUnreadMessageChanged) {
				// Uses friendcircle_unread_msg and leaves the banner avatar unchanged, unlike
				// setUnread, which also reloads the icon.
				int num = (Integer) event.getParamAtIndex(0);
				if (num > 0) {
					layoutUnread.setVisibility(View.VISIBLE);
					unreadText.setText(String.format(getResources().getString(R.string.friendcircle_unread_msg), num));
				} else {
					layoutUnread.setVisibility(View.GONE);
				}
			}
		}
	}
	
	// Stores the input's current text on whichever target is active. It must run before
	// mIsCommentRecord and the target fields change; run afterwards, the old draft would be saved
	// onto the new target.
	private void saveNotSent() {
		if (mIsCommentRecord) {
			if (mCurRecord != null) {
				mCurRecord.setNotSent(input.getEditableText());
			}
		} else {
			if (mCurComment != null) {
				mCurComment.setNotSent(input.getEditableText());
			}
		}
	}
	
	// Loads the draft of the new target into the input. It must run after the target fields are
	// set.
	private void restoreNotSent() {
		if (mIsCommentRecord) {
			if (mCurRecord != null) {
				input.setEditableText(mCurRecord.getNotSent());
			}
		} else {
			if (mCurComment != null) {
				input.setEditableText(mCurComment.getNotSent());
			}
		}
	}

	@Override
	public void onSendClick(String text) {
		String content = input.getText().trim();
		if (!TextUtils.isEmpty(content)) {
			if (mIsCommentRecord) {
				pushEvent(BFMEventCode.HTTP_FC_Comment, mCurRecord.getId(), "", content);
			} else {
				pushEvent(BFMEventCode.HTTP_FC_Comment, mCurRecord.getId(), mCurComment.getId(), content);
			}
			
			// Cleared only after the request is pushed, so the sent text is already captured in
			// content.
			input.clear();
			input.closeInput();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (input.isVisible() && !FCUtils.getInstance().isTouchInView(input, ev)) {
			input.closeInput();
			ret = true;
		} else {
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	// List adapter whose rows keep a ViewHolder in their tag so recycled views are filled again
	// instead of inflated again.
	private class FriendCircleAdapter extends SetBaseAdapter<FriendCircleRecord> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder is created only for a new row view; a reused view keeps its holder and
			// is rebound with setValueForItem.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_friendcircle, parent, false);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.setValueForItem((FriendCircleRecord) getItem(position), position);
			return convertView;
		}
		
		/**
		 * One holder per row view handles all of that row's clicks and owns its three popups. Its
		 * record field changes whenever the row is rebound, so every handler acts on the post
		 * currently shown in the row.
		 */
		private class ViewHolder implements View.OnClickListener, View.OnLongClickListener,
				AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
			
			@ViewInject(id=R.id.ivAvatar)
			ImageView ivAvatar;
			@ViewInject(id=R.id.tvNickname)
			TextView tvNickname;
			@ViewInject(id=R.id.tvTime)
			TextView tvTime;
			@ViewInject(id=R.id.tvCity)
			TextView tvCity;
			@ViewInject(id=R.id.ivOperation)
			ImageView ivOperation;
			@ViewInject(id=R.id.tvContent)
			TextView tvContent;
			@ViewInject(id=R.id.tvFullText)
			TextView tvFullText;
			@ViewInject(id=R.id.gvPhotos)
			PhotoGridView gvPhotos;
			@ViewInject(id=R.id.tvReferTo)
			TextView tvReferTo;
			
			@ViewInject(id=R.id.llInteraction)
			LinearLayout llInteraction;
			@ViewInject(id=R.id.llPraises)
			LinearLayout llPraises;
			@ViewInject(id=R.id.tvPraises)
			TextView tvPraises;
			@ViewInject(id=R.id.llComments)
			LinearLayout llComments;
			@ViewInject(id=R.id.tvDelete)
			TextView tvDelete;
			//分享
			@ViewInject(id=R.id.layout_share)
			LinearLayout layoutShare;
			@ViewInject(id=R.id.iv_share)
			ImageView ivShare;
			@ViewInject(id=R.id.tv_share)
			TextView tvShare;
			
			//赏
			@ViewInject(id=R.id.llReward)
			LinearLayout llReward;
			@ViewInject(id=R.id.tvReward)
			TextView tvReward;
			
			//分割线
			@ViewInject(id=R.id.vDivider1)
			View vDivider1;
			@ViewInject(id=R.id.vDivider2)
			View vDivider2;
			@ViewInject(id=R.id.vDividerReward)
			View vDividerReward;
			
			/**
			 * Each row has its own photo adapter, filled with the record's photos on bind.
			 */
			private AlbumAdapter albumAdapter;
			
			private FriendCircleRecord record;
			
			/**
			 * The praise, comment and reward popup. Its praise icon and label are kept in fields
			 * so each bind can show the current record's praise state.
			 */
			private PopupWindow pwOperationPanel;
			private View butPraise;
			private ImageView ivPraise;
			private TextView tvPraise;
			private View butComment;
			private View butReward;

			private PopupWindow pwContentOperation;
			/**
			 * Assigned again in createContentOperation to the views inside the copy and report
			 * popup; those are the views whose clicks reach onClick.
			 */
			@ViewInject(id=R.id.tvCopy)
			TextView tvCopy;
			@ViewInject(id=R.id.tvComplain)
			TextView tvComplain;
			
			private PopupWindow pwPicOperation;
			private TextView tvPicComplain;
			
			@ViewInject(id=R.id.vDivider)
			View vDivider;
			
			@SuppressLint("ClickableViewAccessibility")
			private ViewHolder(View root) {
				// Views are injected first because every line below uses them. LinkMovementMethod
				// makes the nickname spans in the praise and reward lines clickable. The popups
				// are built once per holder and reused for every record it shows.
				FinalActivity.initInjectedView(this, root);
				tvPraises.setMovementMethod(LinkMovementMethod.getInstance());
				tvReward.setMovementMethod(LinkMovementMethod.getInstance());
				vDivider = root.findViewById(R.id.vDivider);
				albumAdapter = new AlbumAdapter(FriendCircleActivity.this);
				gvPhotos.setAdapter(albumAdapter);				
				pwOperationPanel = createOperationPanel();
				pwContentOperation = createContentOperation();
				pwPicOperation = createPicOperation();
				ivAvatar.setOnClickListener(this);
				tvNickname.setOnClickListener(this);
				tvFullText.setOnClickListener(this);
				tvDelete.setOnClickListener(this);
				ivOperation.setOnClickListener(this);
				layoutShare.setOnClickListener(this);
				tvContent.setOnLongClickListener(this);
				gvPhotos.setOnItemClickListener(this);
				gvPhotos.setOnItemLongClickListener(this);
			}
			
			@SuppressLint("ClickableViewAccessibility") 
			public void setValueForItem(FriendCircleRecord record, int position) {
				this.record = record;
				resetViews();
				
				VCardProvider.getInstance().setAvatar(ivAvatar, record.getUser_id());
				tvNickname.setText(record.getName());
               // Text that needs more than six lines gets a toggle. The expanded state is kept on
               // the record, so it survives recycling and rebinding.
               if (isContentTooLong()) {
                   tvFullText.setVisibility(View.VISIBLE);
                   if (this.record.isExpand()) {
                       tvContent.setMaxLines(Integer.MAX_VALUE);
                       tvFullText.setText(R.string.friendcircle_item_put_away);
                   } else {
                       tvContent.setMaxLines(6);
                       tvFullText.setText(R.string.friendcircle_item_full_text);
                   }
               }
               // Text goes through the expression coder before display; empty content leaves
               // tvContent hidden.
               if (!TextUtils.isEmpty(record.getContent())) {
            	   tvContent.setVisibility(View.VISIBLE);
            	   tvContent.setText(BFMExpressionCoding.getInstance().spanMessage(new SpannableStringBuilder(record.getContent())));
               }
               //设置分享
               if(!TextUtils.isEmpty(record.getType())&&!record.getType().equals("1")){
            	   layoutShare.setVisibility(View.VISIBLE);
            	   if(record.getData() != null){
            		   tvShare.setText(record.getData().getText());
            	   }
            	   if(record.getPhotos().size() > 0){
            		   ivShare.setVisibility(View.VISIBLE);
            		   XApplication.setBitmap(ivShare, record.getPhotos().get(0).getThumb_pic(), R.drawable.ic_launcher);
            	   }else{
            		   ivShare.setVisibility(View.GONE);
            	   }
               }else{
            	    List<FriendCirclePhoto> photos = record.getPhotos();
                   if (photos != null && photos.size() > 0) {
                	   gvPhotos.setVisibility(View.VISIBLE);
                       albumAdapter.replaceAll(photos);
                   }
               }
               
               if (!TextUtils.isEmpty(record.getRemind())) {
            	   tvReferTo.setVisibility(View.VISIBLE);
            	   tvReferTo.setText(getString(R.string.friendcircle_refer_to, record.getRemind()));
               }
               
               tvTime.setText(FCUtils.getTimeShow(record.getTime(), false));
               tvCity.setVisibility(View.VISIBLE);
               tvCity.setText(record.getCity());
               // The delete action appears only on posts made by the local user.
               if (IMKernel.isLocalUser(record.getUser_id())) {
            	   tvDelete.setVisibility(View.VISIBLE);
               }
               // These views live in this row's operation popup, so the popup shows whether the
               // current user has already praised this post.
               if (record.isIs_praise()) {
            	   ivPraise.setImageResource(R.drawable.xunmi_icon_zan_red);
            	   tvPraise.setText(R.string.friendcircle_item_praised);
               } else {
            	   ivPraise.setImageResource(R.drawable.xunmi_icon_zan_white);
            	   tvPraise.setText(R.string.friendcircle_item_praise);
               }
               
               // Names are joined with "、", and each name is a span that opens that user's
               // homepage. For example, A, B, C become "A、B、C", with no separator after the last
               // name.
               List<FriendCirclePraise> praises = record.getPraises();
               if (praises != null && praises.size() > 0) {
            	   llPraises.setVisibility(View.VISIBLE);
            	   if (praises != null) {
         				SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
         				for (int i = 0; i < praises.size(); i++) {
         					FriendCirclePraise praise = praises.get(i);
         					ssBuilder.append(getSpannableStringForNickName(praise.getUser_id(), praise.getName()));
         					if (i != praises.size() - 1) {
         						ssBuilder.append("、");
         					}
         				}
						tvPraises.setText(ssBuilder);
               			}
               }
               
        	   // Built the same way as the praise line, from the record's rewards.
        	   List<FriendCircleReward> rewards = record.getRewards();
               if (rewards != null && rewards.size() > 0) {
            	   llReward.setVisibility(View.VISIBLE);
            	   if (rewards != null) {
         				SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
         				for (int i = 0; i < rewards.size(); i++) {
         					FriendCircleReward reward = rewards.get(i);
         					ssBuilder.append(getSpannableStringForNickName(reward.getUser_id(), reward.getName()));
         					if (i != rewards.size() - 1) {
         						ssBuilder.append("、");
         					}
         				}
						tvReward.setText(ssBuilder);
               			}
               }
               
               List<FriendCircleComment> comments = record.getComments();
               if (comments != null && comments.size() > 0) {
            	   // Comment views are rebuilt from scratch on each bind. When there are no
            	   // comments, the old views stay inside llComments but it remains hidden from
            	   // resetViews.
            	   llComments.removeAllViews();
            	   llComments.setVisibility(View.VISIBLE);
            	   for (int i = 0; i < comments.size(); i++) {
            		   final FriendCircleComment comment = comments.get(i);
            		   // Inflated against a throwaway LinearLayout so layout params are created,
            		   // without attaching the view to it.
            		   final TextView textView = (TextView) getLayoutInflater().inflate(R.layout.friendcircle_commentview, new LinearLayout(FriendCircleActivity.this), false);
            		   textView.setMovementMethod(new ExLinkedMovementMethod());
            		   // The click listener is set on ACTION_DOWN, and the touch returns false, so
            		   // ExLinkedMovementMethod still handles the nickname spans. Tapping your own
            		   // comment opens the comment dialog. Tapping someone else's saves the old
            		   // draft, switches the target to this comment, restores its draft and opens
            		   // the input, in that order.
            		   textView.setOnTouchListener(new View.OnTouchListener() {
            			   @Override
            			   public boolean onTouch(View v, MotionEvent event) {
            				   int action = event.getActionMasked();
            				   if (action == MotionEvent.ACTION_DOWN) {
            					   textView.setOnClickListener(new View.OnClickListener() {
            							
            						@Override
            						public void onClick(View v) {
            							if (comment.getUser_id().equals(IMKernel.getLocalUser())) {
            								FCUtils.getInstance().showDialogForComment(FriendCircleActivity.this, record, comment);
            							} else {
            								input.setEditHint(getString(R.string.friendcircle_reply_sb, comment.getName()));
            								saveNotSent();
            								mIsCommentRecord = false;
            	               				mCurRecord = record;
            	               				mCurComment = comment;
            	               				restoreNotSent();
            								input.showInput();
            							}
            						}
            					});
            				   }
            				   return false;
            			   }
            		   });
            		   // Builds "name reply name: content" for a reply, or "name: content" for a
            		   // direct comment, with both names clickable.
            		   SpannableStringBuilder spanStrBuild = new SpannableStringBuilder();
            		   spanStrBuild.append(getSpannableStringForNickName(comment.getUser_id(), comment.getName()));
            		   if (!TextUtils.isEmpty(comment.getReply_user_id())) {
            			   spanStrBuild.append(getString(R.string.friendcircle_reply));
            			   spanStrBuild.append(getSpannableStringForNickName(comment.getReply_user_id(), comment.getReply_user_name()));
            			   spanStrBuild.append(": ");
            		   } else {
            			   spanStrBuild.append(": ");
            		   }
            		   
            		   SpannableStringBuilder content = BFMExpressionCoding.getInstance().spanMessage(new SpannableStringBuilder(comment.getContent()));
            		   spanStrBuild.append(content);
            		   textView.setText(spanStrBuild);
            		   llComments.addView(textView);
            	   }
               }
               
             //显示分割线
               if (llComments.getVisibility() == View.VISIBLE || llPraises.getVisibility() == View.VISIBLE || llReward.getVisibility() == View.VISIBLE) {
                   llInteraction.setVisibility(View.VISIBLE);
               }
               if (llComments.getVisibility() == View.VISIBLE && llPraises.getVisibility() == View.VISIBLE) {
                   vDivider.setVisibility(View.VISIBLE);
               }
               if ((llComments.getVisibility() == View.VISIBLE || llPraises.getVisibility() == View.VISIBLE) && llReward.getVisibility() == View.VISIBLE) {
                   vDividerReward.setVisibility(View.VISIBLE);
               }
               // The last row shows vDivider2 and all others show vDivider1, which resetViews sets
               // to INVISIBLE rather than GONE.
               if (position == getCount() - 1) {
            	   vDivider2.setVisibility(View.VISIBLE);
               } else {
            	   vDivider1.setVisibility(View.VISIBLE);
               }
			}
			
			@SuppressLint("InflateParams")
			private PopupWindow createOperationPanel() {
				View contentView = getLayoutInflater().inflate(R.layout.friendcircle_operationview, null);
				butPraise = contentView.findViewById(R.id.praise);
				ivPraise = (ImageView) contentView.findViewById(R.id.ivPraise);
				tvPraise = (TextView) contentView.findViewById(R.id.tvPraise);
				butComment = contentView.findViewById(R.id.comment);
				butReward = contentView.findViewById(R.id.reward);
				
				butReward.setOnClickListener(this);
				butPraise.setOnClickListener(this);
				butComment.setOnClickListener(this);
				FCUtils.forceMeasure(contentView);
				PopupWindow popWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), true);
				popWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
				return popWindow;
			}
			
			@SuppressLint("InflateParams")
			private PopupWindow createContentOperation() {
				View root = getLayoutInflater().inflate(R.layout.friendcircle_contentoperation, null);
				tvCopy = (TextView) root.findViewById(R.id.tvCopy);
				tvCopy.setOnClickListener(this);
				
				tvComplain = (TextView) root.findViewById(R.id.tvComplain);
				tvComplain.setOnClickListener(this);
				
				FCUtils.forceMeasure(root);
				PopupWindow popWindow = new PopupWindow(root, root.getMeasuredWidth(), root.getMeasuredHeight(), true);
				popWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
				return popWindow;
			}
			
			@SuppressLint("InflateParams")
			private PopupWindow createPicOperation() {
				View root = getLayoutInflater().inflate(R.layout.friendcircle_picoperation, null);
				tvPicComplain = (TextView) root.findViewById(R.id.tvComplain);
				tvPicComplain.setOnClickListener(this);
				FCUtils.forceMeasure(root);
				PopupWindow popWindow = new PopupWindow(root, root.getMeasuredWidth(), root.getMeasuredHeight(), true);
				popWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
				return popWindow;
			}
			
			/**
			 * Hides every optional view, so setValueForItem only needs to turn on what the current
			 * record has.
			 */
			private void resetViews() {
				tvContent.setVisibility(View.GONE);
				tvFullText.setVisibility(View.GONE);
				gvPhotos.setVisibility(View.GONE);
				tvReferTo.setVisibility(View.GONE);
				tvCity.setVisibility(View.GONE);
				tvDelete.setVisibility(View.GONE);
				llInteraction.setVisibility(View.GONE);
				llPraises.setVisibility(View.GONE);
				vDivider.setVisibility(View.GONE);
				llComments.setVisibility(View.GONE);
				vDivider1.setVisibility(View.INVISIBLE);
				vDivider2.setVisibility(View.GONE);
				layoutShare.setVisibility(View.GONE);
				llReward.setVisibility(View.GONE);
				vDividerReward.setVisibility(View.GONE);
			}
			
			/**
			 * Estimates whether the text needs more than six lines. The width is the screen width
			 * minus six insets totalling 130 dp and tvContent's horizontal padding. For example, a
			 * 1080 px screen where the insets come to 390 px and there is no padding leaves 690
			 * px; text measuring 4200 px gives about 6.09, so the toggle shows.
			 */
			private boolean isContentTooLong() {
                int viewWidth = XApplication.getScreenWidth() - SystemUtils.dipToPixel(FriendCircleActivity.this, 13) - SystemUtils.dipToPixel(FriendCircleActivity.this, 48) - SystemUtils.dipToPixel(FriendCircleActivity.this, 8) -
                		SystemUtils.dipToPixel(FriendCircleActivity.this, 16) - SystemUtils.dipToPixel(FriendCircleActivity.this, 35) - SystemUtils.dipToPixel(FriendCircleActivity.this, 10) -
                		tvContent.getPaddingLeft() - tvContent.getPaddingRight();
                float textLength  = TextUtils.isEmpty(record.getContent()) ? 0 : tvContent.getPaint().measureText(record.getContent());
                return textLength / viewWidth > 6.0f;
			}
			
			/**
			 * The whole name is one clickable span that carries the user id for
			 * FCNicknameClickableSpan.
			 */
			private SpannableString getSpannableStringForNickName(String userId, String name) {
				SpannableString spanStr = new SpannableString(name);
				spanStr.setSpan(new FCNicknameClickableSpan(FriendCircleActivity.this, userId),	0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return spanStr;
			}

			@Override
			public void onClick(View v) {
				if (v == ivOperation) {
					showAtLeft(v, SystemUtils.dipToPixel(FriendCircleActivity.this, 5));
				} else if (v == butPraise) {
					pushEvent(BFMEventCode.HTTP_FC_PraiseMood, record.getId());
					closeOperationPanel();
				} else if (v == butComment) {
					input.setEditHint(R.string.friendcircle_say_something);
					closeOperationPanel();
					saveNotSent();
					mIsCommentRecord = true;
    				mCurRecord = record;
    				restoreNotSent();
					input.showInput();
				} else if (v == butReward) {
					if (record.getUser_id().equals(IMKernel.getLocalUser())) {
						mToastManager.show(R.string.fcreward_self_warning);
					} else {
						new FCRewardDialog(FriendCircleActivity.this, record).show();
					}
					closeOperationPanel();
				} else if (v == tvFullText) {
                    // The current label decides the direction. The record's expand flag is updated
                    // too, so a later rebind keeps the same state.
                    if (getString(R.string.friendcircle_item_full_text).equals(tvFullText.getText())) {
                        record.setExpand(true);
                        tvContent.setMaxLines(Integer.MAX_VALUE);
                        tvFullText.setText(R.string.friendcircle_item_put_away);
                    } else {
                        record.setExpand(false);
                        tvContent.setMaxLines(6);
                        tvFullText.setText(R.string.friendcircle_item_full_text);
                    }                    
                } else if (v == tvDelete) {
                	// The delete request is sent only when the positive button is pressed.
                	showYesNoDialog(R.string.friendcircle_delete_yes, R.string.friendcircle_delete_no, R.string.friendcircle_delete_content, R.string.friendcircle_delete_title, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == Dialog.BUTTON_POSITIVE) {
								pushEvent(BFMEventCode.HTTP_FC_DeleteMood, record.getId());
							}
						}
					});
                } else if (v == tvCopy) {
                	// Copies the post's full text, not just the lines shown, then closes the
                	// popup.
                	clipbord.setText(record.getContent());
				    pwContentOperation.dismiss();
                } else if (v == tvComplain) {
                	FCUtils.getInstance().inform(FriendCircleActivity.this, record.getId());
                } else if (v == ivAvatar || v == tvNickname) {
                	SystemUtils.launchActivity(FriendCircleActivity.this, HomepageActivity.class, HomepageActivity.getBundle(record.getUser_id()));
                } else if (v == tvPicComplain) {
                	FCUtils.getInstance().inform(FriendCircleActivity.this, record.getId());
                } else if (v == layoutShare && record.getData() != null) {
                	FCShareData data = record.getData();
                	String imgUrl = null;
                	if (record.getPhotos().size() > 0) {
                		imgUrl = record.getPhotos().get(0).getThumb_pic();
                	}
                	FCUtils.openShareDetail(FriendCircleActivity.this, 
                	new FCShareInfo(record.getType(), data.getId(), imgUrl, data.getText(), data.getUrl()));
                }
			}
			
			@Override
			public boolean onLongClick(View v) {
				if (v == tvContent) {
					showAtTop(pwContentOperation, tvContent);
					return true;
				}
				return false;
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (parent == gvPhotos) {
					SystemUtils.launchActivity(FriendCircleActivity.this, LookPicActivity.class, LookPicActivity.getBundle(position, record));
				}
			}			

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (parent == gvPhotos) {
					showAtTop(pwPicOperation, view);
					tvPicComplain.setTag(this.record.getPhotos().get(position));
					return true;
				}
				return false;
			}

			/**
			 * 显示在View的左边
			 */
			private void showAtLeft(View anchor, int spacing) {
				int[] location = new int[2];
				anchor.getLocationInWindow(location);
				int viewX = location[0];
				int viewCenterY = location[1] + anchor.getHeight() / 2;
				int x = viewX - spacing
						- View.MeasureSpec.getSize(pwOperationPanel.getWidth());
				int y = viewCenterY
						- View.MeasureSpec.getSize(pwOperationPanel.getHeight())
						/ 2;
				pwOperationPanel.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
			}

			/**
			 * 显示在View的上面，显示中心点与anchor View的中心点相同
			 */
			private void showAtTop(PopupWindow window, View anchor) {
				int[] location = new int[2];
				anchor.getLocationInWindow(location);
				int viewCenterX = location[0] + anchor.getWidth() / 2;
				int viewY = location[1];
				int x = viewCenterX
						- View.MeasureSpec.getSize(window.getWidth()) / 2;
				int y = viewY - View.MeasureSpec.getSize(window.getHeight());
				window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
			}
			
			private void closeOperationPanel() {
				pwOperationPanel.dismiss();
			}
		}
	}
}
