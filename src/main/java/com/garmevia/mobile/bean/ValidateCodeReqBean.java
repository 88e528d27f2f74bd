/*
 * Request for checking a verification code: holds the phone number and the code sent to it, both
 * plain strings set and read unchanged.
 */
package com.garmevia.mobile.bean;

/**
 * 校验验证码请求实体
 *
 */
public class ValidateCodeReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 验证码
	 */
	private String code;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
