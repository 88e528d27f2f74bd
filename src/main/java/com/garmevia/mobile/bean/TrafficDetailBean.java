/*
 * One day's data use from a list: praseFromJson fills a fresh instance from newObject, date from
 * the string key date and value in megabytes from the double key value; both are read-only
 * afterwards.
 */
package com.garmevia.mobile.bean;

import com.garmevia.mobile.network.JsonUtil;
import com.garmevia.mobile.network.ListItem;

/**
 * 一天的流量记录
 *
 */
public class TrafficDetailBean implements ListItem {

	private static final long serialVersionUID = 1L;

	private String date;// 日期
	private double value;// 流量(M)

	public String getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}

	@Override
	public TrafficDetailBean newObject() {
		return new TrafficDetailBean();
	}

	@Override
	public void praseFromJson(JsonUtil jsonUtil) {
		date = jsonUtil.getString("date");
		value = jsonUtil.getDouble("value");
	}

}
