/*
 * Bottom-anchored, full-width dialog. The constructor wires every entry, cancel included, to
 * onClick and hides the optional entries. onClick always dismisses first, then dispatches by view
 * id. Setters return the sheet so they can be chained before show().
 */
package com.garbenor.bfm.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Bottom share panel: Weibo, Qzone, WeChat and WeChat Moments share through ShareUtils; the
 * in-app circle, favourite and send-to-friend entries go back to the caller through its listeners.
 * The circle entry shows only with the withFriendCircle constructor, favourite and friend only
 * when asked for.
 */
public class ShareActionSheet extends Dialog implements View.OnClickListener {

	public interface OnFriendcircleShareListener {
		void onFriendcircleShare();
	}

	public interface ShareItemClickListener {
		void onItemClick(int viewId);
	}

	/**
	 * Passed to doShare as the context, which ShareUtils uses for its completion toast.
	 */
	private final Activity mActivity;
	private final ShareInfo mShareInfo;
	private OnFriendcircleShareListener mOnFriendcircleShareListener;
	private ShareItemClickListener mShareItemClickListener;

	public ShareActionSheet(Activity activity, ShareInfo shareInfo) {
		this(activity, shareInfo, false);
	}

	/**
	 * Shows the in-app circle entry too (the number is not read).
	 */
	public ShareActionSheet(Activity activity, ShareInfo shareInfo, int withFriendCircle) {
		// The int's value is ignored; passing one only selects the constructor that shows the
		// circle entry.
		this(activity, shareInfo, true);
	}

	private ShareActionSheet(Activity activity, ShareInfo shareInfo, boolean withFriendCircle) {
		super(activity, R.style.dialog);
		mActivity = activity;
		mShareInfo = shareInfo;
		setContentView(R.layout.appview_share);
		setCanceledOnTouchOutside(true);
		// Cancel is in the list so its tap reaches onClick, which dismisses and matches no branch.
		int[] ids = {R.id.appview_share_weibo, R.id.appview_share_qzone, R.id.appview_share_wechat,
				R.id.appview_share_moments, R.id.appview_share_friendcircle, R.id.tv_share_fav,
				R.id.tv_share_friend, R.id.appview_share_cancel};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.appview_share_friendcircle).setVisibility(withFriendCircle ? View.VISIBLE : View.GONE);
		// Favourite and friend start hidden. Call setShouldShowFav or setShouldShowFriend after
		// construction to show them.
		setShouldShowFav(false);
		setShouldShowFriend(false);
		Window window = getWindow();
		window.setWindowAnimations(R.style.popup_animation_date);
		window.setGravity(Gravity.BOTTOM);
	}

	public ShareActionSheet setOnFriendcircleShareListener(OnFriendcircleShareListener listener) {
		mOnFriendcircleShareListener = listener;
		return this;
	}

	public ShareActionSheet setShouldShowFav(boolean show) {
		findViewById(R.id.tv_share_fav).setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public ShareActionSheet setShouldShowFriend(boolean show) {
		findViewById(R.id.tv_share_friend).setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public ShareActionSheet setShareItemClickListener(ShareItemClickListener listener) {
		mShareItemClickListener = listener;
		return this;
	}

	@Override
	public void show() {
		super.show();
		// Sets the window to the full screen width and its content's height once the dialog is
		// showing.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		// Dismissal happens on every tap, even when the matching listener is null.
		dismiss();
		int id = v.getId();
		if (id == R.id.appview_share_weibo) {
			// SINA makes doShare use the Sina-specific text.
			ShareUtils.doShare(mActivity, SHARE_MEDIA.SINA, mShareInfo);
		} else if (id == R.id.appview_share_qzone) {
			ShareUtils.doShare(mActivity, SHARE_MEDIA.QZONE, mShareInfo);
		} else if (id == R.id.appview_share_wechat) {
			ShareUtils.doShare(mActivity, SHARE_MEDIA.WEIXIN, mShareInfo);
		} else if (id == R.id.appview_share_moments) {
			ShareUtils.doShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, mShareInfo);
		} else if (id == R.id.appview_share_friendcircle) {
			if (mOnFriendcircleShareListener != null) {
				mOnFriendcircleShareListener.onFriendcircleShare();
			}
		} else if (id == R.id.tv_share_fav || id == R.id.tv_share_friend) {
			// Favourite and friend share one listener; the view id passed tells them apart.
			if (mShareItemClickListener != null) {
				mShareItemClickListener.onItemClick(id);
			}
		}
	}
}
