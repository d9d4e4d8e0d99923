/*
 * Holds one phone-check result (number, registration flag, user id) with value equality, so
 * repeated results can be dropped by a hash set.
 */
package com.garbenor.bfm.ui.my;

public class PhoneCheckData {

	public String phone;
	public boolean is_reg;
	public String uid;
	
	public PhoneCheckData(String phone,boolean is_reg,String uid){
		this.phone = phone;
		this.is_reg = is_reg;
		this.uid = uid;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof PhoneCheckData){
			PhoneCheckData p = (PhoneCheckData)o;
			return p.phone.equals(phone) && p.is_reg == is_reg && p.uid.equals(uid);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// A null phone or uid throws here, and in equals; is_reg adds 0 when true and 1 when
		// false.
		final int prime = 37;
		int result = 17;
		result = prime*result+phone.hashCode();
		result = prime*result+(is_reg?0:1);
		result = prime*result+uid.hashCode();
		return result;
	}
	
}
