package com.garmevia.mobile.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON text to objects, through Gson: the JSON keys are the field names.
 */
public class JSONBuilder {

	private static final JSONBuilder BUILDER = new JSONBuilder();

	private final Gson mGson = new Gson();

	public static JSONBuilder getBuilder() {
		return BUILDER;
	}

	/**
	 * One object; a malformed text throws Gson's JsonSyntaxException.
	 */
	public <T> T jsonToObject(String json, Class<T> clazz) {
		return mGson.fromJson(json, clazz);
	}

	/**
	 * A JSON array as a list; null for a null or malformed text.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> jsonToObjects(String jsonArray, Class<T> clazz) {
		try {
			return (List<T>) mGson.fromJson(jsonArray, TypeToken.getParameterized(List.class, clazz).getType());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
