/*
 * Holds one device setting as four ints: type, status and the two values first and second.
 * newObject gives an empty instance for praseFromJson to fill, and the setters let a caller change
 * a setting before it is written out again.
 */
package com.garmevia.mobile.bean;

import com.garmevia.mobile.network.JsonUtil;
import com.garmevia.mobile.network.ListItem;

/**
 * 设备的一项设置参数（读取时由列表解析，提交时随DeviceUptSettingReqBean写出）
 *
 */
public class DeviceSettingBean implements ListItem {

	private static final long serialVersionUID = 1L;

	private int type;// 设置类型
	private int status;// 状态 1-开启 0-关闭
	private int first;
	private int second;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	@Override
	public DeviceSettingBean newObject() {
		return new DeviceSettingBean();
	}

	@Override
	public void praseFromJson(JsonUtil jsonUtil) {
		// Reads the int keys type, status, first and second in that order, going through the
		// setters, so any logic added to a setter also applies while parsing.
		setType(jsonUtil.getInt("type"));
		setStatus(jsonUtil.getInt("status"));
		setFirst(jsonUtil.getInt("first"));
		setSecond(jsonUtil.getInt("second"));
	}

}
