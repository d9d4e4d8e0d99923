/*
 * Base list adapter for address-book rows of NameObject items. The constructor takes its check
 * callback, child-click listener and check mode from the context when the context provides them,
 * and the setters replace them later. getView binds each row through onUpdateView. A click on a
 * row's check mark comes back to onClick, which passes it on to the child-click listener together
 * with the row's item. getItemName supplies both the shown name and the name used for letter
 * sorting, and subclasses choose the avatar kind through getActivityType.
 */
package com.garbenor.im.ui.friend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.NameObject;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * A row of the address book: avatar, name and, in check mode, a check mark. The rows are sorted
 * by name in a LetterSortAdpaterWrapper. A context that is an OnCheckCallBack / an
 * OnChildViewClickListener (the address book) is used as such until others are set, and an
 * address book's check mode is taken over.
 */
public abstract class IMAdbAdapter<T extends NameObject> extends SetBaseAdapter<T> implements
		LetterSortAdpaterWrapper.LetterSortInterface, View.OnClickListener {

	protected Context mContext;

	protected boolean mIsCheck;

	protected OnCheckCallBack mOnCheckCallBack;

	protected OnChildViewClickListener mOnChildViewClickListener;

	/**
	 * Each adapter instance creates its own avatar manager from VCardProvider.
	 */
	protected VCardProvider.AvatarNameManager mAvatarManager = VCardProvider.getInstance().createAvatarManager();

	public IMAdbAdapter(Context context) {
		mContext = context;
		if (context instanceof OnCheckCallBack) {
			mOnCheckCallBack = (OnCheckCallBack) context;
		}
		if (context instanceof OnChildViewClickListener) {
			mOnChildViewClickListener = (OnChildViewClickListener) context;
		}
		// Check mode is copied only once, here; later changes to the activity's flag reach the
		// adapter only through setIsCheck.
		if (context instanceof AddressBooksActivity) {
			mIsCheck = ((AddressBooksActivity) context).mIsCheck;
		}
	}

	public void setOnCheckCallBack(OnCheckCallBack callBack) {
		mOnCheckCallBack = callBack;
	}

	public void setOnChildViewClickListener(OnChildViewClickListener listener) {
		mOnChildViewClickListener = listener;
	}

	public void setIsCheck(boolean isCheck) {
		mIsCheck = isCheck;
		// Refreshes every visible row so the check marks appear or disappear at once.
		notifyDataSetChanged();
	}

	/** 1 for users, 2 for groups (the avatar and name kinds of VCardProvider). */
	protected abstract int getActivityType();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(AdbViewHolder.class, convertView, parent.getContext(),
				R.layout.imfriend_adb_item);
		AdbViewHolder holder = (AdbViewHolder) convertView.getTag();
		@SuppressWarnings("unchecked")
		T item = (T) getItem(position);
		onUpdateView(holder, item, position);
		return convertView;
	}

	protected void onUpdateView(AdbViewHolder viewHolder, T item, int position) {
		// The row starts from the default avatar before the manager sets the item's own, so a
		// reused row begins from the placeholder.
		viewHolder.mImageViewAvatar.setImageResource(R.drawable.avatar_user);
		mAvatarManager.setAvatar(viewHolder.mImageViewAvatar, item.getId(), getActivityType());
		viewHolder.mTextViewName.setText(getItemName(position));
		if (mIsCheck) {
			viewHolder.mImageViewCheck.setVisibility(View.VISIBLE);
			// Without a check callback, every row shows as unchecked.
			viewHolder.mImageViewCheck.setSelected(mOnCheckCallBack != null && mOnCheckCallBack.isCheck(item));
			// The item is stored on the check view so onClick can hand it to the listener.
			viewHolder.mImageViewCheck.setTag(item);
			viewHolder.mImageViewCheck.setOnClickListener(this);
		} else {
			viewHolder.mImageViewCheck.setVisibility(View.GONE);
			// A reused row drops the listener it got while in check mode.
			viewHolder.mImageViewCheck.setOnClickListener(null);
			viewHolder.mImageViewCheck.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnChildViewClickListener != null) {
			// The listener gets this adapter, the row's item, the id of the clicked check view and
			// the view itself.
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}

	@Override
	public String getItemName(int position) {
		NameObject no = (NameObject) getItem(position);
		String name = no.getName();
		// An item with a null or empty name is shown and sorted by its id instead.
		return name == null || name.length() == 0 ? no.getId() : name;
	}

	@Override
	public boolean isTop(int position) {
		// Friend rows are never pinned above the letter groups; a subclass may override this.
		return false;
	}

	public static class AdbViewHolder {
		@ViewInject(id = R.id.ivAvatar)
		public ImageView mImageViewAvatar;
		@ViewInject(id = R.id.tvName)
		public TextView mTextViewName;
		@ViewInject(id = R.id.ivCheck)
		public ImageView mImageViewCheck;
	}
}
