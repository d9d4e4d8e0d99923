package com.garbenor.core;

/**
 * A failure whose message is a string resource id.
 */
public class StringIdException extends Exception{
	private static final long serialVersionUID = 1L;

	private final int mStringId;

	public StringIdException(int stringId){
		mStringId = stringId;
	}

	public int getStringId(){
		return mStringId;
	}
}
