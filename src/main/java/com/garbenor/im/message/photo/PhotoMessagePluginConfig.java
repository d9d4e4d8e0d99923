/*
 * Configures photo messages on the shared media base, which already sends and reads the url
 * attribute; this class adds the tap action and the bubble. Both prefer the local file from
 * getFilePath and fall back to the uploaded url. A sender therefore sees its own file, and a
 * receiver sees the download, or the cached copy once it is present.
 */
package com.garbenor.im.message.photo;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.message.MediaMessagePluginConfig;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

/**
 * Picture messages (type 3, body type "photo"): chosen or taken in the chat screen (the send
 * plugins of type 2 and 3), uploaded, sent with the attribute url; a tap shows the picture.
 */
public class PhotoMessagePluginConfig extends MediaMessagePluginConfig{

	public PhotoMessagePluginConfig(){
		super(XMessage.TYPE_PHOTO, "photo");
	}

	@Override
	protected IMMessageViewProvider createViewProvider() {
		return new PhotoViewProvider();
	}

	@Override
	public void onOpenMessage(XMessage m, ChatActivity activity) {
		String pic = FileHelper.isFileExists(m.getFilePath()) ? "file://" + m.getFilePath() : m.getUrl();
		if(!TextUtils.isEmpty(pic)){
			ArrayList<String> pics = new ArrayList<String>();
			pics.add(pic);
			// The viewer gets a one-item list, so only this picture can be browsed.
			LookPhotosActivity.launch(activity, pic, pics);
		}
	}

	public static class PhotoViewHolder extends CommonViewProvider.CommonViewHolder{
		public ImageView mImageViewPhoto;
	}

	/** The picture of a photo message: the local file, else the uploaded one. */
	public static class PhotoViewProvider extends CommonViewProvider<PhotoViewHolder>{

		@Override
		public boolean acceptHandle(XMessage message) {
			return message.getType() == XMessage.TYPE_PHOTO;
		}

		@Override
		protected PhotoViewHolder onCreateViewHolder() {
			return new PhotoViewHolder();
		}

		@Override
		protected void onSetViewHolder(View convertView, PhotoViewHolder holder, XMessage m) {
			super.onSetViewHolder(convertView, holder, m);
			// Caps the picture at 120dp on each side; adjustViewBounds keeps its aspect ratio
			// within that box.
			int size = SystemUtils.dipToPixel(convertView.getContext(), 120);
			holder.mImageViewPhoto = new ImageView(convertView.getContext());
			holder.mImageViewPhoto.setAdjustViewBounds(true);
			holder.mImageViewPhoto.setMaxWidth(size);
			holder.mImageViewPhoto.setMaxHeight(size);
			holder.mContentView.addView(holder.mImageViewPhoto);
		}

		@Override
		protected void onUpdateView(PhotoViewHolder holder, XMessage m) {
			int size = SystemUtils.dipToPixel(holder.mImageViewPhoto.getContext(), 120);
			// When setting the picture from the local file reports false, it is loaded from the
			// uploaded url instead.
			if(!SystemUtils.safeSetImageBitmap(holder.mImageViewPhoto, m.getFilePath(), size, size)){
				XApplication.setBitmap(holder.mImageViewPhoto, m.getUrl(), 0);
			}
		}
	}
}
