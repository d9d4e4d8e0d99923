package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng social SDK: the status codes its callbacks hand back.
 */
public class StatusCode {

	public static final int ST_CODE_SUCCESSED = 200;

	/** What the stand-in answers: nothing was done (no sign-in, no share). */
	public static final int ST_CODE_ERROR_CANCEL = 40000;
}
