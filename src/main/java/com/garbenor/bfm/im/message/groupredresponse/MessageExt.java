/*
 * Serializable holder of public string fields, with no behaviour of its own.
 */
package com.garbenor.bfm.im.message.groupredresponse;

import java.io.Serializable;

public class MessageExt implements  Serializable{
	public String from_user;
	public String gid;
	public String gname;
	public String rid;
	public String kind;
	
	public String uid;
	public String xm_sponsor;
	
}
