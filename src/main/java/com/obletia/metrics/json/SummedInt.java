/*
 * Keeps an optional int sum, with Integer.MAX_VALUE meaning no value yet, and writes it to one
 * JSON field as a string.
 */
package com.obletia.metrics.json;

import org.json.JSONException;
import org.json.JSONObject;

public class SummedInt {

	private int sum = Integer.MAX_VALUE;

	@SuppressWarnings("UnusedDeclaration")
	public SummedInt() {
	}

	public final void add(int val) {
		if (!isValidValue(val)) return;
		// The first valid value replaces the marker instead of being added to it.
		sum = isUnset() ? val : sum + val;
	}

	private boolean isUnset() {
		return (sum == Integer.MAX_VALUE);
	}

	private static int parse(String s) {
		int ret;
		try {
			ret = Integer.parseInt(s);
		} catch (Exception ex) {
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}

	public final void writeTo(JSONObject obj, String field) throws JSONException {
		if (isUnset()) return;
		obj.put(field, String.valueOf(sum));
	}

	public final void readFrom(JSONObject obj, String field) {
		// A missing field keeps the current sum. Text that fails to parse sets the marker, leaving
		// the sum unset.
		if (!obj.isNull(field)) sum = parse(obj.optString(field));
	}

	public boolean isValidValue(int val) {
		return (val != Integer.MAX_VALUE);
	}

}
