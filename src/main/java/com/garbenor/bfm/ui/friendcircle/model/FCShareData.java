package com.garbenor.bfm.ui.friendcircle.model;

import java.io.Serializable;

/**
 * The "data" of a shared mood: the id and text of what was shared, and a link for type 5.
 */
public class FCShareData implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String text;
	private String url;

	public FCShareData() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
