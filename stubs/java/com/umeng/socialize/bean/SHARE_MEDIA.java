package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng social SDK: the platforms the app shares to and signs in with.
 */
public enum SHARE_MEDIA {
	QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
