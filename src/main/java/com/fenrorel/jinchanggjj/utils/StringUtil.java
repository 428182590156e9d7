/*
 * String helpers: an emptiness check, and a parser that turns the part of a url after the first ?
 * into a map.
 */
package com.fenrorel.jinchanggjj.utils;

import java.util.HashMap;
import java.util.Map;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 取出url中?后面的参数。值不解码，没有=的参数值为""
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int index = url.indexOf("?");
		if (index < 0) {
			return map;
		}
		for (String param : url.substring(index + 1).split("&")) {
			// Example: ?a=1&b&=x gives a=1 and b="", and drops the entry with an empty key. A
			// repeated key keeps its last value.
			String[] pair = param.split("=", 2);
			if (pair[0].length() > 0) {
				map.put(pair[0], pair.length > 1 ? pair[1] : "");
			}
		}
		return map;
	}
}
