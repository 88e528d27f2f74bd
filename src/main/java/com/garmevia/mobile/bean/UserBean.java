/*
 * Holds the logged-in user's nickname and gender text; it has setters only.
 */
package com.garmevia.mobile.bean;

/**
 * 当前登录用户
 *
 */
public class UserBean {

	private String username;// 昵称
	private String gen;// 性别

	public void setUsername(String username) {
		this.username = username;
	}

	public void setGen(String gen) {
		this.gen = gen;
	}

}
