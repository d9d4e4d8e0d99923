/*
 * Keeps one RecentChat row per conversation in the user's XDB, together with the tables that
 * decide how rows are filled. It is a singleton that, when first created, registers itself as the
 * runner of HandleRecentChat and as a listener of IM_AddBlackList. Reads and writes of a row
 * happen inside synchronized(this) in both onEventRun and clearUnreadMessageCount, so a count
 * raised by a new message and a count cleared by the chat screen don't overwrite each other.
 * Changes end with a HandleRecentChat event, bare or with its object, so listeners can reload the
 * list.
 */
package com.garbenor.im.recentchat;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.db.XDB;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.extention.blacklist.BlackListPlugin;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recent chat list. It runs HandleRecentChat (param: the object, e.g. an XMessage): the
 * provider registered for the object's class gives the row id and fills the row; a received,
 * unread message counts up the unread number. Rows are kept in the user's XDB.
 */
public class RecentChatManager implements EventManager.OnEventRunner,EventManager.OnEventListener{

	private static RecentChatManager sInstance;

	/**
	 * Lazy and synchronized, so the runner and the listener are registered exactly once, whichever
	 * thread calls first.
	 */
	public static synchronized RecentChatManager getInstance(){
		if(sInstance == null){
			sInstance = new RecentChatManager();
		}
		return sInstance;
	}

	/**
	 * Keyed by exact class. onEventRun walks up the superclasses, so a subclass of XMessage uses
	 * the XMessage provider unless one is registered for the subclass itself.
	 */
	private final Map<Class<?>, RecentChatProvider>	mMapClassToProvider = new HashMap<Class<?>, RecentChatProvider>();
	private final Map<Integer, ContentProvider>		mMapTypeToContentProvider = new HashMap<Integer, ContentProvider>();
	private final Map<String, Integer>				mMapConstantIdToActivityType = new HashMap<String, Integer>();
	/**
	 * On by default, so blacklisting a user also deletes the stored messages with that user.
	 */
	private boolean mDeleteMessageWhenAddBlack = true;

	private RecentChatManager(){
		mMapClassToProvider.put(XMessage.class, new XMessageRecentChatProvider());
		mMapConstantIdToActivityType.put("friendverify", 4);
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(com.garbenor.core.EventCode.HandleRecentChat, this);
		em.addEventListener(BlackListPlugin.IM_AddBlackList, this);
	}

	public RecentChatManager setDeleteMessageWhenAddBlack(boolean delete){
		mDeleteMessageWhenAddBlack = delete;
		return this;
	}

	public RecentChatManager registerRecentChatProvider(Class<?> c,RecentChatProvider provider){
		mMapClassToProvider.put(c, provider);
		return this;
	}

	/** The activity type of a fixed conversation id ("friendverify"), 0 for any other id. */
	public int getConstantIdActivityType(String id){
		Integer type = mMapConstantIdToActivityType.get(id);
		return type == null ? 0 : type.intValue();
	}

	public void registerContentProvider(int messageType,ContentProvider cp){
		mMapTypeToContentProvider.put(messageType, cp);
	}

	ContentProvider getContentProvider(int messageType){
		return mMapTypeToContentProvider.get(messageType);
	}

	public void clearUnreadMessageCount(String id){
		synchronized(this){
			RecentChat rc = XDB.getInstance().readById(id, RecentChat.class, true);
			// Returns before writing or pushing when there is nothing to clear, so a chat screen
			// that clears on each HandleRecentChat doesn't set off a chain of refreshes.
			if(rc == null || rc.getUnreadMessageCount() == 0){
				return;
			}
			rc.setUnreadMessageCount(0);
			XDB.getInstance().updateOrInsert(rc, true);
		}
		// A bare event, with no param, tells listeners that the list changed without touching any
		// row.
		AndroidEventManager.getInstance().pushEvent(com.garbenor.core.EventCode.HandleRecentChat);
	}

	/** All rows, newest first. */
	public List<RecentChat> getAllRecentChat(){
		List<RecentChat> rcs = XDB.getInstance().readAll(RecentChat.class, true);
		Collections.sort(rcs, new Comparator<RecentChat>() {
			@Override
			public int compare(RecentChat lhs, RecentChat rhs) {
				// Descending by time: rows with times 100 and 200 come out with 200 first. Equal
				// times compare as 0.
				return lhs.getTime() > rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
			}
		});
		return rcs;
	}

	public RecentChat getRecentChat(String id){
		return XDB.getInstance().readById(id, RecentChat.class, true);
	}

	public void deleteRecentChat(String id){
		XDB.getInstance().delete(id, RecentChat.class, true);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		Object obj = event.getParamAtIndex(0);
		if(obj == null){
			// a bare HandleRecentChat only tells listeners that the list changed
			event.setSuccess(true);
			return;
		}
		RecentChatProvider provider = null;
		// For a subclass of XMessage with no provider of its own, the loop looks up the subclass,
		// finds nothing, and takes the XMessage provider. A class with no provider anywhere up to
		// Object makes no row.
		for(Class<?> c = obj.getClass(); c != null && provider == null; c = c.getSuperclass()){
			provider = mMapClassToProvider.get(c);
		}
		if(provider == null){
			return;
		}
		String id = provider.getId(obj);
		if(id == null){
			return;
		}
		synchronized(this){
			// Read, change and write happen under the lock, so two events for one conversation
			// can't lose an unread increment.
			RecentChat rc = XDB.getInstance().readById(id, RecentChat.class, true);
			if(rc == null){
				rc = new RecentChat(id);
			}
			provider.handleRecentChat(rc, obj);
			if(obj instanceof XMessage){
				XMessage xm = (XMessage)obj;
				rc.setTime(xm.getSendTime());
				// Own messages and messages already read don't count. Three received unread
				// messages give an unread count of 3.
				if(!xm.isFromSelf() && !xm.isReaded()){
					rc.setUnreadMessageCount(rc.getUnreadMessageCount() + 1);
				}
			}
			XDB.getInstance().updateOrInsert(rc, true);
			// The updated row is returned so that listeners get it with the event.
			event.addReturnParam(rc);
		}
		event.setSuccess(true);
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only a successful blacklist changes the list. Param 0 is the blocked user's id, which is
		// also the id of that user's conversation row.
		if(event.getEventCode() == BlackListPlugin.IM_AddBlackList && event.isSuccess()){
			final String userId = (String)event.getParamAtIndex(0);
			deleteRecentChat(userId);
			if(mDeleteMessageWhenAddBlack){
				MessageBaseRunner.deleteMessages(userId);
			}
			// Pushed after the delete, so listeners reload a list without the row.
			AndroidEventManager.getInstance().pushEvent(com.garbenor.core.EventCode.HandleRecentChat);
		}
	}
}
