package com.garbenor.bfm.utils;

import android.content.Context;

import com.garbenor.bfm.R;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.core.ToastManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Shares through the umeng social service and tells the user how it went.
 */
public class ShareUtils {

	private static UMSocialService sController;

	/**
	 * The one social service of the app, made on the first call.
	 */
	public static synchronized UMSocialService init() {
		if (sController == null) {
			sController = UMServiceFactory.getUMSocialService("com.umeng.share");
		}
		return sController;
	}

	public static void doShare(final Context context, SHARE_MEDIA media, ShareInfo info) {
		if (info == null) {
			return;
		}
		UMSocialService service = init();
		// Sina takes its own text
		service.setShareContent(media == SHARE_MEDIA.SINA ? info.getContentSina() : info.getContent());
		// the image carries the title and the page it links to
		info.getUmImage().setTitle(info.getTitle());
		info.getUmImage().setTargetUrl(info.getJumpUrl());
		service.setShareMedia(info.getUmImage());
		service.postShare(context, media, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				ToastManager.getInstance(context).show(eCode == StatusCode.ST_CODE_SUCCESSED
						? R.string.appview_share_done : R.string.appview_share_failed);
			}
		});
	}
}
