package com.garbenor.im.db;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDBAnnotation;

/**
 * The row of one XMessage in the table of its conversation. Every field is a column of its own
 * (MessageCreator reads them back by name; BUtils queries "userid").
 */
public class MessageRow extends IDObject{
	private static final long serialVersionUID = 1L;

	@XDBAnnotation(extField=true)
	public String	msgid;
	@XDBAnnotation(extField=true)
	public int		type;
	@XDBAnnotation(extField=true)
	public int		fromtype;
	@XDBAnnotation(extField=true)
	public boolean	fromself;
	@XDBAnnotation(extField=true)
	public String	userid;
	@XDBAnnotation(extField=true)
	public String	username;
	@XDBAnnotation(extField=true)
	public String	groupid;
	@XDBAnnotation(extField=true)
	public String	groupname;
	@XDBAnnotation(extField=true)
	public String	content;
	@XDBAnnotation(extField=true)
	public String	url;
	@XDBAnnotation(extField=true)
	public String	filepath;
	@XDBAnnotation(extField=true)
	public String	extstring;
	/** The ext object, Java-serialized and Base64-encoded. */
	@XDBAnnotation(extField=true)
	public String	extobj;
	@XDBAnnotation(extField=true)
	public long		sendtime;
	@XDBAnnotation(extField=true)
	public boolean	readed;
	@XDBAnnotation(extField=true)
	public boolean	sended;
	@XDBAnnotation(extField=true)
	public boolean	sendsuccess;
	@XDBAnnotation(extField=true)
	public boolean	uploadsuccess;
	@XDBAnnotation(extField=true)
	public double	lat;
	@XDBAnnotation(extField=true)
	public double	lng;
	@XDBAnnotation(extField=true)
	public int		videoseconds;
	@XDBAnnotation(extField=true)
	public String	videothumburl;

	public MessageRow(String id){
		super(id);
		msgid = id;
	}
}
