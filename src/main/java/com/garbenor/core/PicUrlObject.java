package com.garbenor.core;

/**
 * A named model with a picture (an avatar) url.
 */
public class PicUrlObject extends NameObject{
	private static final long serialVersionUID = 1L;

	protected String mPicUrl;

	public PicUrlObject(String id){
		super(id);
	}

	public String getPicUrl(){
		return mPicUrl;
	}
}
