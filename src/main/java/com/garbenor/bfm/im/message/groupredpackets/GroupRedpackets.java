/*
 * Serializable payload of a group red-packet message, kept as the XMessage's ext object and read
 * by the providers, send plugin and message opener.
 */
package com.garbenor.bfm.im.message.groupredpackets;

import java.io.Serializable;

public class GroupRedpackets implements Serializable{

	public String group_id;
	public String sponsor;
	public String rtype;
	public String group_name;
	public String message;
	public String name;
	public String kind;
	public String rid;
	
}
