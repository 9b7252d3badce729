/*
 * Delegates to one shared Gson instance. The TypeToken overload passes the full generic type, so a
 * List<Foo> target keeps Foo as its element type.
 */
package com.ixroria.chebangtong.base.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON解析工具
 */
public class JSONUtil
{
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> clz)
	{
		return gson.fromJson(json, clz);
	}

	public static <T> T fromJson(String json, TypeToken<T> typeToken)
	{
		return gson.fromJson(json, typeToken.getType());
	}
}
