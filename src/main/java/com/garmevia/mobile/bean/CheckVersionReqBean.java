/*
 * Carries the single field of a version-check request, the client type, through a plain getter and
 * setter pair.
 */
package com.garmevia.mobile.bean;

/**
 * 检查版本请求实体
 *
 */
public class CheckVersionReqBean extends BaseReqBean {

	private static final long serialVersionUID = 1L;
	/**
	 * 客户端类型 2-安卓
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
