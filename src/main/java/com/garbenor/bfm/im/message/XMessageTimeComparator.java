/*
 * Orders messages newest first by send time. Equal times compare as 0, so a stable sort keeps
 * their existing order.
 */
package com.garbenor.bfm.im.message;

import com.garbenor.im.XMessage;

import java.util.Comparator;

public class XMessageTimeComparator implements Comparator<XMessage>{

	@Override
	public int compare(XMessage lhs, XMessage rhs) {
		int ret = 0;
		if (lhs.getSendTime() > rhs.getSendTime()) {
			ret = -1;
		}else if (lhs.getSendTime() < rhs.getSendTime()) {
			ret = 1;
		}
		return ret;
	}

}
