/*
 * One notice item whose id is read from the "msg_id" key. The list screen opens it as a web page
 * only when type is "1".
 */
package com.garbenor.bfm.ui.im;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey="msg_id")
public class Notice extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public String title;
	
	/**
	 * 摘要
	 */
	public String abstract_content;
	
	public String thumb_pic;
	public String pic;
	public String time;
	
	/**
	 * 内容类型，1：网页
	 */
	public String type;
	
	public String content;
	
	public Notice(String id) {
		super(id);
	}

}
