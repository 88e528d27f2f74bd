/*
 * Builds an MD5 digest of the concatenated input strings and renders it as 32, 16 or 8 characters
 * using either hex digits or the letters 'a' to 'p'. Any exception inside the try block is printed
 * and null is returned.
 */
package com.garmevia.ftpclient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util_MD5 {
	/**
	 * Sixteen letters, so each 4-bit value 0 to 15 maps to 'a' to 'p'.
	 */
	private static char[] letterDigits = { 
	  		  	'a', 'b', 'c', 'd', 'e', 'f',
	            'g', 'h', 'i', 'j', 'k', 'l',
	            'm', 'n', 'o', 'p', };
	private static char[] hexDigits = { 
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f', };
	public static enum MD5Type{
		type_hex,type_letter
	}
	public static enum MD5Length{
		length_8,length_16,length_32
	}
	public static String getMD5(MD5Type type,MD5Length length,String... s) throws NoSuchAlgorithmException{
		String result = null;
		char[] digits = null;
		if (type == MD5Type.type_hex) {
			digits = hexDigits;
		}else if(type == MD5Type.type_letter){
			digits = letterDigits;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String joined = "";
			for (int i = 0; i < s.length; i++) {
				joined += s[i];
			}
			md.update(joined.getBytes());
			byte[] md5byte = md.digest();
			if (length == MD5Length.length_32) {
				int j = 0;
				char str[] = new char[32];
				for (int i = 0; i < 16; i++) {
					byte byte0 = md5byte[i];
					// The byte widens to an int with sign extension, and >>> binds before &, so
					// the mask keeps a value from 0 to 15. For example, byte 0xA5 (-91) gives 0xA,
					// which is 'a', and its low nibble 5 gives '5'.
					str[j++] = digits[byte0 >>> 4 & 0xf];
					str[j++] = digits[byte0 & 0xf];   
				}
				result = new String(str);
			}else if (length == MD5Length.length_16) {
				int j = 0;
				char str[] = new char[16];
				for (int i = 0; i < 16; i++) {
					byte byte0 = md5byte[i];
					// Uses only the high nibble of each of the 16 bytes, one character per byte.
					str[j++] = digits[byte0 >>> 4 & 0xf];
				}
				result = new String(str);
			}else if (length == MD5Length.length_8) {
				int j = 0;
				char str[] = new char[8];
				for (int i = 0; i < 8; i++) {
					// Takes the high nibble of the even-indexed bytes 0, 2, up to 14.
					byte byte0 = md5byte[i*2];
					str[j++] = digits[byte0 >>> 4 & 0xf];
				}
				result = new String(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public static void main(String[] args) {
		try {
			System.out.println(Util_MD5.getMD5(MD5Type.type_hex, MD5Length.length_32,"fdsafds\u8303\u5fb7\u8428\u6842\u4e30\u5927\u53a6\u8bbd\u5fb7\u8bf5\u529f\u4e09\u7684\u98ce\u683cafdsafda","fjdlk"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
}
