package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the umeng social SDK's service factory. The service it gives can't sign in here
 * (the sign-in answers onError, the user info answers an error status with no info) and shares
 * nothing (the share answers StatusCode.ST_CODE_ERROR_CANCEL). Answers come on the main thread
 * after onStart, as the SDK's do.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new LocalSocialService();
	}

	private static class LocalSocialService implements UMSocialService {

		private final Handler mHandler = new Handler(Looper.getMainLooper());

		@Override
		public void doOauthVerify(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.UMAuthListener listener) {
			listener.onStart(platform);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new SocializeException("sign-in with " + platform + " is not available here"), platform);
				}
			});
		}

		@Override
		public void getPlatformInfo(Context context, SHARE_MEDIA platform,
				final SocializeListeners.UMDataListener listener) {
			listener.onStart();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(StatusCode.ST_CODE_ERROR_CANCEL, null);
				}
			});
		}

		@Override
		public void setShareContent(String content) {
		}

		@Override
		public void setShareMedia(UMImage image) {
		}

		@Override
		public void postShare(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.SnsPostListener listener) {
			if (listener == null) {
				return;
			}
			listener.onStart();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(platform, StatusCode.ST_CODE_ERROR_CANCEL);
				}
			});
		}

		@Override
		public SocializeConfig getConfig() {
			return SocializeConfig.getSocializeConfig();
		}
	}
}
