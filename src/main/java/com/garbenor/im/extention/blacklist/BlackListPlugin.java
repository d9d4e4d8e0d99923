/*
 * Keeps the local user's blacklist and applies it to incoming chat messages. The event runners are
 * registered in a static block when the class is first loaded. Adding and removing go through one
 * shared runner: it updates the cached set and the database, sends the block or unblock IQ, then
 * pushes IM_BlackListChanged. That event's runner just succeeds, so listeners such as the list
 * screen can refresh. The connection is kept from login to logout for sendBlock, and the id set is
 * cached per local user.
 */
package com.garbenor.im.extention.blacklist;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystemPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The user's blacklist. Ids are kept in the user's XDB; messages from a blacklisted user are
 * dropped. Adding and removing also blocks / unblocks the user on the server with a XEP-0191
 * &lt;block/&gt; / &lt;unblock/&gt; IQ when connected (no answer is awaited).
 * Events: IM_AddBlackList (String userId), IM_DeleteBlackList (String userId), both followed by
 * IM_BlackListChanged.
 */
public class BlackListPlugin extends IMSystemPlugin{

	/**
	 * Public events; callers pass the user id as param 0.
	 */
	public static final int IM_AddBlackList		= EventCode.generateEventCode();
	public static final int IM_DeleteBlackList	= EventCode.generateEventCode();
	public static final int IM_BlackListChanged	= EventCode.generateEventCode();
	/** The blacklist: returns a List of user ids (BlackListActivityPlugin). */
	static final int IM_GetBlackList			= EventCode.generateEventCode();

	public interface BlackListInterface{
		public boolean isInBlackList(String userId);

		public Collection<String> getBlackList();
	}

	private static final LocalBlackList sBlackList = new LocalBlackList();
	private static volatile Connection sConnection;

	static{
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(IM_BlackListChanged, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				event.setSuccess(true);
			}
		});
		// adds (IM_AddBlackList) or removes (IM_DeleteBlackList) the user and blocks / unblocks it
		EventManager.OnEventRunner change = new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				String userId = (String)event.getParamAtIndex(0);
				// Any event other than IM_AddBlackList is treated as a removal; only the two codes
				// registered below reach this runner.
				if(event.getEventCode() == IM_AddBlackList){
					sBlackList.add(userId);
					sendBlock("block", userId);
				}else{
					sBlackList.remove(userId);
					sendBlock("unblock", userId);
				}
				event.setSuccess(true);
				// Pushed only after the store and the server request are done, so listeners read
				// the new list.
				AndroidEventManager.getInstance().pushEvent(IM_BlackListChanged, userId);
			}
		};
		em.registerEventRunner(IM_AddBlackList, change);
		em.registerEventRunner(IM_DeleteBlackList, change);
		em.registerEventRunner(IM_GetBlackList, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				// A copy, so the caller can keep or change it without touching the cached set.
				event.addReturnParam(new ArrayList<String>(sBlackList.getBlackList()));
				event.setSuccess(true);
			}
		});
	}

	public static BlackListInterface getInterface(){
		return sBlackList;
	}

	public BlackListPlugin(){
	}

	@Override
	protected void onLogin(Connection connection) {
		sConnection = connection;
	}

	@Override
	protected void onLogout() {
		sConnection = null;
	}

	@Override
	protected boolean onInterceptReceiveMessage(Chat chat, Message message) {
		// parseName takes the local part of the sender JID, e.g. bob from bob@host/res, and
		// compares it with the stored user ids; true drops the message.
		return sBlackList.isInBlackList(StringUtils.parseName(message.getFrom()));
	}

	private static void sendBlock(final String element,String userId){
		// Read once into a local, because login or logout may change the volatile field meanwhile.
		// When offline or unauthenticated, the server is not told and only the local list changes.
		Connection c = sConnection;
		if(c == null || !c.isAuthenticated()){
			return;
		}
		// Example: user bob on service host gives jid bob@host, sent as <block
		// xmlns="urn:xmpp:blocking"><item jid="bob@host"/></block>.
		final String jid = userId + "@" + c.getServiceName();
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<" + element + " xmlns=\"urn:xmpp:blocking\"><item jid=\""
						+ StringUtils.escapeForXML(jid) + "\"/></" + element + ">";
			}
		};
		iq.setType(IQ.Type.SET);
		c.sendPacket(iq);
	}

	private static class LocalBlackList implements BlackListInterface{

		private Set<String> mIds;
		private String mUser;

		private synchronized Set<String> getIds(){
			String user = IMKernel.getLocalUser();
			// Reloads when nothing is cached yet or when the logged-in user, null included,
			// differs from the user the set was loaded for, so each account sees its own list.
			if(mIds == null || (user == null ? mUser != null : !user.equals(mUser))){
				mIds = new HashSet<String>();
				mUser = user;
				try{
					for(BlackItem item : XDB.getInstance().readAll(BlackItem.class, true)){
						mIds.add(item.getId());
					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
			}
			return mIds;
		}

		@Override
		public synchronized boolean isInBlackList(String userId) {
			return userId != null && getIds().contains(userId);
		}

		@Override
		public synchronized Collection<String> getBlackList() {
			return new ArrayList<String>(getIds());
		}

		synchronized void add(String userId){
			// Adding an id already present leaves the set unchanged and upserts the same BlackItem
			// by id.
			getIds().add(userId);
			XDB.getInstance().updateOrInsert(new BlackItem(userId), true);
		}

		synchronized void remove(String userId){
			getIds().remove(userId);
			XDB.getInstance().delete(userId, BlackItem.class, true);
		}
	}
}

/** One blacklisted user id. */
class BlackItem extends IDObject{
	private static final long serialVersionUID = 1L;

	BlackItem(String id){
		super(id);
	}
}
