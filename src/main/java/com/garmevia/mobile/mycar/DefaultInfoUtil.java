/*
 * Reads and writes per-device data rows in the xUtils SQLite database named by DBNAME, matched on
 * the deviceNo column. The read returns the first matching row. It returns null for a null
 * context, an empty id, no match, or a DbException. DeviceDataService reads a row first so that it
 * can copy its id before saving.
 */
package com.garmevia.mobile.mycar;

import android.content.Context;
import android.text.TextUtils;

import com.garmevia.mobile.bean.DeviceDataBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DefaultInfoUtil {
	
	

	public static final String DBNAME="tb_device";
	
	public static DeviceDataBean getDefaultDeviceInfo(Context ctx,String deviceId){
		
		if(ctx == null || TextUtils.isEmpty(deviceId)){
			return null;
		}

		DbUtils db = DbUtils.create(ctx, DBNAME);
		
		try {
			List<DeviceDataBean> dataBeans = db.findAll(Selector.from(DeviceDataBean.class).where("deviceNo", "=", deviceId));
			
			if(dataBeans!=null && dataBeans.size() > 0){
				return dataBeans.get(0);
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	public static void updateDefaultDeviceInfo(DeviceDataBean bean ,Context ctx){
		if(bean == null || ctx == null){
			return ;
		}

		DbUtils db = DbUtils.create(ctx, DBNAME);
		
		try {
			// Whether this updates or inserts depends on the bean's id; DeviceDataService sets it
			// from the existing row.
			db.saveOrUpdate(bean);
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

		
	
}
