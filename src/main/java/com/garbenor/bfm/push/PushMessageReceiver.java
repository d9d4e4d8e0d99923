/*
 * Handles push-service broadcasts. For a message intent, the content string is walked with a pull
 * parser, and each message element without an event extension may swap the generic ticker for a
 * per-sender text or end handling early. What survives becomes one status bar notification that
 * opens MainActivity. Static fields keep state across broadcasts: tickerflag alternates the ticker
 * text, and mLastNotifyTime silences notifications that arrive too close together.
 */
package com.garbenor.bfm.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.protocol.MessageEventProvider;
import com.garbenor.im.ui.StatusBarManager;

import java.io.StringReader;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Receives push broadcasts, shows a status bar notification for pushed chat
 * messages and hands the bind result to IMKernel as push token.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	/**
	 * Flipped after each notification; when true, a space is appended to the ticker, so two
	 * consecutive tickers never have the same text.
	 */
	private static boolean tickerflag = false;

	/**
	 * Every notification is posted under this one id, so a new push replaces the previous
	 * notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID =1;

	/**
	 * Time of the last notification in milliseconds; it is updated even when that notification was
	 * silent.
	 */
	private static long mLastNotifyTime;
	
	static {
		// Registers the event extension parser under "jabber:client" and under the empty
		// namespace, so a parsed message's "event" extension comes back as a MessageEvent, which
		// the cast at the extension lookup relies on.
		ProviderManager.getInstance().addExtensionProvider("event", "jabber:client", new MessageEventProvider());  
		ProviderManager.getInstance().addExtensionProvider("event", "", new MessageEventProvider());   
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		XApplication.getLogger().info("push receive:" + intent.getAction());
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			if(intent.getExtras() != null){
				try{
					String content = intent.getExtras().getString("message_string");
					XApplication.getLogger().info("push message:" + content);
					// When IMKernel reports it cannot log in, the push service is stopped and the
					// message is dropped without a notification.
					if(IMKernel.canLogin() == false){
						PushManager.stopWork(context);
						return;
					}
					// Generic ticker, used when no message element supplies a nick-specific text.
					String ticker = context.getString(R.string.has_push_message);
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
	                parser.setInput(new StringReader(content));
	                int eventType = parser.getEventType();
	                // Walks every start tag and parses each "message" element, ending at the end
	                // of the document; a return inside the loop drops the whole push without a
	                // notification.
	                do
	                {
	                    if (eventType == XmlPullParser.START_TAG)
	                        if ("message".equals(parser.getName()))
	                        {
	                            Message message = (Message)PacketParserUtils.parseMessage(parser);
	                            MessageEvent messageEvent = (MessageEvent) message.getExtension("event", "jabber:client");
	                        	if(messageEvent == null){//只接收不是客户端本身产生的通知。减少不必要的事件产生及处理。
	                        		if(IMConfigManager.getInstance().isReceiveNewMessageNotify() == false){
	                        			return;
	                        		}
	                        		
	                        		String userId = StringUtils.parseName(message.getFrom());
	                        		if(!MessageNotifyManager.getInstance().isNotify(userId)){
										return;
									}
									// A message with no plain body is notified only if its first
									// body has type "mediacalllink", which gets the call text when
									// a nick is present; any other empty-body message ends
									// handling with no notification.
									if(TextUtils.isEmpty(message.getBody())){
										if(message.getBodies().size()>0
												&&"mediacalllink".equals(message.getBodies().iterator().next().attributes.getAttributeValue("type"))){
											String nick = message.attributes.getAttributeValue("nick");
											if(TextUtils.isEmpty(nick) == false){
												ticker = context.getString(R.string.statusbar_single_contact_netcall_notify,nick);
											}
										}else{
											return;
										}
									}else{
										String nick = message.attributes.getAttributeValue("nick");
										if(TextUtils.isEmpty(nick) == false){
											ticker = context.getString(R.string.statusbar_single_contact_text_notify,nick);
										}
									}
	                        	}
	                        }
	                    eventType = parser.next();
	                } while (eventType != XmlPullParser.END_DOCUMENT);
					StringBuffer sb = new StringBuffer();
			        sb.append(ticker);
			        // Notifies whenever the ticker text is non-empty; the content text keeps the
			        // ticker as it was before the alternating space was added.
			        if(sb.length() > 0){
			        	NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			        	if(tickerflag){
			        		ticker = ticker +" ";
			        	}
			            Notification n = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
			            tickerflag = !tickerflag;
			            n.flags = Notification.FLAG_AUTO_CANCEL;
			            
			            long curTime = System.currentTimeMillis();
			            boolean bSound = true;
			            // Within 2000 ms of the previous notification, sound and vibration are
			            // skipped. Example: previous at 10000 and this one at 11500 gives 1500 ≤
			            // 2000, so it is silent. Because the time is stored anyway, pushes
			            // arriving every 1.5 s all stay silent.
			            if(curTime - mLastNotifyTime <= (2 * 1000)){
							bSound = false;
						}
						mLastNotifyTime = curTime;
			            
			            if(bSound){
				            	if(IMConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
				            		 n.defaults |= android.app.Notification.DEFAULT_SOUND;
				            	}
				            	if(IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
				            		 n.defaults |= android.app.Notification.DEFAULT_VIBRATE;
				            	}
			            }
			            
			            Intent i = new Intent(XApplication.getApplication(), MainActivity.class);
			            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
		                // MainActivity, which is started with any activities above it cleared.
		                PendingIntent pi = PendingIntent.getActivity(XApplication.getApplication(), 0, i,
		                			PendingIntent.FLAG_UPDATE_CURRENT);
		                n.setLatestEventInfo(context, context.getString(R.string.app_name), 
		                        sb.toString(), pi);
		                nm.notify(NOTIFICATION_ID, StatusBarManager.onChannel(context, n));
			        }
				}catch(Exception e){
					e.printStackTrace();
				}
            }	
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			//处理绑定等方法的返回数据
			String method = intent.getStringExtra("method");
			// The error code is read from the "error_msg" extra; a missing extra counts as 0,
			// which is treated as success.
			int errorCode = intent.getIntExtra("error_msg", 0);
			XApplication.getLogger().info("method:" + method + " errorCode:" + errorCode);
			String content = "";
            if (intent.getByteArrayExtra("content") != null) {
                // The content bytes are decoded with the platform default charset.
                content =  new String (intent.getByteArrayExtra("content"));
            }
            if ("method_bind".equals(method)) {
            	XApplication.getLogger().info("bind:" + content);
                if (errorCode == 0) {
                	try{
                		// On a successful bind, response_params.user_id becomes IMKernel's push
                		// token; malformed JSON is only printed.
                		JSONObject jsonContent = new JSONObject(content);
                        JSONObject params = jsonContent.getJSONObject("response_params");
                        String userid = params.getString("user_id");
                        XApplication.getLogger().info("set push token");
                        IMKernel imKernel = IMKernel.getInstance();
                        imKernel.setPushToken(userid);
                	}catch(JSONException e){
                		e.printStackTrace();
                	}
                }else{
                    if (errorCode == 30607) {
                        Log.d("Bind Fail", "update channel token-----!");
                    }
                }
            }
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			
		}
	}
	

}
