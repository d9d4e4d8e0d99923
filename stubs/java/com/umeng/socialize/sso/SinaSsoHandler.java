package com.umeng.socialize.sso;

/**
 * Stand-in for the umeng social SDK's Sina sign-in handler (see UMSsoHandler).
 */
public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5650);
	}
}
