package com.renraro.questionbank.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson in one place. Both return null for an empty string and throw JsonSyntaxException on bad JSON.
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static <T> T fromJson(String json, TypeToken<T> token) {
		return gson.fromJson(json, token);
	}
}
