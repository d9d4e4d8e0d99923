/*
 * Models one row of a call-contact list, either a contact with phone and registration flags or a
 * label row, told apart by mType; compareTo groups rows by fc, puts a label ahead of the contacts
 * that share its fc and orders those contacts by name.
 */
package com.garbenor.bfm.ui.my;

import com.garbenor.core.NameObject;

public class CallContact extends NameObject {
	
	private static final long serialVersionUID = 1L;
	
	public boolean isReg,isFriend;
	public String phone;
	public String fc;
	public String uid;
	public String time;
	public String colorStr;
	/**
	 * Left as "contact" by the id-only and id/name/phone/time constructors, so those always build
	 * contact rows.
	 */
	public String mType = "contact";
	
	public CallContact(String id) {
		super(id);
	}
	
	public CallContact(String id, String name, String phone, String time) {
		super(id);
		this.mName = name;
		this.phone = phone;
		this.time = time;
	}
	
	public CallContact(String id, String name, String type, String fc, String uid) {
		super(id);
		this.mName = name;
		this.mType = type;
		this.fc = fc;
		this.uid = uid;
	}
	
	public CallContact(String id, String name, String type) {
        super(id);
        this.mName = name;
        this.mType = type;
    }
	
	@Override
	public int compareTo(NameObject another) {
		CallContact other = (CallContact) another;
		int result = 0;
		// fc must be non-null on both sides; a label and a contact that both have fc "B" compare
		// as -1, so the label sorts first.
		if (fc.equals(other.fc)) {
			if (mType.equals("label") && other.mType.equals("contact")) {
				result = -1;
			} else if (mType.equals("contact") && other.mType.equals("label")) {
				result = 1;
			} else if (mType.equals("label") && other.mType.equals("label")) {
				result = 0;
			} else if ((mType.equals("contact")) && (other.mType.equals("contact"))) {
				result = mName.compareTo(other.mName);
			}
		} else {
			result = fc.compareTo(other.fc);
		}
		return result;
	}

}
