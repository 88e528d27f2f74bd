/*
 * Contract for objects that `JsonUtil` and `Response` fill from JSON.
 */
package com.garmevia.mobile.network;

import java.io.Serializable;

public interface ListItem extends Serializable {
	public void praseFromJson(JsonUtil jsObj);// 解析

	public <T extends ListItem> T newObject();// 新建一个对象
}
