/*
 * Two fixed integer request codes, one for each kind of photo-choosing launch.
 */
package com.garbenor.bfm.ui.friendcircle;

public class Constant {
	public static final int RequestCode_LaunchChooseMyPhoto = 18003;
	public static final int RequestCode_LaunchChooseMutilePhoto = 25003;
}
