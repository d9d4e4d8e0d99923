/*
 * Each instance, once constructed, gets every received-message event, drops its own messages,
 * those arriving with no local user, and those of muted conversations or the one whose chat screen
 * is in front, then builds a notification whose tap intent opens the sender's chat screen. The
 * chatting id is static and set by the chat screen, while the last-notify time belongs to the
 * instance. Every notification reuses one id, so a newer message replaces the older one in the
 * status bar; onChannel then puts it on a channel where the platform needs one.
 */
package com.garbenor.im.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.XMessage;

/**
 * IM module (IMKernel.registerModule) that shows a received message in the status bar, unless
 * its chat screen is open or the settings (IMConfigManager, MessageNotifyManager) turn it off.
 * Sound and vibration, as set, at most once in 2 seconds. A tap opens the chat screen.
 */
public class StatusBarManager implements EventManager.OnEventListener{

	static final int NOTIFICATION_ID = 0x1d0;

	static final String CHANNEL_ID = "im_message";

	private static String sChattingId;

	private long mLastNotifyTime;

	public StatusBarManager(){
		// The listener is active from construction on; nothing shown removes it.
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_ReceiveMessage, this);
	}

	/** The conversation whose chat screen is in front (null for none). */
	static void setChattingId(String id){
		sChattingId = id;
	}

	@Override
	public void onEventRunEnd(Event event) {
		XMessage m = (XMessage)event.getParamAtIndex(0);
		if(m == null || m.isFromSelf() || IMKernel.getLocalUser() == null){
			return;
		}
		String id = m.getOtherSideId();
		IMConfigManager cm = IMConfigManager.getInstance();
		// A message from the conversation shown in front is dropped here, as is one with no
		// other-side id.
		if(id == null || id.equals(sChattingId) || !cm.isReceiveNewMessageNotify()
				|| !MessageNotifyManager.getInstance().isNotify(id)){
			return;
		}
		Context context = IMKernel.getInstance().getContext();
		int activityType = IMKernel.fromTypeToActivityType(m.getFromType());
		Intent intent = ActivityType.createIntent(context, activityType);
		// With no screen for the activity type, the app's launch intent is used without the id and
		// name extras; if even that is null, an empty intent.
		if(intent == null){
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}else{
			intent.putExtra("id", id);
			intent.putExtra("name", m.isFromGroup() ? m.getGroupName() : m.getUserName());
		}
		if(intent == null){
			intent = new Intent();
		}
		// The activity is started from the application context, not from an activity, which needs
		// a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String nick = m.isFromGroup() ? m.getGroupName() : m.getUserName();
		if(nick == null){
			nick = m.getUserId();
		}
		String ticker = context.getString(R.string.imui_notify_ticker, nick);
		// The request code id.hashCode() gives each conversation its own pending intent, and
		// FLAG_UPDATE_CURRENT refreshes its extras.
		Notification.Builder b = new Notification.Builder(context)
			.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
			.setTicker(ticker)
			.setContentTitle(nick)
			.setContentText(ticker)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, id.hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		long now = System.currentTimeMillis();
		// The time is stored on every message, so messages at 0, 1.5 and 3 seconds give sound or
		// vibration only for the first: 1.5 and 1.5 are under 2000 ms.
		if(now - mLastNotifyTime > 2000){
			int defaults = 0;
			if(cm.isReceiveNewMessageSoundNotify() && cm.isMessageSoundNotify(id)){
				defaults |= Notification.DEFAULT_SOUND;
			}
			if(cm.isReceiveNewMessageVibrateNotify() && cm.isMessageVibrateNotify(id)){
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			b.setDefaults(defaults);
		}
		mLastNotifyTime = now;
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, onChannel(context, b.build()));
	}

	/**
	 * From Android 8 on a notification needs a channel: puts n on the app's channel. The main code
	 * compiles against API 25, which lacks NotificationChannel, so it is reached by reflection.
	 */
	public static Notification onChannel(Context context, Notification n){
		if(Build.VERSION.SDK_INT < 26){
			return n;
		}
		try{
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Class<?> channel = Class.forName("android.app.NotificationChannel");
			nm.getClass().getMethod("createNotificationChannel", channel).invoke(nm,
					channel.getConstructor(String.class, CharSequence.class, int.class).newInstance(CHANNEL_ID,
							context.getApplicationInfo().loadLabel(context.getPackageManager()),
							NotificationManager.IMPORTANCE_DEFAULT));
			// recoverBuilder rebuilds a builder from the finished notification so the channel id
			// can be set on it.
			Notification.Builder b = Notification.Builder.recoverBuilder(context, n);
			b.getClass().getMethod("setChannelId", String.class).invoke(b, CHANNEL_ID);
			return b.build();
		}catch(Exception e){
			e.printStackTrace();
			return n;
		}
	}
}
