/*
 * Profile update request with the nickname and the gender code; gender is a plain int, so values
 * other than 0 and 1 are not refused here.
 */
package com.garmevia.mobile.bean;

/**
 * 修改用户信息请求实体
 *
 */
public class UpdateUserInfoReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 昵称
	 */
	private String name;
	/**
	 * 性别 0-男 1-女
	 */
	private int gender;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

}
