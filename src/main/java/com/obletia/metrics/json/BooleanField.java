/*
 * Holds an optional boolean and moves it to and from one JSON field as the string "1" or "0". A
 * null value writes nothing.
 */
package com.obletia.metrics.json;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanField {

	Boolean value = null;

	public BooleanField() {
	}

	private static Boolean parse(String s) {
		Boolean val;
		try {
			// "1" reads as true, as does "true" in any letter case. Any other text, such as "0",
			// reads as false.
			val = "1".equals(s) || Boolean.parseBoolean(s);
		} catch (Exception ex) {
			val = null;
		}
		return val;
	}

	@SuppressWarnings("WeakerAccess")
	public final void writeTo(JSONObject obj, String field) throws JSONException {
		if (value == null) return;
		obj.put(field, value ? "1" : "0");
	}

	@SuppressWarnings("WeakerAccess")
	public final void readFrom(JSONObject obj, String field) {
		this.value = null;
		if (!obj.isNull(field)) this.value = parse(obj.optString(field));
	}

}
