/*
 * Parses an authorization result map. It reads the "result" entry, splits it on & into key=value
 * pairs and keeps only user_id and auth_code, optionally stripping one pair of surrounding double
 * quotes. A null map or a missing entry leaves both fields null.
 */
package com.fenrorel.jinchanggjj.model;

import java.util.Map;

/**
 * 支付宝授权结果。result形如 k1="v1"&k2="v2"，removeBrackets为true时去掉值两边的引号
 */
public class AuthResult {
	private String userId;
	private String authCode;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		String result = rawResult == null ? null : rawResult.get("result");
		if (result == null) {
			return;
		}
		for (String param : result.split("&")) {
			// The limit of 2 keeps any further = in the value, so auth_code="a=b" yields "a=b".
			// Pairs without = are skipped.
			String[] pair = param.split("=", 2);
			if (pair.length < 2) {
				continue;
			}
			String value = pair[1];
			// The length check stops a lone quote character from being treated as both the opening
			// and the closing quote.
			if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			if (pair[0].equals("user_id")) {
				userId = value;
			} else if (pair[0].equals("auth_code")) {
				authCode = value;
			}
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getAuthCode() {
		return authCode;
	}
}
