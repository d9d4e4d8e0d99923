/*
 * Shows the user's groups and contacts in one letter-sorted list by placing a group adapter and a
 * contact adapter inside a LetterSortAdpaterWrapper. Both lists are copied from IMKernel at start
 * and again whenever a friend or group event finishes. Check state lives in maps keyed by IDObject
 * id, which both adapters query through isCheck. The OK button turns the checked contacts into a
 * create-group or add-member event, and onEventRunEnd opens the resulting chat. The search field
 * filters the wrapper, and a context menu deletes a friend or leaves a group.
 */
package com.garbenor.im.ui.friend;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The address book: the user's groups, then the friends sorted by letter, with a search field.
 * A tap opens the chat; in check mode (extra "ischeck") it checks the row instead, and OK makes
 * a group of the checked friends (plus extra "defaultUserId") or, with extra "id", adds them to
 * that group. A long press offers to delete the
 * friend or leave the group. Layout activity_addressbooks.
 */
public class AddressBooksActivity extends PullToRefreshActivity implements View.OnClickListener,
		TextWatcher, OnCheckCallBack, OnChildViewClickListener {

	/**
	 * One menu id serves both actions; mContextMenuItem decides whether it deletes a friend or
	 * leaves a group.
	 */
	private static final int MENU_DELETE = 1;

	/**
	 * Null or empty means OK creates a new group; any other value means OK adds members to this
	 * group.
	 */
	protected String mGroupId;

	/**
	 * Only passed to the adapters when they are made, so changing it later does not reach them.
	 */
	protected boolean mIsCheck;

	protected EditText mEditText;

	protected IMContactAdapter mContactAdapter;

	protected IMGroupAdapter mGroupAdapter;

	protected LetterSortAdpaterWrapper mLetterSortAdapter;

	/** Checked items by id, in check order. */
	protected Map<String, Object> mMapCheckIdToItem = new LinkedHashMap<String, Object>();

	/** Checked friends: user id to user id. */
	protected Map<String, String> mMapCheckUserIds = new LinkedHashMap<String, String>();

	/**
	 * Names of checked contacts, kept in step with mMapCheckUserIds.
	 */
	protected Map<String, String> mMapUserIdToName = new LinkedHashMap<String, String>();

	/**
	 * The item under the long-pressed row. It is set anew each time a menu is built.
	 */
	private Object mContextMenuItem;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_addressbooks;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// read before the adapters are made (in super.onCreate); a subclass may have set them
		mIsCheck = mIsCheck || getIntent().getBooleanExtra("ischeck", false);
		// An id set by a subclass before this point is kept.
		if (mGroupId == null) {
			mGroupId = getIntent().getStringExtra("id");
		}
		super.onCreate(savedInstanceState);

		mEditText = (EditText) findViewById(R.id.etSearch);
		if (mEditText != null) {
			mEditText.addTextChangedListener(this);
		}
		View ok = findViewById(R.id.btnOK);
		if (ok != null) {
			ok.setOnClickListener(this);
		}
		// A long press on a row opens the delete menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		// The other codes handled in onEventRunEnd are ones this screen pushes itself.
		addAndManageEventListener(EventCode.IM_GetFriendList);
		addAndManageEventListener(EventCode.IM_FriendListChanged);
		addAndManageEventListener(EventCode.IM_GetGroupChatList);
		addAndManageEventListener(EventCode.IM_GroupChatListChanged);

		// Shows what the kernel already holds, before any list request completes.
		updateContacts();
		updateGroups();
	}

	protected IMContactAdapter onCreateContactAdapter() {
		IMContactAdapter adapter = new IMContactAdapter(this);
		// Each adapter gets this activity as its check callback, so isCheck decides every row's
		// check mark.
		adapter.setOnCheckCallBack(this);
		adapter.setOnChildViewClickListener(this);
		adapter.setIsCheck(mIsCheck);
		return adapter;
	}

	protected IMGroupAdapter onCreateGroupAdapter() {
		IMGroupAdapter adapter = new IMGroupAdapter(this);
		adapter.setOnCheckCallBack(this);
		adapter.setOnChildViewClickListener(this);
		adapter.setIsCheck(mIsCheck);
		return adapter;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mContactAdapter = onCreateContactAdapter();
		mGroupAdapter = onCreateGroupAdapter();
		// Groups come before contacts, and LetterSectionAdapter makes the letter header rows.
		mLetterSortAdapter = new LetterSortAdpaterWrapper().addAdapter(mGroupAdapter)
				.addAdapter(mContactAdapter).setSectionAdapter(new LetterSectionAdapter());
		return mLetterSortAdapter;
	}

	/** A pull reloads the friend list. */
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		// Only the friend list is requested again; groups are not.
		pushEventRefresh(EventCode.IM_GetFriendList);
	}

	protected void updateContacts() {
		if (mContactAdapter != null) {
			// Replaces the whole list, so rows deleted on the server vanish.
			mContactAdapter.replaceAll(IMKernel.getInstance().getAllContact());
		}
	}

	protected void updateGroups() {
		if (mGroupAdapter != null) {
			mGroupAdapter.replaceAll(IMKernel.getInstance().getAllGroup());
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_GetFriendList || code == EventCode.IM_FriendListChanged
				|| code == EventCode.IM_DeleteFriend) {
			updateContacts();
		} else if (code == EventCode.IM_GetGroupChatList || code == EventCode.IM_GroupChatListChanged
				|| code == EventCode.IM_QuitGroupChat) {
			updateGroups();
		} else if (code == EventCode.IM_CreateGroupChat || code == EventCode.IM_AddGroupChatMember) {
			if (event.isSuccess()) {
				// Return params 0 and 1 are passed in the same order onGroupClicked uses, id then
				// name. The screen then closes.
				ActivityType.launchChatActivity(this, 2, (String) event.getReturnParamAtIndex(0),
						(String) event.getReturnParamAtIndex(1));
				finish();
			} else {
				// The failure toast depends on which action failed.
				mToastManager.show(code == EventCode.IM_CreateGroupChat ? R.string.userdetail_create_group_faile
						: R.string.imfriend_add_member_fail);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if (item instanceof IMContact) {
			onContactClicked((IMContact) item);
		} else if (item instanceof IMGroup) {
			onGroupClicked((IMGroup) item);
		}
	}

	protected void onContactClicked(IMContact contact) {
		if (mIsCheck) {
			checkItem(contact);
		} else {
			// Contacts open a chat of type 1 and groups a chat of type 2.
			ActivityType.launchChatActivity(this, 1, contact.getId(), contact.getName());
		}
	}

	protected void onGroupClicked(IMGroup group) {
		if (mIsCheck) {
			checkItem(group);
		} else {
			ActivityType.launchChatActivity(this, 2, group.getId(), group.getName());
		}
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		// Tapping a check box toggles the row whether or not the screen is in check mode.
		if (viewId == R.id.ivCheck && item != null) {
			checkItem(item);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOK) {
			createGroupOrAddGroupMember();
		}
	}

	/************************************ check ************************************/

	@Override
	public boolean isCheck(Object item) {
		// Anything that is not an IDObject is never checked.
		return item instanceof IDObject && mMapCheckIdToItem.containsKey(((IDObject) item).getId());
	}

	/** Checks the item, or unchecks a checked one. */
	public void checkItem(Object item) {
		if (isCheck(item)) {
			removeCheckItem(item);
		} else {
			addCheckItem(item);
		}
		// Redraws the visible rows so their check marks follow the maps.
		invalidateViews();
	}

	public void addCheckItem(Object item) {
		// Ignores non-IDObjects and items already checked, so no id is stored twice.
		if (!(item instanceof IDObject) || isCheck(item)) {
			return;
		}
		String id = ((IDObject) item).getId();
		mMapCheckIdToItem.put(id, item);
		// Groups go only into mMapCheckIdToItem; contacts also go into the user id and name maps.
		if (item instanceof IMContact) {
			mMapCheckUserIds.put(id, id);
			mMapUserIdToName.put(id, ((IMContact) item).getName());
		}
		onAddChecked(item);
	}

	public void removeCheckItem(Object item) {
		if (!isCheck(item)) {
			return;
		}
		// The cast cannot fail here, because isCheck passed only for an IDObject.
		String id = ((IDObject) item).getId();
		mMapCheckIdToItem.remove(id);
		mMapCheckUserIds.remove(id);
		mMapUserIdToName.remove(id);
		onRemoveChecked(item);
	}

	/**
	 * Hooks for subclasses, called after the maps have changed.
	 */
	protected void onAddChecked(Object item) {
	}

	protected void onRemoveChecked(Object item) {
	}

	/**
	 * Makes a group of the checked friends and the default user (extra "defaultUserId", the other
	 * side of a single chat). With a group id (extra "id") the checked friends join that group.
	 */
	protected void createGroupOrAddGroupMember() {
		// Collects only checked contacts, in check order; checked groups are left out.
		List<IMContact> members = new ArrayList<IMContact>();
		for (Object o : mMapCheckIdToItem.values()) {
			if (o instanceof IMContact) {
				members.add((IMContact) o);
			}
		}
		// With no contact checked, OK does nothing.
		if (members.size() == 0) {
			return;
		}
		if (TextUtils.isEmpty(mGroupId)) {
			String defaultUserId = getIntent().getStringExtra("defaultUserId");
			// The default user goes first unless it is already checked, so it is never added
			// twice. With defaultUserId "u1" and checked [u2, u3], the members are [u1, u2, u3].
			if (!TextUtils.isEmpty(defaultUserId) && !mMapCheckUserIds.containsKey(defaultUserId)) {
				members.add(0, new IMContact(defaultUserId, getIntent().getStringExtra("defaultUserName")));
			}
			// Parameter 0 is null here, where the add-member event puts the group id.
			pushEvent(EventCode.IM_CreateGroupChat, null, members);
		} else {
			pushEvent(EventCode.IM_AddGroupChatMember, mGroupId, members);
		}
	}

	/************************************ delete ************************************/

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Cleared so that a row that is neither a contact nor a group leaves no stale target.
		mContextMenuItem = null;
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			// The position counts the list's header rows, so the item is read from the ListView
			// and not from an inner adapter.
			Object item = getListView().getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
			if (item instanceof IMContact) {
				mContextMenuItem = item;
				menu.add(0, MENU_DELETE, 0, R.string.imfriend_delete_friend);
			} else if (item instanceof IMGroup) {
				mContextMenuItem = item;
				menu.add(0, MENU_DELETE, 0, R.string.imfriend_quit_group);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_DELETE && mContextMenuItem != null) {
			requestDeleteItem(mContextMenuItem);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/** Asks, then deletes the friend or leaves the group. */
	public void requestDeleteItem(Object item) {
		// Only the positive button pushes an event; its completion refreshes the list in
		// onEventRunEnd.
		if (item instanceof IMGroup) {
			final IMGroup g = (IMGroup) item;
			showYesNoDialog(R.string.message_group_quit_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						pushEvent(EventCode.IM_QuitGroupChat, g.getId());
					}
				}
			});
		} else if (item instanceof IMContact) {
			final IMContact c = (IMContact) item;
			showYesNoDialog(R.string.message_friend_delete_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						pushEvent(EventCode.IM_DeleteFriend, c.getId());
					}
				}
			});
		}
	}

	/************************************ search ************************************/

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mLetterSortAdapter != null) {
			// Runs on every keystroke; the filter key is trimmed, so spaces alone filter the same
			// as an empty field.
			mLetterSortAdapter.setFilterKey(s == null ? null : s.toString().trim());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * The header rows of LetterSortAdpaterWrapper: the letter of the friends below.
	 */
	public static class LetterSectionAdapter extends SetBaseAdapter<String> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflated layout's root must be a TextView, because the row is cast to one below.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.imfriend_letter_section,
						parent, false);
			}
			((TextView) convertView).setText((String) getItem(position));
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Letter headers cannot be clicked or selected.
			return false;
		}
	}
}
