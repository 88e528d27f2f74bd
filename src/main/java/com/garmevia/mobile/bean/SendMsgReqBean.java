/*
 * Request for a verification code: the phone number and the action code, stored as given, with no
 * check that action is 1 or 2.
 */
package com.garmevia.mobile.bean;

/**
 * 发送验证码请求实体
 *
 */
public class SendMsgReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 1-注册 2-找回密码
	 */
	private int action;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

}
