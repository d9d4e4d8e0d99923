/*
 * Runs an Android service that owns one XMPP connection for the logged-in account and turns
 * stanzas into app events. Logins and delayed reconnects run on one scheduled worker thread, and
 * group-list reloads run on a second single thread. Both threads replace the shared connection
 * field under the service's lock, and a logout flag set by logout() stops pending logins and
 * reconnects. Incoming chat messages pass through the plugins first. They then split into event
 * extensions (friend and group notices) or bodies that become XMessage objects sent on through the
 * event manager. Outgoing work enters through onSendEvent and onIMEvent, and group requests block
 * until the group service answers with the same packet id.
 */
package com.garbenor.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;
import com.garbenor.im.protocol.MessageEventProvider;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.IMGlobalSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The IM service: connects to the XMPP server with the stored account (IMLoginInfo from
 * XApplication.createIMLoginInfo; reconnects after a lost connection), sends and receives the
 * messages of one-to-one chats, groups and discussions, keeps the roster as the friend list and
 * talks to the group service.
 *
 * Wire format (every stanza is a &lt;message type="chat"&gt;; "server" is the service name):
 * - A message: &lt;message id="(XMessage id)" nick="sender nick"&gt;&lt;body type="(body type of
 *   the message plugin, none for text)" ...&gt;text&lt;/body&gt;&lt;/message&gt;.
 *   To a group (gid@broadcast.server) the body also carries name="sender nick" and
 *   sponsor="sender@server"; to a discussion (qid@qz.server) the same, with nick="discussion
 *   name". The group service forwards it, id and body unchanged, from gid@broadcast.server (or
 *   qid@qz.server) to every other member, nick set to the group name.
 * - Friends: a request adds the user to the roster (subscribe) and sends
 *   &lt;event kind="addfriendask"&gt;verify text&lt;/event&gt; to him; accepting approves that
 *   subscription (subscribed), adds the requester to the roster (subscribe) and answers
 *   &lt;event kind="addfriendconfirm"/&gt;; a user who adds another one-way may send
 *   &lt;event kind="addfriend"/&gt;. A subscription request is accepted automatically from a
 *   user in the roster only.
 * - Groups: a request goes to broadcast.server (create, list) or to gid@broadcast.server (rename,
 *   quit, kick, add) with its own id; the group service answers to the sender with a message of the
 *   same id holding &lt;event kind="groupresult" request="(kind of the request)"
 *   result="ok|error" ...&gt; (an error bounce or no answer fails the request):
 *   create: &lt;event kind="creategroup" name="group name"&gt;["member id",...]&lt;/event&gt;
 *     (the creator is a member too); answer with gid="new id" name="group name"; every other
 *     member gets &lt;event kind="creategroup" gid=".." name=".."/&gt; from gid@broadcast.server;
 *   rename: &lt;event kind="renamegroup" name="new name"/&gt;;
 *   quit: &lt;event kind="quitgroup"/&gt;;
 *   kick: &lt;event kind="kickgroup"&gt;["member id",...]&lt;/event&gt;;
 *   add: &lt;event kind="addgroupmember"&gt;["user id",...]&lt;/event&gt; (by a member, within the
 *     group limit), answer with name="group name";
 *   list: &lt;event kind="grouplist"/&gt;, answer text
 *     [{"id":"..","name":"..","members":[{"id":"..","name":".."}]}] (the sender's groups).
 *   After a rename, quit, kick or add the group's members (the kicked and the added ones too) get
 *   the request's event (without result) from gid@broadcast.server and reload their group list.
 */
public class XIMSystem extends Service{

	/**
	 * Marks a group JID, built as id + GROUP_FLAG + service name; a received chat whose
	 * participant contains it is treated as a group message.
	 */
	public static final String GROUP_FLAG		= "@broadcast.";
	/**
	 * Marks a discussion JID in the same way; onProcessSingleChatBody tests GROUP_FLAG first, then
	 * this.
	 */
	public static final String DISCUSSION_FLAG	= "@qz.";

	/**
	 * Resource passed to login, so this client's full JID ends in "/android".
	 */
	private static final String RESOURCE		= "android";

	/**
	 * When true, a one-way "addfriend" notice is answered by adding the sender back and approving
	 * his subscription; this class never assigns it, so it stays false unless a subclass sets it.
	 */
	protected boolean				mIsAddFriendTwoDirection;
	protected AndroidEventManager	mEventManager;
	/**
	 * Null while logged out and between a lost connection and the next login; it is replaced under
	 * the service's lock, so several readers copy it into a local before use.
	 */
	protected Connection			mConnection;

	/**
	 * Guarded by its own monitor; getPlugins hands out a copy so plugin callbacks run without
	 * holding that lock.
	 */
	private final List<IMSystemPlugin>	mPlugins = new ArrayList<IMSystemPlugin>();
	/**
	 * One Chat per JID, so every message to a user, group or discussion reuses the same Chat and
	 * listener; cleared on logout and on a lost connection because the Chats belong to the old
	 * connection.
	 */
	private final Map<String, Chat>		mMapJidToChat = new HashMap<String, Chat>();
	/**
	 * Single thread for doLogin and the delayed reconnects, so two logins never run at the same
	 * time.
	 */
	private ScheduledExecutorService	mWorker;
	/**
	 * Single thread for group-list reloads, which block on the group service's answer, so the wait
	 * does not hold up logins or message handling.
	 */
	private ExecutorService				mGroupWorker;
	/**
	 * Account of the last completed login; doLogin compares it to skip a repeated login of the
	 * same user.
	 */
	private String	mLoginUser;
	/**
	 * Set by logout and cleared by requestLogin; doLogin and scheduleReconnect check it, so a
	 * login queued or delayed before a logout does nothing.
	 */
	private boolean	mLogout;
	/**
	 * Seconds before the next reconnect: 0 after a completed login, then 5, 10, 20, 40, 60, 60.
	 */
	private int		mReconnectDelay;

	/**
	 * Shared by every Chat, local or remote; the catch keeps an exception from one message out of
	 * Smack's listener dispatch.
	 */
	private final MessageListener mMessageListener = new MessageListener() {
		@Override
		public void processMessage(Chat chat, Message message) {
			try{
				onProcessMessage(chat, message);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mEventManager = AndroidEventManager.getInstance();
		mWorker = Executors.newSingleThreadScheduledExecutor();
		mGroupWorker = Executors.newSingleThreadExecutor();
		// The event element may arrive in the client namespace or in none, so the parser is
		// registered under both; onProcessMessage and requestGroup look both up in the same order.
		ProviderManager.getInstance().addExtensionProvider("event", "jabber:client", new MessageEventProvider());
		ProviderManager.getInstance().addExtensionProvider("event", "", new MessageEventProvider());
		// Publishes this service so IMKernel can route events to it; onDestroy removes it only if
		// it is still this instance.
		IMKernel.getInstance().setIMSystem(this);
		requestLogin();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestLogin();
		// START_STICKY lets Android restart the service after killing it; each start asks for a
		// login again, which doLogin ignores while the same user is connected.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if(IMKernel.getInstance().getIMSystem() == this){
			IMKernel.getInstance().setIMSystem(null);
		}
		// Logs out before the workers stop, so plugins get onLogout and the connection is closed;
		// a delayed login still queued after shutdown finds mLogout set and returns.
		logout();
		mWorker.shutdown();
		mGroupWorker.shutdown();
		super.onDestroy();
	}

	public void registerPlugin(IMSystemPlugin plugin){
		synchronized(mPlugins){
			mPlugins.add(plugin);
		}
		// The plugin is already in the list when onAttach runs, so login or logout callbacks from
		// other threads may reach it during attach.
		plugin.onAttach(this);
	}

	private List<IMSystemPlugin> getPlugins(){
		synchronized(mPlugins){
			return new ArrayList<IMSystemPlugin>(mPlugins);
		}
	}

	/************************************ connection ************************************/

	public boolean isConnectionAvailable(){
		// Copied once because another thread may clear the field between the null check and the
		// calls.
		Connection c = mConnection;
		return c != null && c.isConnected() && c.isAuthenticated();
	}

	/** Logs in with the stored account (on the service's worker thread) unless already in. */
	void requestLogin(){
		synchronized(this){
			// Cleared first so the queued doLogin may proceed even right after a logout.
			mLogout = false;
		}
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				doLogin();
			}
		});
	}

	/**
	 * Clears the connection under the lock before disconnecting, so a listener callback for the
	 * old connection no longer finds it current and schedules no reconnect.
	 */
	void logout(){
		final Connection c;
		synchronized(this){
			mLogout = true;
			c = mConnection;
			mConnection = null;
			mLoginUser = null;
			mMapJidToChat.clear();
		}
		for(IMSystemPlugin p : getPlugins()){
			p.onLogout();
		}
		if(c != null){
			try{
				c.disconnect();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private void doLogin(){
		String[] ups = new String[2];
		// canLogin fills ups with the stored account (user at index 0, the second value passed on
		// to createIMLoginInfo) and returns false when there is none, ending the login quietly.
		if(!IMKernel.canLogin(ups)){
			return;
		}
		synchronized(this){
			if(mLogout){
				return;
			}
			// The same user already connected and authenticated: a repeated request does nothing.
			if(ups[0].equals(mLoginUser) && isConnectionAvailable()){
				return;
			}
		}
		// A different user or a dead connection is torn down first; logout sets mLogout, so it is
		// cleared again or the check after login would drop this connection.
		if(mConnection != null){
			logout();
			synchronized(this){
				mLogout = false;
			}
		}
		IMLoginInfo info = IMKernel.getInstance().createIMLoginInfo(ups[0], ups[1]);
		ConnectionConfiguration cc = new ConnectionConfiguration(info.getIP(), info.getPort(), info.getServer());
		// Security is disabled and Smack's own reconnection is off; lost connections are retried
		// by scheduleReconnect with its own backoff.
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setReconnectionAllowed(false);
		cc.setRosterLoadedAtLogin(true);
		cc.setSendPresence(true);
		final XMPPConnection c = new XMPPConnection(cc);
		try{
			c.connect();
			// Remote chats get the shared listener here; local ones get it from createChat in
			// getOrCreateChat.
			c.getChatManager().addChatListener(new ChatManagerListener() {
				@Override
				public void chatCreated(Chat chat, boolean createdLocally) {
					if(!createdLocally){
						chat.addMessageListener(mMessageListener);
					}
				}
			});
			// The default is set before login so this connection's roster starts in manual mode;
			// it is set again on the roster after login.
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
			// approves a subscription from a user in the roster; a stranger's waits for the verify list
			c.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					if(((Presence)packet).getType() == Presence.Type.subscribe && c.getRoster().contains(packet.getFrom())){
						Presence approve = new Presence(Presence.Type.subscribed);
						approve.setTo(packet.getFrom());
						c.sendPacket(approve);
					}
				}
			}, new PacketTypeFilter(Presence.class));
			synchronized(this){
				// set before the login: stored messages may come at once
				mConnection = c;
			}
			c.login(info.getUser(), info.getPwd(), RESOURCE);
			c.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
			c.getRoster().addRosterListener(new RosterListener() {
				@Override
				public void entriesAdded(Collection<String> addresses) {
					onRosterChanged();
				}

				@Override
				public void entriesUpdated(Collection<String> addresses) {
					onRosterChanged();
				}

				@Override
				public void entriesDeleted(Collection<String> addresses) {
					onRosterChanged();
				}

				@Override
				public void presenceChanged(Presence presence) {
				}
			});
			// Only a close on error leads to a reconnect; a normal close follows from logout.
			c.addConnectionListener(new ConnectionListener() {
				@Override
				public void connectionClosed() {
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					onConnectionLost(c, e);
				}

				@Override
				public void reconnectingIn(int seconds) {
				}

				@Override
				public void reconnectionSuccessful() {
				}

				@Override
				public void reconnectionFailed(Exception e) {
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			// connected but not authenticated, and the authentication failed: the server refused the
			// login (no answer in time is retried like a lost connection)
			boolean refused = c.isConnected() && !c.isAuthenticated() && String.valueOf(e).contains("failed");
			// Undoes the early publish only if no other login has replaced it since.
			synchronized(this){
				if(mConnection == c){
					mConnection = null;
				}
			}
			try{
				c.disconnect();
			}catch(Exception e1){
				e1.printStackTrace();
			}
			// A refused login is not retried; the login screen opens with type 23 instead.
			if(refused){
				launchLoginActivity(23);
				return;
			}
			scheduleReconnect();
			return;
		}
		synchronized(this){
			// A logout or another login happened while this one ran; this connection is then
			// dropped without telling the plugins.
			if(mLogout || mConnection != c){
				c.disconnect();
				return;
			}
			mLoginUser = ups[0];
			// Resets the backoff, so the next lost connection waits 5 seconds again.
			mReconnectDelay = 0;
		}
		// Plugins see the new connection before the friend list is loaded and the group list is
		// asked for.
		for(IMSystemPlugin p : getPlugins()){
			p.onLogin(c);
		}
		loadFriendList();
		mEventManager.pushEvent(EventCode.IM_GetFriendList);
		// Fetched on the group worker because requestGroup blocks up to the reply timeout.
		mGroupWorker.execute(new Runnable() {
			@Override
			public void run() {
				try{
					requestGroupList();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	private void onConnectionLost(Connection c,Exception e){
		synchronized(this){
			// A callback from a connection that was already replaced or logged out is ignored.
			if(c != mConnection){
				return;
			}
			mConnection = null;
			mMapJidToChat.clear();
		}
		// A resource conflict closes the stream with an error whose text contains "conflict".
		if(String.valueOf(e).contains("conflict")){
			// logged in elsewhere with this account: no reconnect, the login screen opens
			launchLoginActivity(21);
			return;
		}
		scheduleReconnect();
	}

	/** Opens the login screen registered under the activity type (21 conflict, 23 login refused). */
	protected void launchLoginActivity(int activityType){
		Intent intent = ActivityType.createIntent(this, activityType);
		if(intent != null){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private void scheduleReconnect(){
		synchronized(this){
			// No reconnect after logout or once the service is being destroyed.
			if(mLogout || mWorker.isShutdown()){
				return;
			}
			// Doubling with a cap: after failures the waits run 5, 10, 20, 40, 60 seconds, then 60
			// each time.
			mReconnectDelay = mReconnectDelay == 0 ? 5 : Math.min(mReconnectDelay * 2, 60);
		}
		mWorker.schedule(new Runnable() {
			@Override
			public void run() {
				doLogin();
			}
		}, mReconnectDelay, TimeUnit.SECONDS);
	}

	/************************************ ids ************************************/

	protected String getServer(){
		// Uses the live connection's service name; without one, it derives the server from the
		// stored account.
		Connection c = mConnection;
		if(c != null){
			return c.getServiceName();
		}
		String[] ups = new String[2];
		IMKernel.canLogin(ups);
		return IMKernel.getInstance().createIMLoginInfo(ups[0], ups[1]).getServer();
	}

	protected String getLocalUser(){
		return IMKernel.getLocalUser();
	}

	protected String getLoginNick(){
		String user = getLocalUser();
		String nick = VCardProvider.getInstance().getCacheName(user);
		return TextUtils.isEmpty(nick) ? user : nick;
	}

	protected String addSuffixUserJid(String userId){
		return userId + "@" + getServer();
	}

	protected String removeSuffix(String jid){
		if(jid == null){
			return null;
		}
		int pos = jid.indexOf('@');
		if(pos < 0){
			return StringUtils.parseBareAddress(jid);
		}
		return jid.substring(0, pos);
	}

	protected boolean isLocalId(String userId){
		return userId != null && userId.equals(getLocalUser());
	}

	/**
	 * Builds the JID from the id and type, e.g. group "g1" gives "g1" + GROUP_FLAG + server; the
	 * connection must be live, and onSendEvent checks this before doSend.
	 */
	protected Chat getOrCreateChat(String toId,int fromType){
		String jid;
		if(fromType == XMessage.FROMTYPE_GROUP){
			jid = toId + GROUP_FLAG + getServer();
		}else if(fromType == XMessage.FROMTYPE_DISCUSSION){
			jid = toId + DISCUSSION_FLAG + getServer();
		}else{
			jid = addSuffixUserJid(toId);
		}
		// Locked together with the clear in logout and onConnectionLost, so no Chat of an old
		// connection is cached after it.
		synchronized(this){
			Chat chat = mMapJidToChat.get(jid);
			if(chat == null){
				chat = mConnection.getChatManager().createChat(jid, mMessageListener);
				mMapJidToChat.put(jid, chat);
			}
			return chat;
		}
	}

	/************************************ send ************************************/

	/** IM_SendMessage: uploads the file first where the type needs it, then sends. */
	void onSendEvent(Event event,XMessage xm) throws Exception{
		MessageUploadProcessor up = MessageUploadProcessor.getMessageUploadProcessor(xm.getType());
		if(up != null && !xm.isUploadSuccess()){
			up.requestUpload(xm);
			return;
		}
		if(!isConnectionAvailable()){
			// Offline: the message is saved as sent and failed, no exception is thrown and the
			// event is not marked a success.
			xm.setSended();
			xm.setSendSuccess(false);
			xm.updateDB();
			return;
		}
		try{
			doSend(xm);
			xm.setSended();
			xm.setSendSuccess(true);
			event.setSuccess(true);
		}catch(Exception e){
			xm.setSended();
			xm.setSendSuccess(false);
			// Rethrown so the event reports the failure; the finally block saves the send state in
			// both cases.
			throw e;
		}finally{
			xm.updateDB();
		}
	}

	protected void doSend(XMessage xm) throws XMPPException{
		Chat chat = getOrCreateChat(xm.getOtherSideId(), xm.getFromType());
		Message message = new Message();
		onSendInit(message, xm);
		chat.sendMessage(message);
	}

	protected void onSendInit(Message message,XMessage xm){
		// The packet id is the XMessage id, so onCreateReceiveXMessageId on the receiving side
		// reuses it and a forwarded group copy keeps it.
		message.setPacketID(xm.getId());
		message.setType(Message.Type.chat);
		message.setBody(xm.getContent() == null ? "" : xm.getContent());
		// The body without a language, the one setBody created just above.
		Message.Body body = message.getMessageBody(null);
		String bodyType = MessagePlugin.getBodyType(xm.getType());
		if(!TextUtils.isEmpty(bodyType)){
			body.attributes.addAttribute("type", bodyType);
		}
		// Discussion messages get no nick attribute from this method.
		if(xm.getFromType() != XMessage.FROMTYPE_DISCUSSION){
			message.attributes.addAttribute("nick", getLoginNick());
		}
		if(xm.getFromType() == XMessage.FROMTYPE_GROUP || xm.getFromType() == XMessage.FROMTYPE_DISCUSSION){
			body.attributes.addAttribute("name", getLoginNick());
			body.attributes.addAttribute("sponsor", addSuffixUserJid(getLocalUser()));
		}
		// The type processor runs last, after all common attributes are set.
		MessageTypeProcessor p = MessagePlugin.getMessageTypeProcessor(xm.getType());
		if(p != null){
			p.onBuildSendXmlAttribute(message, xm, body);
		}
	}

	/************************************ receive ************************************/

	private void onProcessMessage(Chat chat,Message message){
		// Error bounces, including those of messages this user sent, are dropped.
		if(message.getType() == Message.Type.error){
			return;
		}
		// The first plugin that returns true consumes the message; later plugins and the handlers
		// below never see it.
		for(IMSystemPlugin p : getPlugins()){
			if(p.onInterceptReceiveMessage(chat, message)){
				return;
			}
		}
		PacketExtension pe = message.getExtension("event", "jabber:client");
		if(!(pe instanceof MessageEvent)){
			pe = message.getExtension("event", "");
		}
		if(pe instanceof MessageEvent){
			MessageEvent event = (MessageEvent)pe;
			// Gives the event a non-null kind for the handlers, including overrides in subclasses.
			if(event.mAttris.getAttributeValue("kind") == null){
				event.mAttris.addAttribute("kind", "");
			}
			onProcessSingleChatEvent(chat, message, event);
		}else{
			Message.Body body = message.getMessageBody(null);
			if(body != null){
				onProcessSingleChatBody(chat, message, body);
			}
		}
	}

	protected void onProcessSingleChatBody(Chat chat,Message message,Message.Body body){
		String participant = chat.getParticipant();
		XMessage xm = onCreateXMessage(onCreateReceiveXMessageId(message), parseMessageType(body));
		// A forwarded group or discussion message comes from the group JID, so the sender is taken
		// from the body: sponsor "u1@server" gives user "u1", and name gives the sender's nick.
		if(participant.contains(GROUP_FLAG) || participant.contains(DISCUSSION_FLAG)){
			xm.setFromType(participant.contains(GROUP_FLAG) ? XMessage.FROMTYPE_GROUP : XMessage.FROMTYPE_DISCUSSION);
			xm.setGroupId(removeSuffix(participant));
			xm.setGroupName(message.attributes.getAttributeValue("nick"));
			xm.setUserId(removeSuffix(body.attributes.getAttributeValue("sponsor")));
			xm.setUserName(body.attributes.getAttributeValue("name"));
		}else{
			xm.setFromType(XMessage.FROMTYPE_SINGLE);
			xm.setUserId(removeSuffix(participant));
			xm.setUserName(message.attributes.getAttributeValue("nick"));
		}
		xm.setContent(body.getMessage());
		MessageTypeProcessor p = MessagePlugin.getMessageTypeProcessor(xm.getType());
		if(p != null){
			p.onParseReceiveAttribute(xm, message, body);
		}
		onSetMessageCommonValue(xm, message);
		// A copy of a message this account sent is stored as read, sent and successful.
		if(isLocalId(xm.getUserId())){
			xm.setFromSelf(true);
			xm.setReaded(true);
			xm.setSended();
			xm.setSendSuccess(true);
		}else{
			// Caches the display name under the other side's id: the group name for group
			// messages, the sender's nick otherwise.
			String name = xm.isFromGroup() ? xm.getGroupName() : xm.getUserName();
			if(!TextUtils.isEmpty(name)){
				VCardProvider.getInstance().saveName(xm.getOtherSideId(), name,
						IMKernel.fromTypeToActivityType(xm.getFromType()));
			}
		}
		onReceiveMessage(xm);
	}

	protected void onProcessSingleChatEvent(Chat chat,Message message,MessageEvent event){
		String kind = event.mAttris.getAttributeValue("kind");
		if("addfriendask".equals(kind)){
			// A friend request becomes a text message in the "friendverify" pseudo group, with a
			// fresh id and the verify text as content.
			XMessage xm = onCreateXMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
			xm.setFromType(XMessage.FROMTYPE_GROUP);
			xm.setGroupId("friendverify");
			xm.setUserId(removeSuffix(chat.getParticipant()));
			xm.setUserName(message.attributes.getAttributeValue("nick"));
			xm.setContent(event.getContent());
			xm.setSendTime(parseMessageSendTime(message));
			onReceiveMessage(xm);
		}else if("addfriend".equals(kind)){
			onProcessAddFriendKindMessage(chat, message, event);
		}else if("addfriendconfirm".equals(kind)){
			onProcessAddFriendConfirmKindMessage(chat, message, event);
		}else if("creategroup".equals(kind) || "renamegroup".equals(kind)
				|| "quitgroup".equals(kind) || "kickgroup".equals(kind) || "addgroupmember".equals(kind)){
			mGroupWorker.execute(new Runnable() {
				@Override
				public void run() {
					try{
						requestGroupList();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}

	/** Someone added this user one-way; with two-direction friends he is added back. */
	protected void onProcessAddFriendKindMessage(Chat chat,Message message,MessageEvent event){
		String userId = removeSuffix(chat.getParticipant());
		// Only when two-direction friends are on and the sender is not already a friend.
		if(mIsAddFriendTwoDirection && !isFriend(userId)){
			try{
				doAddFriendOneDirection(userId, message.attributes.getAttributeValue("nick"));
				// approves the subscription he asked for
				Presence approve = new Presence(Presence.Type.subscribed);
				approve.setTo(addSuffixUserJid(userId));
				mConnection.sendPacket(approve);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/** The request of this user was accepted: the other one becomes a friend here too. */
	protected void onProcessAddFriendConfirmKindMessage(Chat chat,Message message,MessageEvent event){
		String userId = removeSuffix(chat.getParticipant());
		// Adds the accepting user unless he is already a friend here.
		if(!isFriend(userId)){
			try{
				doAddFriendOneDirection(userId, message.attributes.getAttributeValue("nick"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	protected XMessage onCreateXMessage(String id,int type){
		return IMGlobalSetting.msgFactory.createXMessage(id, type);
	}

	protected String onCreateReceiveXMessageId(Message message){
		String id = message.getPacketID();
		// A missing id is replaced by a new XMessage id.
		return TextUtils.isEmpty(id) || Packet.ID_NOT_AVAILABLE.equals(id) ? XMessage.buildMessageId() : id;
	}

	protected int parseMessageType(Message.Body body){
		String type = body.attributes.getAttributeValue("type");
		if(!TextUtils.isEmpty(type)){
			int t = MessagePlugin.getMessageType(type);
			// A result of 0 or below means an unknown body type, which falls back to text.
			if(t > 0){
				return t;
			}
		}
		return XMessage.TYPE_TEXT;
	}

	/** The time the message was sent: the delay stamp of a stored (offline) message, else now. */
	protected long parseMessageSendTime(Message message){
		// Reads the delay stamp of the current delay extension first, then the legacy
		// jabber:x:delay one.
		PacketExtension pe = message.getExtension("delay", "urn:xmpp:delay");
		if(!(pe instanceof DelayInformation)){
			pe = message.getExtension("x", "jabber:x:delay");
		}
		if(pe instanceof DelayInformation && ((DelayInformation)pe).getStamp() != null){
			return ((DelayInformation)pe).getStamp().getTime();
		}
		return XApplication.getFixSystemTime();
	}

	protected void onSetMessageCommonValue(XMessage xm,Message m){
		xm.setSendTime(parseMessageSendTime(m));
	}

	protected void onReceiveMessage(XMessage xm){
		mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
	}

	/************************************ friends ************************************/

	protected boolean isFriend(String userId){
		Connection c = mConnection;
		if(c == null){
			// Offline, the cached contact list answers instead of the roster.
			return IMKernel.getInstance().getAllContact().contains(new IMContact(userId, null));
		}
		return isFriendEntry(c.getRoster().getEntry(addSuffixUserJid(userId)));
	}

	private static boolean isFriendEntry(RosterEntry e){
		// Only "both" and "to" count as friends, where this user gets the other's presence;
		// pending "from" or "none" entries do not.
		return e != null && (e.getType() == RosterPacket.ItemType.both || e.getType() == RosterPacket.ItemType.to);
	}

	/** Adds the user to the roster (and asks for his presence). */
	protected void doAddFriendOneDirection(String userId,String name) throws Exception{
		Connection c = mConnection;
		if(c == null){
			throw new XMPPException("not connected");
		}
		// Creating the entry also sends the subscribe request.
		c.getRoster().createEntry(addSuffixUserJid(userId), name, null);
	}

	private void onRosterChanged(){
		loadFriendList();
		mEventManager.pushEvent(EventCode.IM_FriendListChanged);
	}

	/**
	 * Rebuilds the whole contact list from the roster; an entry without a name falls back to the
	 * cached name.
	 */
	private void loadFriendList(){
		Connection c = mConnection;
		if(c == null){
			return;
		}
		List<IMContact> contacts = new ArrayList<IMContact>();
		for(RosterEntry e : c.getRoster().getEntries()){
			if(isFriendEntry(e)){
				String id = removeSuffix(e.getUser());
				String name = e.getName();
				if(TextUtils.isEmpty(name)){
					name = VCardProvider.getInstance().getCacheName(id);
				}
				contacts.add(new IMContact(id, name));
			}
		}
		IMKernel.getInstance().setContacts(contacts);
	}

	private Message buildEventMessage(String to,String kind,String content){
		// Every event message carries the sender's nick in the nick attribute.
		Message m = new Message(to, Message.Type.chat);
		m.attributes.addAttribute("nick", getLoginNick());
		MessageEvent event = new MessageEvent();
		event.mAttris.addAttribute("kind", kind);
		if(content != null){
			event.setContent(content);
		}
		m.addExtension(event);
		return m;
	}

	/************************************ events ************************************/

	/** Runs the IM events other than sending (params as in EventCode). */
	void onIMEvent(Event event) throws Exception{
		int code = event.getEventCode();
		// The friend list can be read without a connection; every other event needs one.
		if(code == EventCode.IM_GetFriendList){
			loadFriendList();
			event.setSuccess(true);
			return;
		}
		Connection c = mConnection;
		if(c == null || !isConnectionAvailable()){
			throw new XMPPException(getString(R.string.imcore_not_connected));
		}
		if(code == EventCode.IM_AddFriendVerify){
			String userId = (String)event.getParamAtIndex(0);
			String text = (String)event.getParamAtIndex(1);
			doAddFriendOneDirection(userId, VCardProvider.getInstance().getCacheName(userId));
			// The roster entry (and its subscribe) goes out before the ask event with the verify
			// text.
			c.sendPacket(buildEventMessage(addSuffixUserJid(userId), "addfriendask", text));
			event.setSuccess(true);
		}else if(code == EventCode.IM_AddFriendConfirm){
			String userId = (String)event.getParamAtIndex(0);
			if(!isFriend(userId)){
				doAddFriendOneDirection(userId, VCardProvider.getInstance().getCacheName(userId));
			}
			// approves the subscription his request asked for
			Presence approve = new Presence(Presence.Type.subscribed);
			approve.setTo(addSuffixUserJid(userId));
			c.sendPacket(approve);
			c.sendPacket(buildEventMessage(addSuffixUserJid(userId), "addfriendconfirm", null));
			event.setSuccess(true);
		}else if(code == EventCode.IM_DeleteFriend){
			String userId = (String)event.getParamAtIndex(0);
			RosterEntry e = c.getRoster().getEntry(addSuffixUserJid(userId));
			if(e != null){
				// Removing the entry drops the subscriptions both ways; the list is rebuilt right
				// after.
				c.getRoster().removeEntry(e);
			}
			loadFriendList();
			event.setSuccess(true);
		}else if(code == EventCode.IM_CreateGroupChat){
			String name = (String)event.getParamAtIndex(0);
			Collection<?> members = (Collection<?>)event.getParamAtIndex(1);
			JSONArray ja = new JSONArray();
			List<String> names = new ArrayList<String>();
			names.add(getLoginNick());
			if(members != null){
				for(Object o : members){
					// Members may be IDObjects or plain ids; only NameObjects with a name add to
					// the default name.
					String id = o instanceof IDObject ? ((IDObject)o).getId() : String.valueOf(o);
					ja.put(id);
					if(o instanceof NameObject && !TextUtils.isEmpty(((NameObject)o).getName())){
						names.add(((NameObject)o).getName());
					}
				}
			}
			if(TextUtils.isEmpty(name)){
				// Without a name, the group is named after the creator and the members, e.g.
				// "Me,A,B".
				name = TextUtils.join(",", names);
			}
			Message m = buildEventMessage("broadcast." + getServer(), "creategroup", ja.toString());
			((MessageEvent)m.getExtension("event", "jabber:client")).mAttris.addAttribute("name", name);
			// Blocks until the group service answers or the reply timeout passes.
			MessageEvent answer = requestGroup(m);
			String gid = answer.mAttris.getAttributeValue("gid");
			String gname = answer.mAttris.getAttributeValue("name");
			VCardProvider.getInstance().saveName(gid, gname, XMessage.FROMTYPE_GROUP);
			event.addReturnParam(gid);
			event.addReturnParam(gname);
			event.setSuccess(true);
			// Reloads the list on this thread so the new group is there when the caller goes on.
			requestGroupList();
		}else if(code == EventCode.IM_ChangeGroupChatName){
			String gid = (String)event.getParamAtIndex(0);
			String name = (String)event.getParamAtIndex(1);
			Message m = buildEventMessage(gid + GROUP_FLAG + getServer(), "renamegroup", null);
			((MessageEvent)m.getExtension("event", "jabber:client")).mAttris.addAttribute("name", name);
			requestGroup(m);
			VCardProvider.getInstance().saveName(gid, name, XMessage.FROMTYPE_GROUP);
			event.setSuccess(true);
			requestGroupList();
		}else if(code == EventCode.IM_QuitGroupChat){
			String gid = (String)event.getParamAtIndex(0);
			requestGroup(buildEventMessage(gid + GROUP_FLAG + getServer(), "quitgroup", null));
			event.setSuccess(true);
			requestGroupList();
		}else if(code == EventCode.IM_DeleteGroupChatMember){
			String gid = (String)event.getParamAtIndex(0);
			Collection<?> ids = (Collection<?>)event.getParamAtIndex(1);
			JSONArray ja = new JSONArray();
			// Ids are sent as strings, taken as they are.
			for(Object o : ids){
				ja.put(String.valueOf(o));
			}
			requestGroup(buildEventMessage(gid + GROUP_FLAG + getServer(), "kickgroup", ja.toString()));
			event.setSuccess(true);
			requestGroupList();
		}else if(code == EventCode.IM_AddGroupChatMember){
			String gid = (String)event.getParamAtIndex(0);
			JSONArray ja = new JSONArray();
			for(Object o : (Collection<?>)event.getParamAtIndex(1)){
				ja.put(o instanceof IDObject ? ((IDObject)o).getId() : String.valueOf(o));
			}
			MessageEvent answer = requestGroup(buildEventMessage(gid + GROUP_FLAG + getServer(),
					"addgroupmember", ja.toString()));
			event.addReturnParam(gid);
			event.addReturnParam(answer.mAttris.getAttributeValue("name"));
			event.setSuccess(true);
			requestGroupList();
		}
	}

	/** Sends a request to the group service and waits for its answer (same packet id). */
	private MessageEvent requestGroup(Message m) throws XMPPException{
		Connection c = mConnection;
		if(c == null){
			throw new XMPPException(getString(R.string.imcore_not_connected));
		}
		// The collector exists before the send, so a fast answer is not missed.
		PacketCollector pc = c.createPacketCollector(new PacketIDFilter(m.getPacketID()));
		try{
			c.sendPacket(m);
			// nextResult returns null when the reply timeout passes.
			Packet p = pc.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if(p == null){
				throw new XMPPException(getString(R.string.imcore_group_no_answer));
			}
			PacketExtension pe = p.getExtension("event", "jabber:client");
			if(!(pe instanceof MessageEvent)){
				pe = p.getExtension("event", "");
			}
			if(!(pe instanceof MessageEvent)
					|| !"ok".equals(((MessageEvent)pe).mAttris.getAttributeValue("result"))){
				throw new XMPPException(getString(R.string.imcore_group_failed));
			}
			return (MessageEvent)pe;
		}finally{
			// The collector is always cancelled so it stops collecting packets.
			pc.cancel();
		}
	}

	/** Asks the group service for the user's groups and replaces the group list with them. */
	private void requestGroupList() throws Exception{
		MessageEvent answer = requestGroup(buildEventMessage("broadcast." + getServer(), "grouplist", null));
		List<IMGroup> groups = new ArrayList<IMGroup>();
		String content = answer.getContent();
		// An empty answer counts as no groups.
		JSONArray ja = new JSONArray(TextUtils.isEmpty(content) ? "[]" : content);
		for(int i = 0; i < ja.length(); ++i){
			JSONObject jo = ja.getJSONObject(i);
			IMGroup g = new IMGroup(jo.getString("id"), jo.optString("name"));
			List<IMContact> members = new ArrayList<IMContact>();
			JSONArray jm = jo.optJSONArray("members");
			if(jm != null){
				for(int j = 0; j < jm.length(); ++j){
					JSONObject m = jm.getJSONObject(j);
					members.add(new IMContact(m.getString("id"), m.optString("name")));
				}
			}
			g.setMembers(members);
			groups.add(g);
			// Caches each group's name so its messages show it.
			VCardProvider.getInstance().saveName(g.getId(), g.getName(), XMessage.FROMTYPE_GROUP);
		}
		Collection<IMGroup> old = IMKernel.getInstance().getAllGroup();
		IMKernel.getInstance().setGroups(groups);
		// A group missing from the new list, by IMGroup.equals, gets IM_DeleteGroupChat.
		for(IMGroup g : old){
			if(!groups.contains(g)){
				mEventManager.pushEvent(EventCode.IM_DeleteGroupChat, g.getId());
			}
		}
		mEventManager.pushEvent(EventCode.IM_GetGroupChatList);
		mEventManager.pushEvent(EventCode.IM_GroupChatListChanged);
	}
}
