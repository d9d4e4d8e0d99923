/*
 * Turns text into the hex string of its MD5 digest; any failure is rethrown as a RuntimeException.
 */
package com.garbenor.utils;

import java.security.MessageDigest;

public class Encrypter {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String encryptByMD5(String text){
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for(byte b : digest){
				int v = b & 0xff;
				// toHexString drops leading zeros, so 0x0a would give a; the padding makes it 0a.
				if(v < 0x10){
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
}
