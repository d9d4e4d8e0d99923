package com.garbenor.bfm.view;

import com.umeng.socialize.media.UMImage;

/**
 * What a share carries: title, text (with its own text for Sina), image and the page it links to.
 */
public class ShareInfo {

	private String mTitle;
	private String mContent;
	private String mContentSina;
	private UMImage mUmImage;
	private String mJumpUrl;

	public ShareInfo() {
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getContentSina() {
		return mContentSina;
	}

	public void setContentSina(String contentSina) {
		mContentSina = contentSina;
	}

	public UMImage getUmImage() {
		return mUmImage;
	}

	public void setUmImage(UMImage umImage) {
		mUmImage = umImage;
	}

	public String getJumpUrl() {
		return mJumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		mJumpUrl = jumpUrl;
	}
}
