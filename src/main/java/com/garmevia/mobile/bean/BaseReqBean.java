/*
 * Base class for request beans: it holds one public HttpHead, head, which each subclass inherits
 * and serializes along with its own fields.
 */
package com.garmevia.mobile.bean;

import java.io.Serializable;

/**
 * 网络请求实体基类
 *
 */
public class BaseReqBean implements Serializable{
	private static final long serialVersionUID = 8862236027863961650L;

	/**
	 * HTTP请求头对象
	 */
	public HttpHead head;

	public HttpHead getHead() {
		return head;
	}

	public void setHead(HttpHead head) {
		this.head = head;
	}
	
}
