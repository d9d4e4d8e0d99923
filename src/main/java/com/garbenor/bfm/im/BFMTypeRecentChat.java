/*
 * A stored record of one user's grouped messages under a type: mTypeId links it to its type, mTime
 * orders the entries and mUnreadCount counts unread messages.
 */
package com.garbenor.bfm.im;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDBAnnotation;
import com.garbenor.core.db.XDBImplementation;

@XDBImplementation
public class BFMTypeRecentChat extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public BFMTypeRecentChat(String id) {
		super(id);
	}

	@XDBAnnotation(extField=true)
	public String mTypeId;
	public String mName;
	public long mTime;
	@XDBAnnotation(extField=true)
	public int mUnreadCount;
}
