/*
 * One claimer of a red packet; time is in seconds, and price is parsed as a double when amounts
 * are summed.
 */
package com.garbenor.bfm.ui.im;

public class GroupRedpacketsUser {

	public String id;
	public String name;
	public String pic;
	public long time;
	public String price;
	public boolean is_best;

}
