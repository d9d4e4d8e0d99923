package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the umeng social SDK's share image (from a resource, a bitmap or a url): here
 * nothing is ever shared, so it holds only the title and the link set on it.
 */
public class UMImage {

	private String mTitle;
	private String mTargetUrl;

	public UMImage(Context context, int resId) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}

	public UMImage(Context context, String url) {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}
}
