/*
 * Renders each Draft as a row with a thumbnail, play or photo badge, title and time, plus Edit,
 * Delete and Publish text buttons. Each button carries its row's Draft as a tag, and its clicks go
 * to the listener given to setOnClickListener, which DraftActivity uses to act on that draft.
 */
package com.garbenor.bfm.ui.my;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class DraftAdapter extends SetBaseAdapter<Draft> implements View.OnClickListener{
	
	private View.OnClickListener mOnClickListener;
	
	public DraftAdapter setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// buildConvertView reuses or inflates the row and keeps a ViewHolder, filled from the
		// @ViewInject ids, in the view's tag.
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.userdetail_adapter_draft);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final Draft draft = (Draft) getItem(position);
		// For photo drafts the first photo's thumb_pic is shown: a URL loads through
		// XApplication.setBitmap with default_pic as placeholder, and a local path falls back to
		// default_pic when safeSetImageBitmap returns false. With no photos the badge is hidden.
		if (draft.is_photo) {
			if(!draft.photos.isEmpty()){
				viewHolder.mImageViewPlay.setVisibility(View.VISIBLE);
				viewHolder.mImageViewPlay.setImageResource(R.drawable.works_pic);
				String photoStr = draft.photos.get(0).thumb_pic;
				if (photoStr.startsWith("http")) {
					XApplication.setBitmap(viewHolder.mImageViewVideo, photoStr,R.drawable.default_pic);
				}else{
					if (!SystemUtils.safeSetImageBitmap(viewHolder.mImageViewVideo, photoStr)) {
						viewHolder.mImageViewVideo.setImageResource(R.drawable.default_pic);
					}
				}
			}else{
				viewHolder.mImageViewPlay.setVisibility(View.GONE);
				viewHolder.mImageViewVideo.setImageResource(R.drawable.default_pic);
			}
		}else{
			// A video draft without a path shows lack_video and no badge; otherwise a thumbnail is
			// made from the video file and the play badge is shown.
			if (TextUtils.isEmpty(draft.videoPath)) {
				viewHolder.mImageViewPlay.setVisibility(View.GONE);
				viewHolder.mImageViewVideo.setImageResource(R.drawable.lack_video);
			}else{
				viewHolder.mImageViewPlay.setVisibility(View.VISIBLE);
				viewHolder.mImageViewPlay.setImageResource(R.drawable.works_play);
				viewHolder.mImageViewVideo.setImageBitmap(SystemUtils.getVideoThumbnail(draft.videoPath));
			}
		}
		viewHolder.mTextViewName.setText(draft.title);
		viewHolder.mTextViewTime.setText(draft.time);
		// Tags and listeners are rebound on every call because rows are recycled, so a click
		// always resolves to the draft now shown.
		setTag(viewHolder, draft);
		return convertView;
	}
	
	protected void setTag(ViewHolder viewHolder,Draft draft){
		viewHolder.mTextViewEdit.setTag(draft);
		viewHolder.mTextViewDelete.setTag(draft);
		viewHolder.mTextViewPublish.setTag(draft);
		viewHolder.mTextViewEdit.setOnClickListener(this);
		viewHolder.mTextViewDelete.setOnClickListener(this);
		viewHolder.mTextViewPublish.setOnClickListener(this);
	}
	
	private static class ViewHolder{
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.tvTime)
		TextView mTextViewTime;
		@ViewInject(id=R.id.tvEdit)
		TextView mTextViewEdit;
		@ViewInject(id=R.id.tvDelete)
		TextView mTextViewDelete;
		@ViewInject(id=R.id.tvPublish)
		TextView mTextViewPublish;
		@ViewInject(id=R.id.ivVideo)
		ImageView mImageViewVideo;
		@ViewInject(id=R.id.ivPlay)
		ImageView mImageViewPlay;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, button clicks are ignored.
		if(mOnClickListener != null){
			mOnClickListener.onClick(v);
		}
	}

}
