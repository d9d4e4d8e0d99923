package com.garbenor.im.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The messages of a chat screen. Each message is drawn by the first provider that accepts it
 * (providers added later come first, so they can replace the defaults); every provider is a view
 * type of its own. All providers have to be added before the adapter is set on the list.
 */
public class IMMessageAdapter extends SetBaseAdapter<XMessage>{

	protected Context mContext;

	private final List<IMMessageViewProvider> mProviders = new ArrayList<IMMessageViewProvider>();
	private IMMessageViewProvider.OnViewClickListener mOnViewClickListener;
	private final VCardProvider.AvatarNameManager mAvatarNameManager;

	private boolean mIsCheck;
	private final Set<String> mCheckedIds = new HashSet<String>();

	public IMMessageAdapter(Context context){
		mContext = context;
		mAvatarNameManager = VCardProvider.getInstance().createAvatarManager();
	}

	public void addIMMessageViewProvider(IMMessageViewProvider provider){
		provider.setAdapter(this);
		provider.setOnViewClickListener(mOnViewClickListener);
		mProviders.add(provider);
	}

	/** Gets the clicks of every provider, also of those added later. */
	public void setOnViewClickListener(IMMessageViewProvider.OnViewClickListener listener){
		mOnViewClickListener = listener;
		for(IMMessageViewProvider p : mProviders){
			p.setOnViewClickListener(listener);
		}
	}

	public VCardProvider.AvatarNameManager getAvatarNameManager(){
		return mAvatarNameManager;
	}

	public void setIsCheck(boolean check){
		mIsCheck = check;
		if(!check){
			mCheckedIds.clear();
		}
		notifyDataSetChanged();
	}

	/** Whether the list is in the mode where messages are checked (multi-select). */
	public boolean isCheck(){
		return mIsCheck;
	}

	public void setCheckedItem(XMessage m,boolean checked){
		if(checked){
			mCheckedIds.add(m.getId());
		}else{
			mCheckedIds.remove(m.getId());
		}
		notifyDataSetChanged();
	}

	public boolean isCheckedItem(XMessage m){
		return mCheckedIds.contains(m.getId());
	}

	/** The index of the provider that draws the message, -1 for none. */
	private int findProvider(XMessage m){
		for(int i = mProviders.size() - 1; i >= 0; --i){
			if(mProviders.get(i).acceptHandle(m)){
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return mProviders.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int index = findProvider((XMessage)getItem(position));
		return index < 0 ? mProviders.size() : index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XMessage m = (XMessage)getItem(position);
		int index = findProvider(m);
		if(index < 0){
			// no provider for this type: an empty row
			return convertView != null ? convertView : new View(parent.getContext());
		}
		return mProviders.get(index).getView(m, convertView, parent);
	}
}
