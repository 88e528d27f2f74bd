/*
 * Wraps one JSONObject with lenient getters that return a default instead of throwing when a key
 * is missing or has the wrong type: null, 0, false, "" or 0.00. Static helpers turn JSON arrays
 * into lists of `ListItem` objects by handing each element, wrapped in a new `JsonUtil`, to
 * `praseFromJson`. `Response` delegates its list and map reading here.
 */
package com.garmevia.mobile.network;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * The instance getters call `has` on this object before reading.
	 */
	private JSONObject object;

	public JsonUtil(JSONObject object) {
		this.object = object;
	}

	/**
	 * 从jsondata里解析到XXX数组
	 * 
	 * @param jsonData
	 * @param key
	 *            需要转换的json key
	 * @param field
	 *            list数组的类型
	 */
	public static <T extends ListItem> List<T> getList(JSONObject jsonData,
			String key, T field) {
		// Returns null for null data, a missing key, an empty array or a malformed element, never
		// an empty list.
		if (jsonData == null)
			return null;
		if (!jsonData.has(key))
			return null;
		try {
			JSONArray jsArr = jsonData.getJSONArray(key);
			if (jsArr == null || jsArr.length() == 0)
				return null;
			List<T> message_list = new ArrayList<T>();
			// The first element is parsed into the caller's own `field` object; later elements use
			// `field.newObject()`. For a 3-element array the list holds `field` plus two new
			// objects, so the caller's prototype becomes element 0.
			T t = field;
			for (int i = 0; i < jsArr.length(); i++) {
				if (t == null)
					t = field.newObject();
				t.praseFromJson(new JsonUtil(jsArr.getJSONObject(i)));
				message_list.add(t);
				// Resetting to null forces a fresh object for the next element.
				t = null;
			}
			return message_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从json数组里解析到XXX数组
	 * 
	 * @param jsArr
	 *            需要转换的json数组
	 * @param field
	 *            list数组的类型
	 */
	public static <T extends ListItem> List<T> getLists(JSONArray jsArr,
			T field) {
		// Same element handling as `getList`, including reuse of `field` as the first element.
		if (jsArr == null)
			return null;
		try {
			if (jsArr == null || jsArr.length() == 0)
				return null;
			List<T> message_list = new ArrayList<T>();
			T t = field;
			for (int i = 0; i < jsArr.length(); i++) {
				if (t == null)
					t = field.newObject();
				t.praseFromJson(new JsonUtil(jsArr.getJSONObject(i)));
				message_list.add(t);
				t = null;
			}
			return message_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Dec:返回一个新的空对象，参数未使用
	 * 
	 * @param key
	 *            json key
	 * @param catValue
	 *            json值
	 */
	public static Object getBean(String key, String catValue) {
		return new Object();

	}

	/**
	 * Dec:从json获取List<对象>
	 * 
	 * @param key
	 *            json key
	 * @param catValue
	 *            json值
	 */

	@SuppressWarnings("unchecked")
	public static List<? extends Object> getObjects(String key, String catValue) {
		// Returns the raw elements as JSONObjects. On any parse error it returns whatever was
		// collected so far, possibly an empty list, never null.
		List<JSONObject> objectList = new ArrayList<JSONObject>();
		try {
			JSONObject json = new JSONObject(catValue);
			JSONArray jsonArray = json.getJSONArray(key);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				objectList.add(jsonObject);
			}
			return objectList;
		} catch (Exception e) {

		}
		return objectList;
	}

	/**
	 * Dec:从json获取List<Sting>
	 * 
	 * @param key
	 *            json key
	 * @param catValue
	 *            json值
	 */
	public static List<String> getListString(String key, String catValue) {
		// Each element is converted with `getString`; errors return the partial list collected so
		// far.
		List<String> objectList = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(catValue);
			JSONArray jsonArray = json.getJSONArray(key);
			for (int i = 0; i < jsonArray.length(); i++) {
				String str = jsonArray.getString(i);
				objectList.add(str);
			}
			return objectList;
		} catch (Exception e) {

		}
		return objectList;
	}

	/**
	 * 从JsonObject转为MAP
	 */
	public static Map<String, Object> getMap(JSONObject json) {
		// Copies one level only: nested values stay JSONObject or JSONArray.
		Iterator<String> keyIter = json.keys();
		String key;
		Object value = null;
		Map<String, Object> valueMap = new HashMap<String, Object>();
		while (keyIter.hasNext()) {
			key = keyIter.next();
			try {
				value = json.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			valueMap.put(key, value);
		}
		return valueMap;
	}

	public JSONObject getObject(String key) {
		JSONObject obj = null;

		if (object.has(key)) {
			try {
				obj = object.getJSONObject(key);
			} catch (JSONException e) {
			}
		}
		return obj;
	}

	public JSONArray getArray(String key) {
		JSONArray obj = null;

		if (object.has(key)) {
			try {
				obj = object.getJSONArray(key);
			} catch (JSONException e) {
			}
		}
		return obj;
	}

	/**
	 * 0 when the key is missing or the value cannot be converted to an int.
	 */
	public int getInt(String key) {
		int obj = 0;

		if (object.has(key)) {
			try {
				obj = object.getInt(key);
			} catch (JSONException e) {
			}
		}
		return obj;
	}

	public boolean getBoolean(String key) {
		boolean obj = false;

		if (object.has(key)) {
			try {
				obj = object.getBoolean(key);
			} catch (JSONException e) {
			}
		}
		return obj;
	}

	public double getDouble(String key) {
		double obj = 0;

		if (object.has(key)) {
			try {
				obj = object.getDouble(key);
			} catch (JSONException e) {
			}
		}
		return obj;
	}

	public BigDecimal getdecimal(String key) {
		BigDecimal obj;

		if (!object.has(key)) {
			// Rounded to 2 places, half up, from the double value. For example, 2.345 is held as a
			// slightly smaller binary value, so it becomes 2.34.
			obj = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
		} else {
			try {
				obj = new BigDecimal(object.getDouble(key)).setScale(2,
						BigDecimal.ROUND_HALF_UP);
			} catch (JSONException e) {
				obj = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
			}
		}
		return obj;
	}

	public String getString(String key) {
		String obj = "";
		// A missing key or a failed read gives "".
		if (!object.has(key)) {
			obj = "";
		} else {
			try {
				obj = object.getString(key) == null ? "" : object.getString(key);
			} catch (JSONException e) {
			}
		}

		return obj;
	}

	public boolean hasKey(String key) {
		return object.has(key);
	}

	/**
	 * Null when the key is missing; an empty or partial list when the value is not a readable
	 * array.
	 */
	public ArrayList<String> getArryStringList(String key) {
		ArrayList<String> returnList = null;
		if (!object.has(key)) {
			return returnList;
		}
		returnList = new ArrayList<String>();
		try {
			JSONArray listjArr = object.getJSONArray(key);

			for (int i = 0; i < listjArr.length(); i++) {
				String tmpStr = listjArr.getString(i);
				returnList.add(tmpStr);
			}
		} catch (JSONException e) {
		}
		return returnList;
	}

}
