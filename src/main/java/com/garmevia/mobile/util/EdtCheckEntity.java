/*
 * Holds one static int shared by the whole process, read directly or through the static accessors.
 */
package com.garmevia.mobile.util;

public class EdtCheckEntity {
	
	public static int checkNum;

	public static int getCheckNum() {
		return checkNum;
	}

	public static void setCheckNum(int checkNum) {
		EdtCheckEntity.checkNum = checkNum;
	}
	
}
