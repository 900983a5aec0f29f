/*
 * Holds an optional int and moves it to and from one JSON field as a string name. Subclasses
 * override toName and parse to use names other than decimal text.
 */
package com.obletia.metrics.json;

import org.json.JSONException;
import org.json.JSONObject;

public class NullableInt {

	public Integer value = null;

	@SuppressWarnings("UnusedDeclaration")
	public NullableInt() {
	}

	public final void add(int val) {
		// Integer.MAX_VALUE marks a parse failure, so adding it keeps the previous value.
		if (val == Integer.MAX_VALUE) return;
		this.value = val;
	}

	@SuppressWarnings("WeakerAccess")
	public String toName(int code) {
		return String.valueOf(code);
	}

	@SuppressWarnings("WeakerAccess")
	public int parse(String s) {
		int ret;
		try {
			ret = Integer.parseInt(s);
		} catch (Exception ex) {
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}

	public final boolean isUnset() {
		return (value == null);
	}

	public final void writeTo(JSONObject obj, String field) throws JSONException {
		if (isUnset()) return;
		obj.put(field, toName(value));
	}

	public final void readFrom(JSONObject obj, String field) {
		// A missing or JSON-null field, or one that does not parse, leaves the value unset.
		value = null;
		if (!obj.isNull(field)) add(parse(obj.optString(field)));
	}

}
