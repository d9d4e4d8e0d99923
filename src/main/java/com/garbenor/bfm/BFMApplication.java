/*
 * Configures the whole app once, when the process starts. onCreate first sets up the IM kernel,
 * then the screen and UI providers and the HTTP-side managers. Next it adds message plugins,
 * upload types, global chat settings, activity routing and default avatars, and the recent-chat
 * provider. It then starts the user module if a stored login exists, and last it maps event codes
 * to their HTTP or local runners. The rest of the class supplies IM login details, reports
 * activity resume and pause to analytics, and offers a screen-sized bitmap cache lookup.
 */
package com.garbenor.bfm;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.bfm.http.AddRemarkRunner;
import com.garbenor.bfm.http.CheckVersionRunner;
import com.garbenor.bfm.http.ClickAdvertisementRunner;
import com.garbenor.bfm.http.ClickMatchRunner;
import com.garbenor.bfm.http.GetRemarkListRunner;
import com.garbenor.bfm.http.GetSensitiveWordsRunner;
import com.garbenor.bfm.http.GetUserLimitRunner;
import com.garbenor.bfm.http.ReportRunner;
import com.garbenor.bfm.im.BFMEditViewExpressionProvider;
import com.garbenor.bfm.im.BFMExpressionCoding;
import com.garbenor.bfm.im.BFMIMSystem;
import com.garbenor.bfm.im.BFMMessageRecentChatProvider;
import com.garbenor.bfm.im.FriendVerifyActivity;
import com.garbenor.bfm.im.message.BFMGiftPluginConfig;
import com.garbenor.bfm.im.message.BFMIMMessageViewProviderFactory;
import com.garbenor.bfm.im.message.BFMLocationMessagePluginConfig;
import com.garbenor.bfm.im.message.BFMShareMessagePluginConfig;
import com.garbenor.bfm.im.message.groupredpackets.GroupRedpacketsPluginConfig;
import com.garbenor.bfm.im.message.groupredresponse.GroupRedResponsePluginConfig;
import com.garbenor.bfm.im.message.location.LocationMessageActivity;
import com.garbenor.bfm.im.message.location.LocationSendPlugin;
import com.garbenor.bfm.im.message.mallapplyseller.BFMMallApplySellerPluginConfig;
import com.garbenor.bfm.im.message.malldelivery.BFMMallDeliveryPluginConfig;
import com.garbenor.bfm.im.message.mallrefund.BFMMallRefundPluginConfig;
import com.garbenor.bfm.im.message.mallsendorinvite.BFMMallSIMessagePluginConfig;
import com.garbenor.bfm.im.message.mallsendorinvite.BFMMallSIRNegativePluginConfig;
import com.garbenor.bfm.im.message.mallsendorinvite.BFMMallSIRPositivePluginConfig;
import com.garbenor.bfm.im.message.mallsendorinvite.BFMMallSIReceivedPluginConfig;
import com.garbenor.bfm.im.message.netcall.NetCallActivity;
import com.garbenor.bfm.im.message.redpackets.BFMRedpacketsMessagePluginConfig;
import com.garbenor.bfm.im.message.transfer.BFMTransferMessagePluginConfig;
import com.garbenor.bfm.im.message.video.BFMVideoMessagePluginConfig;
import com.garbenor.bfm.im.message.video.UploadVideoMessageRunner;
import com.garbenor.bfm.im.message.video.VideoMessageUploadProcessor;
import com.garbenor.bfm.push.XPushManager;
import com.garbenor.bfm.ui.account.NewLoginActivity;
import com.garbenor.bfm.ui.friendcircle.runner.FC_ClearMessageRunner;
import com.garbenor.bfm.ui.friendcircle.runner.FC_CommentRunner;
import com.garbenor.bfm.ui.friendcircle.runner.FC_DeleteCommentRunner;
import com.garbenor.bfm.ui.friendcircle.runner.FC_DeleteMoodRunner;
import com.garbenor.bfm.ui.friendcircle.runner.FC_PraiseMoodRunner;
import com.garbenor.bfm.ui.friendcircle.runner.FC_PublishMoodRunner;
import com.garbenor.bfm.ui.friendcircle.runner.FC_RewardRunner;
import com.garbenor.bfm.ui.friendcircle.runner.FriendCircleRunner;
import com.garbenor.bfm.ui.friendcircle.runner.HttpMoodDetailRunner;
import com.garbenor.bfm.ui.im.BFMDiscusionChatActivity;
import com.garbenor.bfm.ui.im.BFMGroupChatActivity;
import com.garbenor.bfm.ui.im.BFMSingleChatActivity;
import com.garbenor.bfm.ui.im.CommentListActivity;
import com.garbenor.bfm.ui.im.FindFriendListActivity;
import com.garbenor.bfm.ui.im.NoticeListActivity;
import com.garbenor.bfm.ui.im.UserPushListActivity;
import com.garbenor.bfm.ui.my.FeedBackRunner;
import com.garbenor.bfm.ui.recentchat.BFMTypeRecentChatActivity;
import com.garbenor.bfm.ui.recentchat.GroupAggregationActivity;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.bfm.ui.video.XCameraActivity;
import com.garbenor.bfm.update.UpdateManager;
import com.garbenor.bfm.utils.GetSimpleCityNameRunner;
import com.garbenor.common.SoundPlayManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.XScreenFactory;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.HttpDownloadRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.http.impl.SimpleUserHttpCommonParamsIntercepter;
import com.garbenor.extention.http.UploadFileRunner;
import com.garbenor.extention.login.StartIMHttpLoginListener;
import com.garbenor.extention.server.ServerUrlManager;
import com.garbenor.extention.webrtc.CallMessagePluginConfig;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.message.photo.PhotoMessagePluginConfig;
import com.garbenor.im.message.voice.VoiceMessagePluginConfig;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.im.ui.StatusBarManager;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.utils.SystemUtils;

/**
 * Application subclass whose onCreate holds the global registration; its static constants and
 * getBitmapFromCache are usable without an instance.
 */
public class BFMApplication extends XApplication{
	
	/**
	 * Server name, IP and port here are passed unchanged into every IMLoginInfo built by
	 * createIMLoginInfo.
	 */
	public static final String HTTP_SEVER = "im.example";
	public static final String HTTP_IP = "203.0.113.10";
	public static final int HTTP_PORT = 37302;
	/**
	 * Given to setHttpKey at the very start of onCreate, before any manager or runner is
	 * registered.
	 */
	public static final String HTTP_KEY = "777";
	
	@Override
	public void onCreate() {
		// Base application setup must run before anything below, which uses resources through
		// getString and registers into the base class via addManager.
		super.onCreate();

		setHttpKey(HTTP_KEY);
		
		// Ties vCard loading to the HTTP_GetUserDetail event code with UserDetail as the result
		// type; the runner for that code is only registered later, in registerEventRunners.
		VCardProvider.setLoadVCardInfo(BFMEventCode.HTTP_GetUserDetail, UserDetail.class);
		
		IMKernel kernel = IMKernel.getInstance();
		// Push usage, the IM system class and the status bar module are all set before
		// kernel.initial, so the kernel starts with this configuration.
		kernel.setUsePush(true, XPushManager.getInstance());
		kernel.registerIMSystem(BFMIMSystem.class);
		kernel.registerModule(StatusBarManager.class.getName(), StatusBarManager.class,true);
		kernel.initial(BFMApplication.this);
		
		XScreenFactory.registerImplementation(BFMActivityScreen.class);
		XUIProvider.setXUIProvider(new BFMUIProvider());
		// setDefaultUrlPrefix returns the manager itself, which is why its result can go straight
		// into addManager; the runners below are given paths such as "/user/info".
		addManager(ServerUrlManager.getInstance().setDefaultUrlPrefix("http://api.example/bfmapi"));
		addManager(new SimpleUserHttpCommonParamsIntercepter());
		addManager(new StartIMHttpLoginListener());
		addManager(UpdateManager.getInstance());
		addManager(SensitiveWordsManager.getInstance());
		addManager(XPushManager.getInstance());
		addManager(UserRemarkManager.getInstance());
		
		addManager(new MessagePlugin(new BFMLocationMessagePluginConfig()));
		// Routes activity type 10 to the location message screen that goes with the location
		// plugin added just above.
		ActivityType.registerActivityClassName(10, LocationMessageActivity.class.getName());
		// The same config object serves as the plugin config and as the handler of the send-plugin
		// entry labelled with the netcall string; each setter returns the config, so the chain can
		// be passed to MessagePlugin.
		CallMessagePluginConfig callConfig = new CallMessagePluginConfig(Constant.XMessage_TYPE_NETCALL);
		addManager(new MessagePlugin(callConfig
			.setCallActivityClass(NetCallActivity.class)
			.addSendPluginHandler(getString(R.string.im_chat_send_plugin_netcall),callConfig)));
		addManager(new MessagePlugin(new VoiceMessagePluginConfig()));
		addManager(new MessagePlugin(new PhotoMessagePluginConfig()));
		// Video follows the same self-handler pattern, with its choose type set to 0 before it is
		// wrapped in a MessagePlugin.
		BFMVideoMessagePluginConfig videoMessagePluginConfig = new BFMVideoMessagePluginConfig();
		videoMessagePluginConfig.setChooseType(0);
		addManager(new MessagePlugin(videoMessagePluginConfig
			.addSendPluginHandler(getString(R.string.screen),videoMessagePluginConfig)));
		// Upload type codes differ per message type: voice uses "3", photo "2" and video "4".
		MessageUploadProcessor.getMessageUploadProcessor(XMessage.TYPE_VOICE).setUploadType("3");
		MessageUploadProcessor.getMessageUploadProcessor(XMessage.TYPE_PHOTO).setUploadType("2");
		MessageUploadProcessor.getMessageUploadProcessor(XMessage.TYPE_VIDEO).setUploadType("4");
		// Puts a dedicated VideoMessageUploadProcessor in place for video messages.
		MessageUploadProcessor.registerMessageUploadProcessor(XMessage.TYPE_VIDEO, new VideoMessageUploadProcessor());
		// Each remaining custom message type gets its own MessagePlugin instance, added as a
		// manager like the built-in types above.
		addManager(new MessagePlugin(new BFMGiftPluginConfig()));
		addManager(new MessagePlugin(new BFMRedpacketsMessagePluginConfig()));
		addManager(new MessagePlugin(new BFMTransferMessagePluginConfig()));
		addManager(new MessagePlugin(new BFMMallSIMessagePluginConfig()));
		addManager(new MessagePlugin(new BFMMallSIRPositivePluginConfig()));
		addManager(new MessagePlugin(new BFMMallSIRNegativePluginConfig()));
		addManager(new MessagePlugin(new BFMMallSIReceivedPluginConfig()));
		addManager(new MessagePlugin(new BFMMallDeliveryPluginConfig()));
		addManager(new MessagePlugin(new BFMMallRefundPluginConfig()));
		addManager(new MessagePlugin(new BFMMallApplySellerPluginConfig()));
		addManager(new MessagePlugin(new GroupRedpacketsPluginConfig()));
		addManager(new MessagePlugin(new GroupRedResponsePluginConfig()));
		addManager(new MessagePlugin(new BFMShareMessagePluginConfig()));
		
		// Global chat behaviour: one notification sound, a confirmation dialog on message resend,
		// and multi-choice photo sending.
		SoundPlayManager.setSoundResId(R.raw.sound);
		IMGlobalSetting.msgReSendDialog = true;
		IMGlobalSetting.sendPhotoUseMultiChoose = true;
		// Shared send plugins are added in this order: album, camera, then location.
		IMGlobalSetting.publicSendPlugins.add(new TypeSendPlugin(getString(R.string.picture),
				R.drawable.chat_more_pic, TypeSendPlugin.TYPE_ALBUM));
		IMGlobalSetting.publicSendPlugins.add(new TypeSendPlugin(getString(R.string.photograph), 
				R.drawable.chat_more_camera, TypeSendPlugin.TYPE_CAMERA));
		IMGlobalSetting.publicSendPlugins.add(new LocationSendPlugin());
		// Video capture opens XCameraActivity; expression input and the text codec come from the
		// BFM expression classes.
		IMGlobalSetting.videoCaptureActivityClass = XCameraActivity.class;
		IMGlobalSetting.editViewExpProviders.add(BFMEditViewExpressionProvider.class);
		IMGlobalSetting.textMsgImageCodeces.add(new BFMExpressionCoding());
		
		// Several type numbers share one target: 21 and 23 both open the login screen, and 6 and 7
		// both open user detail.
		ActivityType.registerActivityClassName(21, NewLoginActivity.class.getName());
		ActivityType.registerActivityClassName(23, NewLoginActivity.class.getName());
		ActivityType.registerActivityClassName(1, BFMSingleChatActivity.class.getName());
		ActivityType.registerActivityClassName(2, BFMGroupChatActivity.class.getName());
		ActivityType.registerActivityClassName(6, UserDetailActivity.class.getName());
		ActivityType.registerActivityClassName(7, UserDetailActivity.class.getName());
		ActivityType.registerActivityClassName(4, FriendVerifyActivity.class.getName());
		
		// Type keys from Constant route to BFM list screens; type 3 maps to discussion chat next
		// to 1 (single) and 2 (group).
		ActivityType.registerActivityClassName(Constant.ActivityType_BFMType, BFMTypeRecentChatActivity.class.getName());
		ActivityType.registerActivityClassName(Constant.ActivityType_Notice, NoticeListActivity.class.getName());
		ActivityType.registerActivityClassName(Constant.ActivityType_Comment, CommentListActivity.class.getName());
		ActivityType.registerActivityClassName(Constant.ActivityType_UserPush, UserPushListActivity.class.getName());
		ActivityType.registerActivityClassName(Constant.ActivityType_GroupAggregation, GroupAggregationActivity.class.getName());
		ActivityType.registerActivityClassName(Constant.ActivityType_FindFriend, FindFriendListActivity.class.getName());
		ActivityType.registerActivityClassName(3, BFMDiscusionChatActivity.class.getName());
		
		// Default avatars use the same type keys as the routing above: 2, 3 and GroupAggregation
		// share the group avatar, and 4 shows the add avatar.
		LocalAvatar.registerAvatarResId(2, R.drawable.defaul_avatar_group);
		LocalAvatar.registerAvatarResId(3,R.drawable.defaul_avatar_group);
		LocalAvatar.registerAvatarResId(4, R.drawable.defaul_avatar_add);
		LocalAvatar.registerAvatarResId(Constant.ActivityType_Notice, R.drawable.defaul_avatar_secretary);
		LocalAvatar.registerAvatarResId(Constant.ActivityType_Comment, R.drawable.defaul_avatar_comment);
		LocalAvatar.registerAvatarResId(Constant.ActivityType_UserPush, R.drawable.defaul_avatar_search);
		LocalAvatar.registerAvatarResId(Constant.ActivityType_GroupAggregation, R.drawable.defaul_avatar_group);
		LocalAvatar.registerAvatarResId(Constant.ActivityType_FindFriend, R.drawable.defaul_avatar_recommend);
		
		
		
		// Message views come from the BFM factory, so the custom message types above can be drawn.
		IMMessageViewProvider.setIMMessageViewProviderFactory(new BFMIMMessageViewProviderFactory());
		// Adding a contact to the blacklist leaves their messages in place; recent-chat entries
		// for XMessage are built by BFMMessageRecentChatProvider.
		RecentChatManager.getInstance()
			.setDeleteMessageWhenAddBlack(false)
			.registerRecentChatProvider(XMessage.class,new BFMMessageRecentChatProvider());
		
		// Two-slot array for canLogin; only ups[0] is read, and only when canLogin returns true,
		// to start the user module for that stored account without a fresh login.
		String[] ups = new String[2];
		if(IMKernel.canLogin(ups)){
			kernel.initialUserModule(ups[0]);
		}
		// Runners are registered last, after all IM and UI setup above.
		registerEventRunners();
	}

	/**
	 * Maps each event code to a single runner instance. Both upload codes post to "/upfile/index"
	 * but use different runner classes, one for files and one for video. User info and user
	 * details both send the id under "buser"; details also parses User items. CheckVersion and
	 * Download take their codes from UpdateManager and core EventCode; the rest come from
	 * BFMEventCode.
	 */
	private void registerEventRunners() {
		AndroidEventManager eventManager = AndroidEventManager.getInstance();
		eventManager.registerEventRunner(BFMEventCode.HTTP_PostFile, new UploadFileRunner("/upfile/index"));
		eventManager.registerEventRunner(BFMEventCode.HTTP_PostVideoFile, new UploadVideoMessageRunner("/upfile/index"));
		eventManager.registerEventRunner(BFMEventCode.HTTP_Report, new ReportRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_GetSensitiveWords, new GetSensitiveWordsRunner());
		eventManager.registerEventRunner(UpdateManager.HTTP_CheckVersion, new CheckVersionRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_GetUser, new SimpleGetDetailRunner("/user/info",User.class).setIdHttpKey("buser"));
		eventManager.registerEventRunner(BFMEventCode.HTTP_GetUserDetail, new SimpleGetDetailRunner("/user/details",UserDetail.class).setIdHttpKey("buser").addItemClass(User.class));
		eventManager.registerEventRunner(BFMEventCode.LOCAL_GetSimpleCityName, new GetSimpleCityNameRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_ClickMatch, new ClickMatchRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_ClickAdvertisement, new ClickAdvertisementRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_GetUserLimit, new GetUserLimitRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_FeedBack, new FeedBackRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_GetRemarkList, new GetRemarkListRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_AddRemark, new AddRemarkRunner());
		eventManager.registerEventRunner(EventCode.HTTP_Download, new HttpDownloadRunner());
		
		// Friend circle actions: feed, publish, delete, praise, comment, delete comment, clear
		// messages, detail and reward, each with its own runner.
		eventManager.registerEventRunner(BFMEventCode.HTTP_GetFriendCircle, new FriendCircleRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_FC_PublishMood, new FC_PublishMoodRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_FC_DeleteMood, new FC_DeleteMoodRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_FC_PraiseMood, new FC_PraiseMoodRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_FC_Comment, new FC_CommentRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_FC_DeleteComment, new FC_DeleteCommentRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_FC_ClearMsg, new FC_ClearMessageRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_FC_MoodDetail, new HttpMoodDetailRunner());
		eventManager.registerEventRunner(BFMEventCode.HTTP_FC_Reward, new FC_RewardRunner());
		// Cooperation apply needs no custom parsing, so a plain SimpleRunner on
		// "/activity/cooperation" handles it.
		eventManager.registerEventRunner(BFMEventCode.HTTP_CooperationApply, new SimpleRunner("/activity/cooperation"));
		
	}

	@Override
	public IMLoginInfo createIMLoginInfo(String user, String pwd) {
		// Combines the user's own credentials with the fixed server name, IP and port constants;
		// only user and pwd vary between calls.
		return new IMLoginInfo(user, pwd, HTTP_SEVER, HTTP_IP, HTTP_PORT);
	}
	
	/**
	 * Activity onResume
	 */
	@Override
	protected void onActivityResume(BaseActivity activity) {
		super.onActivityResume(activity);
		// Umeng session tracking; each resume is paired with the MobclickAgent.onPause call in
		// onActivityPause, both made after the base class handling.
		MobclickAgent.onResume(activity);
	}
	/**
	 * Activity onPause
	 */
	@Override
	protected void onActivityPause(BaseActivity activity) {
		super.onActivityPause(activity);
		MobclickAgent.onPause(activity);
	}
	
	public static Bitmap getBitmapFromCache(String path){
		// The target size is a square one third of the screen width, using integer division; on a
		// 1080-pixel-wide screen the key is built for 360x360, and 1081 also gives 360.
		String key = MemoryCacheUtils.generateKey(path, new ImageSize(getScreenWidth()/3,getScreenWidth()/3));
		// Reads the shared image loader's memory cache, so a hit skips file decoding altogether.
		Bitmap decodedBitmap = getImageLoader().getMemoryCache().get(key);
		if(decodedBitmap == null){
			// On a miss, decodes the file down-sampled to the same square size used in the key, so
			// the cached entry matches later lookups.
			decodedBitmap = SystemUtils.decodeSampledBitmapFromFilePath(path, getScreenWidth()/3, getScreenWidth()/3);
			if(decodedBitmap != null){
				// Stores only successful decodes; if decoding yields null, nothing is cached, the
				// method returns null, and the next call tries the file again.
				getImageLoader().getMemoryCache().put(key, decodedBitmap);
			}
		}
		return decodedBitmap;
	}
	
}
