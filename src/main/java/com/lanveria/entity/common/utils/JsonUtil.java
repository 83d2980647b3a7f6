package com.lanveria.entity.common.utils;

import org.json.JSONObject;

import java.util.TreeMap;

/**
 * Turns a map into the JSON object text handed to Lua; the keys keep the map's sorted order.
 */
public class JsonUtil {

	private TreeMap<String, Object> map;

	public JsonUtil(TreeMap<String, Object> map) {
		this.map = map;
	}

	@Override
	public String toString() {
		// The keys come out sorted; a map of b=1 and a=2 gives {"a":2,"b":1}.
		return new JSONObject(map).toString();
	}
}
