/*
 * Holds one login's account name and IM credentials; the fields are package-private, so
 * StartIMHttpLoginListener reads them directly.
 */
package com.garbenor.extention.login;

public class AccountInfo {

	String account;
	String imuser;
	String impwd;
	
	public AccountInfo(String account,String imuser,String impwd){
		this.account = account;
		this.imuser = imuser;
		this.impwd = impwd;
	}
	
}
