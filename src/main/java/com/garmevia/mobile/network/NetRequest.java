/*
 * Turns request beans into JSON request bodies. The application's current header is first stamped
 * onto the bean, then Jackson's `ObjectMapper` serializes it and the text is wrapped as a UTF-8
 * `StringEntity`. `NetTask` uses this when given a bean to POST.
 */
package com.garmevia.mobile.network;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.bean.BaseReqBean;
import com.garmevia.mobile.main.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 *网络请求工具类
 *
 */
public class NetRequest {
	
	/**
	 * Reassigned on every `Obj2Json` call.
	 */
	static LogUtils logUtils;
	
	/**
	 * request通过此方法转换成json StringEntity
	 * 
	 * @param request
	 */
	public static StringEntity getStringEntity(BaseReqBean request) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(Obj2Json(request), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * request对象通过此方法转换成json string
	 * 
	 * @param request
	 */
	public static String Obj2Json(BaseReqBean request) {
		logUtils = LogUtils.getLogger("NetRequest");
		try {
			// This changes the caller's request object, so every body carries the current header.
			request.setHead(MyApplication.getInstance().getHead());
			ObjectMapper objMapper = new ObjectMapper();
			
			String entity = objMapper.writeValueAsString(request);
			
			logUtils.d("NetRequest--entity=" + entity);
			
			return entity;
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Serialization failures are printed and give null.
		return null;
	}
}
