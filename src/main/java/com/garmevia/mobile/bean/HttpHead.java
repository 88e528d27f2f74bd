/*
 * A request header with auth, sys and ver strings, which toString renders as a small JSON object
 * rather than the usual field dump.
 */
package com.garmevia.mobile.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHead implements Serializable {

	/**
	 * HTTP请求HEAD实体类
	 * auth 鉴权字段
	 * sys 	系统名称
	 */
	private static final long serialVersionUID = -8911378722449048725L;
	public String auth;
	public String sys;
	public String ver;

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getSys() {
		return sys;
	}

	public void setSys(String sys) {
		this.sys = sys;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	@Override
	public String toString() {
		// A null field is left out of the output, because put with a null value removes the key.
		// On a JSONException the stack trace is printed and the partly filled object is still
		// returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("auth", getAuth());
			jsonObject.put("sys", getSys());
			jsonObject.put("ver", getVer());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
