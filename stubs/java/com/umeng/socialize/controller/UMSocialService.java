package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the umeng social SDK's service (sign-in, user info, share). Get one from
 * UMServiceFactory; here it can't sign in and shares nothing (the content
 * set for a share goes nowhere).
 */
public interface UMSocialService {

	void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

	void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);

	void setShareContent(String content);

	void setShareMedia(UMImage image);

	void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);

	SocializeConfig getConfig();
}
