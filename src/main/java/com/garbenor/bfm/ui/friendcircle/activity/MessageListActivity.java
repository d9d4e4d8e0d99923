/*
 * Lists friend-circle notifications in a pull-to-refresh list whose pages are fetched from
 * "/friend/msglist" under HTTP_FC_MsgList. Rows can be deleted one at a time through the swipe
 * wrapper's delete button, or all at once through the title button. Both paths push
 * HTTP_FC_ClearMsg with a message id or an empty string, and onEventRunEnd then removes that item
 * or empties the list. The adapter's notifyDataSetChanged hides the clear button whenever the list
 * is empty. Tapping a row that carries a share id opens MoodDetailActivity for it.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.bfm.im.BFMExpressionCoding;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleMessage;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MessageListActivity extends PullToRefreshActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addAndManageEventListener(BFMEventCode.HTTP_FC_DeleteMood);
		// The button must exist before any data arrives, because the adapter's
		// notifyDataSetChanged changes its visibility.
		titleRightBtn = addTextButtonInTitleRight(R.string.messagelist_clear);
		initListView();
		setNoResultTextId(R.string.messagelist_no_result);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_FC_MsgList,
				new SimpleGetListRunner("/friend/msglist",
						FriendCircleMessage.class));
		// This relies on onCreateAdapter having already set messageAdapter. Load results from
		// HTTP_FC_MsgList go into that inner adapter, not into the swipe wrapper.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,
				messageAdapter).setLoadEventCode(BFMEventCode.HTTP_FC_MsgList));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.messagelist;
		baseAttribute.mActivityLayoutId = R.layout.activity_messagelist;
	}

	private View titleRightBtn;
	private MessageAdapter messageAdapter;

	private void initListView() {
		mPullToRefreshPlugin.getEndlessAdapter().setNoMoreResId(
				R.string.messagelist_no_more_tips);
		mPullToRefreshPlugin.getEndlessAdapter().setTextColor(
				Color.argb(255, 125, 125, 125));
		mPullToRefreshPlugin.getListView().setOnItemClickListener(
				mMsgItemClickListener);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		messageAdapter = new MessageAdapter();
		// The wrapper adds the swipe-to-delete view and routes its clicks to onClick. The inner
		// adapter is kept separately so data changes can be made on it directly.
		SwipeAdapterWrapper mSwipeAdapter = new SwipeAdapterWrapper(messageAdapter)
				.setOnClickListener(this);
		return mSwipeAdapter;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.viewDelete) {
			// Expects the delete view's tag to hold the row's message.
			FriendCircleMessage message = (FriendCircleMessage) v.getTag();
			pushEvent(BFMEventCode.HTTP_FC_ClearMsg, message.getId());
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// an empty id clears all messages
		pushEvent(BFMEventCode.HTTP_FC_ClearMsg, "");
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if (event.isSuccess()) {
			if (eventCode == BFMEventCode.HTTP_FC_ClearMsg) {
				// Parameter 0 is the id pushed by onClick or by the title button, so an empty
				// value means everything was cleared.
				String msgId = (String) event.getParamAtIndex(0);
				if (TextUtils.isEmpty(msgId)) {
					messageAdapter.clear();
				} else {
					messageAdapter.removeItemById(msgId);
				}
				// Besides refreshing the rows, this also updates the clear button's visibility.
				messageAdapter.notifyDataSetChanged();
			}
		} else {
			Exception e = event.getFailException();
			// Only HTTP failures are shown to the user; other failures stay silent here.
			if (e != null && e instanceof XHttpException) {
				mToastManager.show(event.getFailMessage());
			}
		}
	}

	private class MessageAdapter extends SetBaseAdapter<FriendCircleMessage> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_messagelist, parent, false);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.updateItem((FriendCircleMessage) getItem(position));
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// An empty list hides the clear button (it still takes space); any item shows it
			// again.
			if (getCount() == 0) {
				titleRightBtn.setVisibility(View.INVISIBLE);
			} else {
				titleRightBtn.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}

		private class ViewHolder {

			@ViewInject(id = R.id.ivAvatar)
			ImageView ivAvatar;
			@ViewInject(id = R.id.tvNickname)
			TextView tvNickname;
			@ViewInject(id = R.id.ivPraise)
			ImageView ivPraise;
			@ViewInject(id = R.id.tvComment)
			TextView tvComment;
			@ViewInject(id = R.id.tvMention)
			TextView tvMention;
			@ViewInject(id = R.id.tvTime)
			TextView tvTime;
			@ViewInject(id = R.id.ivPic)
			ImageView ivPic;
			@ViewInject(id = R.id.tvMood)
			TextView tvMood;
			@ViewInject(id = R.id.ivReward)
			ImageView ivReward;

			public ViewHolder(View root) {
				FinalActivity.initInjectedView(this, root);
			}

			public void updateItem(FriendCircleMessage msg) {
				// Rows are reused, so every optional view is hidden first; otherwise a recycled
				// row would keep the icons of its previous message.
				resetViews();
				VCardProvider.getInstance().setAvatar(ivAvatar, msg.getUser_id());
				tvNickname.setText(msg.getName());
				String type = msg.getType();
				// Types 1 and 4 show the comment text, falling back to a fixed reply phrase when
				// it is empty, and type 4 also shows the reward icon. Type 2 shows the praise icon
				// and type 3 the mention label. Any other type shows none of these.
				if (type.equals("1") || type.equals("4")) {
					tvComment.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(msg.getInfo())) {
						tvComment.setText("回复了你");
					} else {
						tvComment.setText(BFMExpressionCoding.getInstance()
								.spanMessage(
										new SpannableStringBuilder(msg
												.getInfo())));
					}
					if (type.equals("4")) {
						ivReward.setVisibility(View.VISIBLE);
					}
				} else if (type.equals("2")) {
					ivPraise.setVisibility(View.VISIBLE);
				} else if (type.equals("3")) {
					tvMention.setVisibility(View.VISIBLE);
				}
				tvTime.setText(FCUtils.getMoodTimeShow(msg.getTime()));
				// With no share picture, the mood text is shown with expressions rendered;
				// otherwise only the picture thumbnail is shown.
				if (TextUtils.isEmpty(msg.getShare_pic())) {// 文字
					tvMood.setVisibility(View.VISIBLE);
					tvMood.setText(BFMExpressionCoding.getInstance()
							.spanMessage(
									new SpannableStringBuilder(msg.getContent())));
				} else {// 有图片
					ivPic.setVisibility(View.VISIBLE);
					XApplication.setBitmap(ivPic, msg.getShare_pic(),
							R.drawable.default_pic_126);
				}
			}

			private void resetViews() {
				ivPraise.setVisibility(View.GONE);
				tvComment.setVisibility(View.GONE);
				tvMention.setVisibility(View.GONE);
				ivPic.setVisibility(View.GONE);
				tvMood.setVisibility(View.GONE);
				ivReward.setVisibility(View.GONE);
			}

		}

	}

	private AdapterView.OnItemClickListener mMsgItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores clicks from any other list that might share this listener.
			if (parent == mPullToRefreshPlugin.getListView()) {
				FriendCircleMessage msg = (FriendCircleMessage) messageAdapter
						.getItem(position - 1);
				if (msg != null && !TextUtils.isEmpty(msg.getShare_id())) {
					SystemUtils.launchActivity(MessageListActivity.this,
							MoodDetailActivity.class, MoodDetailActivity
									.getBundle(msg.getShare_id()));
				}
			}
		}
	};

}
