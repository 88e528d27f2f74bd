package com.garmevia.mobile.bean;

import com.garmevia.mobile.network.JsonUtil;
import com.garmevia.mobile.network.ListItem;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 设备信息返回实体
 *
 */
@Table(name = "device")
public class DeviceDataBean implements ListItem {

	private static final long serialVersionUID = 4710410424991323785L;

	@Id
	private int id;
	@Column(column = "deviceNo")
	private String deviceNo;// 设备ID
	@Column(column = "updateTime")
	private String updateTime;// 更新时间
	@Column(column = "mileage")
	private double mileage;// 累计里程
	@Column(column = "deviceName")
	private String deviceName;// 设备名称
	@Column(column = "tm")
	private double tm;
	@Column(column = "tt")
	private double tt;
	@Column(column = "pt")
	private double pt;
	@Column(column = "rt")
	private double rt;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the deviceNo
	 */
	public String getDeviceNo() {
		return deviceNo;
	}

	/**
	 * @param deviceNo
	 *            the deviceNo to set
	 */
	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	/**
	 * @return the updateTime
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * @param updateTime
	 *            the updateTime to set
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the mileage
	 */
	public double getMileage() {
		return mileage;
	}

	/**
	 * @param mileage
	 *            the mileage to set
	 */
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @param deviceName
	 *            the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public double getTm() {
		return tm;
	}

	public void setTm(double tm) {
		this.tm = tm;
	}

	public double getTt() {
		return tt;
	}

	public void setTt(double tt) {
		this.tt = tt;
	}

	public double getPt() {
		return pt;
	}

	public void setPt(double pt) {
		this.pt = pt;
	}

	public double getRt() {
		return rt;
	}

	public void setRt(double rt) {
		this.rt = rt;
	}

	/**
	 * Returns a new empty instance, not a copy, so no field of this object is carried over.
	 */
	@Override
	public DeviceDataBean newObject() {
		return new DeviceDataBean();
	}

	/**
	 * Fills only mileage, pt, rt, tm, tt and updateTime. id, deviceNo and deviceName keep whatever
	 * they held before, so callers must set those separately.
	 */
	@Override
	public void praseFromJson(JsonUtil jsonUtil) {
		setMileage(jsonUtil.getDouble("mileage"));
		setPt(jsonUtil.getDouble("pt"));
		setRt(jsonUtil.getDouble("rt"));
		setTm(jsonUtil.getDouble("tm"));
		setTt(jsonUtil.getDouble("tt"));
		setUpdateTime(jsonUtil.getString("updateTime"));
	}

}
