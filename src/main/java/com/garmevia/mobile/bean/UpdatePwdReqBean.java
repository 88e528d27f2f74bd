/*
 * Password change request pairing the phone number with the new password, both stored as given
 * through plain setters, with no checks here.
 */
package com.garmevia.mobile.bean;

/**
 * 修改密码请求实体
 *
 */
public class UpdatePwdReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 新密码
	 */
	private String pwd;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

}
