package com.garbenor.utils;

import java.nio.charset.Charset;

/**
 * First pinyin letters of Chinese text. The level-1 characters of GB2312 are ordered by pinyin, so
 * the GBK code of a character tells its first letter: each letter starts at the code of the first
 * character below. Level-2 characters (ordered by radical) and other symbols give no letter.
 */
public class PinyinUtils {
	private static final Charset GBK = Charset.forName("GBK");

	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final int LAST_CODE = gbkCode('座');

	private static final int[] BOUNDARIES = new int[FIRST_CHARS.length()];
	static{
		for(int i = 0;i < BOUNDARIES.length;++i){
			BOUNDARIES[i] = gbkCode(FIRST_CHARS.charAt(i));
		}
	}

	/**
	 * Upper-case first letters of the characters of chinese. Latin letters and digits pass
	 * through (letters in upper case); other characters are left out.
	 */
	public static String getFirstSpell(String chinese){
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < chinese.length();++i){
			char c = chinese.charAt(i);
			if(c < 0x80){
				if(Character.isLetterOrDigit(c)){
					sb.append(Character.toUpperCase(c));
				}
			}else{
				char letter = getFirstLetter(c);
				if(letter != 0){
					sb.append(letter);
				}
			}
		}
		return sb.toString();
	}

	private static char getFirstLetter(char c){
		int code = gbkCode(c);
		if(code < BOUNDARIES[0] || code > LAST_CODE){
			return 0;
		}
		for(int i = BOUNDARIES.length - 1;i >= 0;--i){
			if(code >= BOUNDARIES[i]){
				return LETTERS.charAt(i);
			}
		}
		return 0;
	}

	private static int gbkCode(char c){
		byte[] b = String.valueOf(c).getBytes(GBK);
		if(b.length != 2){
			return -1;
		}
		return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
	}
}
