/*
 * Two-valued, serializable sex with shared MALE (1) and FEMALE (2) instances. Both valueOf methods
 * map only 1 or "1" to MALE and any other input, such as 0, "2" or a null String, to FEMALE.
 * equals compares the stored ints, so a deserialized copy equals its constant.
 */
package com.garbenor.bfm;

import java.io.Serializable;

public class Sex implements Serializable{

	private static final long serialVersionUID = 1L;
	public static final Sex MALE = new Sex(1);
	public static final Sex FEMALE = new Sex(2);

	private final int mValue;

	private Sex(int nValue) {
		mValue = nValue;
	}

	public static Sex valueOf(int nValue) {
		return (nValue == 1)?MALE:FEMALE;
	}

	public static Sex valueOf(String strValue){
		return "1".equals(strValue) ? MALE : FEMALE;
	}
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (this == o)//直接比较地址
			return true;
		if (o instanceof Sex)
			if (getIntValue() == ((Sex) o).getIntValue())//比较对象存储的int参数值
				return true;
		return false;
	}

	// 得到int型返回码
	public int getIntValue() {
		return mValue;
	}

	public String getStringValue(){
		return String.valueOf(mValue);
	}
	// 获取对象类型字符串
	@Override
	public String toString() {
		return getStringValue();
	}
}
