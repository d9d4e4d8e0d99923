/*
 * Singleton tying the IM stack together: it holds the application context, the stored credentials
 * in the "im" prefs, the registered service class, the running XIMSystem and a per-user cache of
 * contacts and groups. initial must run first, because it sets the context every prefs read goes
 * through and registers the DB and IM event runners. login stores the account and calls
 * initialUserModule, which resets the cache on a user switch, points XDB at the user, creates auto
 * modules and starts push and the service. The service reports itself back through setIMSystem,
 * and IMEventRunners forward IM events to it. Contacts and groups load lazily from XDB,
 * setContacts and setGroups replace them, and logout clears it all.
 */
package com.garbenor.im;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.recentchat.RecentChatManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM kernel: holds the stored account, starts the IM service (the registered XIMSystem
 * subclass) that connects and logs in, runs the message store and the IM events, and keeps the
 * contacts and groups of the user (also while offline, from the user's XDB).
 */
public class IMKernel {

	private static final String PREFS		= "im";
	private static final String KEY_USER	= "user";
	private static final String KEY_PWD		= "pwd";
	private static final String KEY_TOKEN	= "push_token";

	private static IMKernel sInstance;

	public static synchronized IMKernel getInstance(){
		if(sInstance == null){
			sInstance = new IMKernel();
		}
		return sInstance;
	}

	public interface OnPushCallback{
		public boolean startPush();

		public void stopPush();
	}

	private Context		mContext;
	private Class<? extends XIMSystem> mIMSystemClass;
	/**
	 * Volatile because static methods and event runners read it without a lock; it stays null
	 * until the service calls setIMSystem.
	 */
	private volatile XIMSystem mIMSystem;
	/**
	 * Insertion order decides the order in which auto modules are created; registering a name
	 * again replaces its entry, including any instance.
	 */
	private final Map<String, ModuleInfo> mModules = new LinkedHashMap<String, ModuleInfo>();
	private boolean			mUsePush;
	private OnPushCallback	mPushCallback;
	/**
	 * User whose session was last started; it makes repeated initialUserModule calls for the same
	 * user return early.
	 */
	private String			mUserModuleUser;

	private final Map<String, IMContact>	mContacts = new LinkedHashMap<String, IMContact>();
	private final Map<String, IMGroup>		mGroups = new LinkedHashMap<String, IMGroup>();
	/**
	 * Set once the cache has been filled from XDB or by setContacts; guarded together with both
	 * maps by this object's lock.
	 */
	private boolean mContactsLoaded;

	private IMKernel(){
	}

	public void registerIMSystem(Class<? extends XIMSystem> c){
		mIMSystemClass = c;
	}

	/**
	 * A per-user module: with autoCreate an instance of the class is made when a user session
	 * starts (initialUserModule).
	 */
	public void registerModule(String name,Class<?> c,boolean autoCreate){
		mModules.put(name, new ModuleInfo(c, autoCreate));
	}

	public void setUsePush(boolean use,OnPushCallback callback){
		mUsePush = use;
		mPushCallback = callback;
	}

	/** Keeps the push channel's token of this device. */
	public void setPushToken(String token){
		getPrefs().edit().putString(KEY_TOKEN, token).commit();
	}

	public void initial(Application app){
		mContext = app;
		XDB.init(app);
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(EventCode.DB_SaveMessage, new MessageBaseRunner.SaveMessageRunner());
		em.registerEventRunner(EventCode.DB_DeleteMessage, new MessageBaseRunner.DeleteMessageRunner());
		RecentChatManager.getInstance();
		IMEventRunners.register(em);
		// Reads mUsePush, so setUsePush must come before initial for push to be stopped when no
		// account is stored.
		if(!canLogin() && mUsePush && mPushCallback != null){
			mPushCallback.stopPush();
		}
	}

	/** Starts the session of a user already logged in: the user's store, modules, push and IM service. */
	public void initialUserModule(String user){
		// Only the check and the cache reset happen under the lock; the XDB switch, module
		// creation and service start run outside it.
		synchronized(this){
			if(user.equals(mUserModuleUser)){
				return;
			}
			mUserModuleUser = user;
			mContacts.clear();
			mGroups.clear();
			// Resetting the flag makes the next read reload from the new user's store.
			mContactsLoaded = false;
		}
		XDB.setUserId(user);
		for(ModuleInfo mi : mModules.values()){
			// Once made, a module instance is kept for later users too, since nothing resets
			// mInstance.
			if(mi.mAutoCreate && mi.mInstance == null){
				try{
					// Needs an accessible no-argument constructor; on failure the instance stays
					// null and creation is retried at the next session start.
					mi.mInstance = mi.mClass.newInstance();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		String[] ups = new String[2];
		// canLogin fills ups, so the application is told the stored user and password.
		if(canLogin(ups) && mContext instanceof XApplication){
			((XApplication)mContext).notifyUserInitial(ups[0], ups[1]);
		}
		if(mUsePush && mPushCallback != null){
			mPushCallback.startPush();
		}
		startIMSystem();
	}

	public static boolean canLogin(){
		return canLogin(new String[2]);
	}

	/** Whether an account is stored; ups[0] gets the user, ups[1] the password. */
	public static boolean canLogin(String[] ups){
		if(getInstance().mContext == null){
			return false;
		}
		SharedPreferences sp = getInstance().getPrefs();
		String user = sp.getString(KEY_USER, null);
		String pwd = sp.getString(KEY_PWD, null);
		// Example: user "a" with an empty password passes, while an empty user fails.
		if(user == null || pwd == null || user.length() == 0){
			return false;
		}
		ups[0] = user;
		ups[1] = pwd;
		return true;
	}

	/** Stores the account and logs the IM service in with it. */
	public static void login(String user,String pwd){
		IMKernel k = getInstance();
		String old = getLocalUser();
		k.getPrefs().edit().putString(KEY_USER, user).putString(KEY_PWD, pwd).commit();
		// Clearing the session user makes initialUserModule rebuild for the new account; a
		// re-login of the same user keeps the session.
		if(old != null && !old.equals(user)){
			k.mUserModuleUser = null;
		}
		k.initialUserModule(user);
		// If the service has not registered yet, no login request is sent from here.
		XIMSystem system = k.mIMSystem;
		if(system != null){
			system.requestLogin();
		}
	}

	/** Forgets the account, logs the IM service out and stops it. */
	public static void logout(){
		IMKernel k = getInstance();
		// Credentials go first, so canLogin is already false while the service is being stopped.
		k.getPrefs().edit().remove(KEY_USER).remove(KEY_PWD).commit();
		XIMSystem system = k.mIMSystem;
		if(system != null){
			system.logout();
		}
		if(k.mContext != null && k.mIMSystemClass != null){
			k.mContext.stopService(new Intent(k.mContext, k.mIMSystemClass));
		}
		if(k.mUsePush && k.mPushCallback != null){
			k.mPushCallback.stopPush();
		}
		synchronized(k){
			k.mUserModuleUser = null;
			k.mContacts.clear();
			k.mGroups.clear();
			k.mContactsLoaded = false;
		}
		XDB.setUserId(null);
	}

	public static String getLocalUser(){
		IMKernel k = getInstance();
		if(k.mContext == null){
			return null;
		}
		return k.getPrefs().getString(KEY_USER, null);
	}

	public static boolean isLocalUser(String id){
		String user = getLocalUser();
		return user != null && user.equals(id);
	}

	public static boolean isIMConnectionAvailable(){
		XIMSystem system = getInstance().mIMSystem;
		return system != null && system.isConnectionAvailable();
	}

	/** 1 single chat, 2 group chat, 3 discussion; 0 for an unknown from type. */
	public static int fromTypeToActivityType(int fromType){
		// Known from types pass through unchanged, so activity type and from type share values;
		// any other value gives 0.
		if(fromType == XMessage.FROMTYPE_SINGLE || fromType == XMessage.FROMTYPE_GROUP
				|| fromType == XMessage.FROMTYPE_DISCUSSION){
			return fromType;
		}
		return 0;
	}

	public String getUserId(){
		return getLocalUser();
	}

	public Context getContext(){
		return mContext;
	}

	public boolean isFriend(String id){
		XIMSystem system = mIMSystem;
		// Online, the service's roster answers; offline, the cached list does.
		if(system != null && system.isConnectionAvailable()){
			return system.isFriend(id);
		}
		synchronized(this){
			loadContacts();
			return mContacts.containsKey(id);
		}
	}

	public synchronized Collection<IMContact> getAllContact(){
		loadContacts();
		return new ArrayList<IMContact>(mContacts.values());
	}

	public synchronized Collection<IMGroup> getAllGroup(){
		loadContacts();
		return new ArrayList<IMGroup>(mGroups.values());
	}

	public synchronized IMGroup getGroup(String id){
		loadContacts();
		return mGroups.get(id);
	}

	/** Replaces the friend list (from the roster) and keeps it in the user's store. */
	synchronized void setContacts(Collection<IMContact> contacts){
		// Loading first keeps groups from being skipped: without it, setting the flag below would
		// stop the stored groups from ever being read.
		loadContacts();
		mContacts.clear();
		for(IMContact c : contacts){
			mContacts.put(c.getId(), c);
		}
		mContactsLoaded = true;
		// The stored table is wiped and rewritten, so it mirrors the given list exactly.
		XDB.getInstance().deleteAll(tableOf(IMContact.class), true);
		for(IMContact c : contacts){
			XDB.getInstance().updateOrInsert(c, true);
		}
	}

	/** Replaces the group list (from the group service) and keeps it in the user's store. */
	synchronized void setGroups(Collection<IMGroup> groups){
		// Same reason as in setContacts: the contacts must be read before the flag can be set.
		loadContacts();
		mGroups.clear();
		for(IMGroup g : groups){
			mGroups.put(g.getId(), g);
		}
		XDB.getInstance().deleteAll(tableOf(IMGroup.class), true);
		for(IMGroup g : groups){
			XDB.getInstance().updateOrInsert(g, true);
		}
	}

	private void loadContacts(){
		// With no stored user the flag stays false, so a read after login still loads from the
		// store.
		if(mContactsLoaded || getLocalUser() == null){
			return;
		}
		mContactsLoaded = true;
		for(IMContact c : XDB.getInstance().readAll(IMContact.class, true)){
			mContacts.put(c.getId(), c);
		}
		for(IMGroup g : XDB.getInstance().readAll(IMGroup.class, true)){
			mGroups.put(g.getId(), g);
		}
	}

	private static String tableOf(Class<?> c){
		// Example: com.garbenor.im.IMContact becomes com_garbenor_im_IMContact.
		return c.getName().replace('.', '_');
	}

	void setIMSystem(XIMSystem system){
		mIMSystem = system;
	}

	XIMSystem getIMSystem(){
		return mIMSystem;
	}

	IMLoginInfo createIMLoginInfo(String user,String pwd){
		if(mContext instanceof XApplication){
			return ((XApplication)mContext).createIMLoginInfo(user, pwd);
		}
		// Fallback when the application is not an XApplication; IMLoginInfo's system properties
		// can still replace host and port.
		return new IMLoginInfo(user, pwd, "im.example", "127.0.0.1", 5222);
	}

	private void startIMSystem(){
		// Starts the service only when none has registered, so an already running system is not
		// started again.
		if(mContext != null && mIMSystemClass != null && mIMSystem == null){
			mContext.startService(new Intent(mContext, mIMSystemClass));
		}
	}

	private SharedPreferences getPrefs(){
		// mContext is null before initial; the static callers check it before getting here.
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static class ModuleInfo{
		final Class<?>	mClass;
		final boolean	mAutoCreate;
		Object			mInstance;

		ModuleInfo(Class<?> c,boolean autoCreate){
			mClass = c;
			mAutoCreate = autoCreate;
		}
	}

	/**
	 * Runners of the IM events; each hands the work to the running IM service and fails when
	 * there is none.
	 */
	static class IMEventRunners implements EventManager.OnEventRunner{

		static void register(AndroidEventManager em){
			IMEventRunners r = new IMEventRunners();
			// One shared runner handles every listed code and branches on the code in onEventRun.
			int[] codes = new int[]{EventCode.IM_SendMessage, EventCode.IM_ReceiveMessage,
					EventCode.IM_AddFriendVerify, EventCode.IM_AddFriendConfirm, EventCode.IM_DeleteFriend,
					EventCode.IM_GetFriendList, EventCode.IM_FriendListChanged,
					EventCode.IM_CreateGroupChat, EventCode.IM_QuitGroupChat, EventCode.IM_DeleteGroupChat,
					EventCode.IM_DeleteGroupChatMember, EventCode.IM_AddGroupChatMember,
					EventCode.IM_ChangeGroupChatName,
					EventCode.IM_GetGroupChatList, EventCode.IM_GroupChatListChanged};
			for(int code : codes){
				em.registerEventRunner(code, r);
			}
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			int code = event.getEventCode();
			// These codes only announce something, so they succeed without the service.
			if(code == EventCode.IM_ReceiveMessage || code == EventCode.IM_FriendListChanged
					|| code == EventCode.IM_GroupChatListChanged || code == EventCode.IM_DeleteGroupChat
					|| code == EventCode.IM_GetGroupChatList){
				// announcements: listeners read the params
				event.setSuccess(true);
				return;
			}
			XIMSystem system = getInstance().mIMSystem;
			if(code == EventCode.IM_SendMessage){
				XMessage xm = (XMessage)event.getParamAtIndex(0);
				// With no service the message is recorded as sent but failed and written to the
				// store, so the chat shows a failed send.
				if(system == null){
					xm.setSended();
					xm.setSendSuccess(false);
					xm.updateDB();
					return;
				}
				system.onSendEvent(event, xm);
				return;
			}
			// With no service a friend-list request still succeeds with nothing done; every other
			// request returns without marking success.
			if(system == null){
				if(code == EventCode.IM_GetFriendList){
					event.setSuccess(true);
				}
				return;
			}
			system.onIMEvent(event);
		}
	}
}
