package com.garbenor.im.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the IM screens, set by the application at start.
 */
public class IMGlobalSetting {

	public static XMessageFactory msgFactory = new XMessageFactory();

	/** Ask before a failed message is sent again. */
	public static boolean msgReSendDialog;

	/** The album send plugin lets several pictures be chosen. */
	public static boolean sendPhotoUseMultiChoose;

	/** Send plugins of every chat screen (added by ChatActivity.onInitEditViewSendPlugin). */
	public static List<SendPlugin> publicSendPlugins = new ArrayList<SendPlugin>();

	/** The activity that records a video; null for the system camera. */
	public static Class<?> videoCaptureActivityClass;

	/** Classes implementing EditViewExpressionProvider: the tabs of the expression panel. */
	public static List<Class<?>> editViewExpProviders = new ArrayList<Class<?>>();

	public static List<TextMsgImageCodec> textMsgImageCodeces = new ArrayList<TextMsgImageCodec>();
}
