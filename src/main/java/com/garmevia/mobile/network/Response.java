/*
 * Holds one raw response body and reads typed values from its top-level keys. `prase` must run
 * first. Until it has parsed an object, the key-based getters return defaults:
 * `Integer.MIN_VALUE`, null, false or 0. List and entity reads are delegated to `JsonUtil`, and
 * objects passed in are filled through `ListItem.praseFromJson`.
 */
package com.garmevia.mobile.network;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.config.TuHuConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	public static final String TAG = "Response";
	/**
	 * Lets a missing "code" be told apart from a real 0.
	 */
	public static final int DEFAULT_INT_VALUE = Integer.MIN_VALUE;
	private Object response;
	private JSONObject jsonData;
	LogUtils logUtils;

	public Response(Object t) {
		this.response = t;
		logUtils = LogUtils.getLogger(TAG);
	}

	public JSONObject prase() throws JSONException {
		if (response == null) {
			return null;
		}
		logUtils.d("response===" + response.toString());
		// Parses `response.toString()`, so either a String or any object whose text is JSON works.
		// Text that is not a JSON object throws `JSONException`.
		jsonData = new JSONObject(response.toString());

		return jsonData;
	}

	public boolean isSuccessful() {
		// False whenever "code" is missing, since that yields `DEFAULT_INT_VALUE`.
		return this.getCode() == TuHuConfig.RESPONSE_SUCCESS;
	}

	public int getCode() {
		return getInt("code");
	}

	public String getError() {
		return getString("error");
	}

	public String getState() {
		// Keys are case-sensitive, and this one is read as "State".
		return getString("State");
	}

	public String getTimespan() {
		return getString("timespan");
	}

	public int getInt(String key) {
		int rlt = DEFAULT_INT_VALUE;
		if (jsonData == null)
			return rlt;
		if (!jsonData.has(key))
			return rlt;

		try {
			rlt = jsonData.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rlt;
	}

	public String getString(String key) {
		String rlt = null;
		if (jsonData == null)
			return rlt;
		if (!jsonData.has(key))
			return rlt;
		try {
			rlt = jsonData.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rlt;
	}

	public boolean getBoolean(String key) {
		boolean rlt = false;
		if (jsonData == null)
			return rlt;
		if (!jsonData.has(key))
			return rlt;
		try {
			rlt = jsonData.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rlt;
	}

	public double getDouble(String key) {
		double rlt = 0;
		if (jsonData == null)
			return rlt;
		if (!jsonData.has(key))
			return rlt;
		try {
			rlt = jsonData.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rlt;
	}

	/**
	 * The passed `field` becomes element 0 of the list; null for a missing or empty array.
	 */
	public <T extends ListItem> List<T> getList(String key, T field) {
		return JsonUtil.getList(jsonData, key, field);
	}

	public Map<String, Object> getMap(JSONObject json) {
		return JsonUtil.getMap(json);
	}

	/**
	 * Fills `field` in place and returns it. Returns null if the key is missing, if its value is
	 * not an object, or if `field` is null.
	 */
	public <T extends ListItem> T getEntity(String key, T field) {
		if (jsonData == null)
			return null;
		if (!jsonData.has(key))
			return null;

		try {
			JSONObject jsObj = jsonData.getJSONObject(key);
			if (jsObj == null)
				return null;
			if (field == null)
				return null;
			field.praseFromJson(new JsonUtil(jsObj));
			return field;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Like `getEntity`, but `mObj` is used without a null check.
	 */
	public ListItem getObject(String key, ListItem mObj) {
		if (jsonData == null)
			return null;

		if (!jsonData.has(key))
			return null;

		try {
			mObj.praseFromJson(new JsonUtil(jsonData.getJSONObject(key)));
			return mObj;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null when nothing is parsed, the key is missing, or the value is not an object.
	 */
	public JSONObject getJsonObject(String key) {
		JSONObject rlt = null;
		if (jsonData == null)
			return rlt;

		if (!jsonData.has(key))
			return rlt;
		try {
			rlt = jsonData.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rlt;
	}

	public JSONArray getJsonArray(String key) {
		JSONArray rlt = null;
		if (jsonData == null)
			return rlt;

		if (!jsonData.has(key))
			return rlt;
		try {
			rlt = jsonData.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rlt;
	}

	public boolean hasKey(String key) {
		return jsonData.has(key);
	}
}
