/*
 * Keeps a group's members in a list; setMembers swaps in a copy while getMembers hands out the
 * current list itself.
 */
package com.garbenor.im;

import com.garbenor.core.NameObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An IM group (addressed as id@broadcast.&lt;server&gt;) with its members.
 */
public class IMGroup extends NameObject{
	private static final long serialVersionUID = 1L;

	protected List<IMContact> mMembers = new ArrayList<IMContact>();

	public IMGroup(String id,String name){
		super(id, name);
	}

	public int getMemberCount(){
		return mMembers.size();
	}

	public Collection<IMContact> getMembers(){
		return mMembers;
	}

	void setMembers(Collection<IMContact> members){
		// Copying means later changes to the caller's collection don't reach the group.
		mMembers = new ArrayList<IMContact>(members);
	}
}
