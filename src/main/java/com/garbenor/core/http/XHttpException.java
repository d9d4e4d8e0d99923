package com.garbenor.core.http;

/**
 * An error answered by the server: its error code and its message.
 */
public class XHttpException extends Exception{
	private static final long serialVersionUID = 1L;

	private final int mErrorId;

	public XHttpException(int errorId,String message){
		super(message);
		mErrorId = errorId;
	}

	public int getErrorId(){
		return mErrorId;
	}
}
