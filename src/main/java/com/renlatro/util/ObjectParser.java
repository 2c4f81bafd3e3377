/*
 * Wraps one shared Gson instance for turning objects into JSON and back.
 */
package com.renlatro.util;

import com.google.gson.Gson;

/**
 * Turns objects to JSON and back by their fields.
 */
public final class ObjectParser {
	/**
	 * One Gson is kept for all calls since Gson instances are thread-safe and reusable.
	 */
	private static final Gson GSON = new Gson();

	private ObjectParser() {
	}

	public static String toJson(Object value) {
		return GSON.toJson(value);
	}

	/**
	 * Returns null for null or empty text; throws com.google.gson.JsonParseException on text that is
	 * not JSON of that type.
	 */
	public static <T> T fromJson(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
