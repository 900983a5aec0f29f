/*
 * Counts how often each int code occurs and stores the counts as a JSON object keyed by name.
 * Subclasses override toName and parse to map codes to names and back. Integer.MAX_VALUE marks a
 * code that failed to parse, and such a code is never counted.
 */
package com.obletia.metrics.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntCounter {

	private final HashMap<Integer, Integer> counters = new HashMap<Integer, Integer>();

	@SuppressWarnings("UnusedDeclaration")
	public IntCounter() {
	}

	public final void increment(int val) {
		if (!isValid(val)) return;
		if (!counters.containsKey(val))
			counters.put(val, 1);
		else
			counters.put(val, counters.get(val) + 1);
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

	public final void writeTo(JSONObject obj, String field) throws JSONException {
		if (counters.isEmpty()) return;
		JSONObject data = new JSONObject();
		for (Map.Entry<Integer, Integer> e : counters.entrySet()) {
			Integer code = e.getKey(), count = e.getValue();
			// Codes that map to a null or empty name are left out. Names such as "?" are kept.
			String name = toName(code), value = count.toString();
			if (name != null && !name.isEmpty())
				data.put(name, value);
		}
		obj.put(field, data);
	}

	public final void readFrom(JSONObject obj, String field) {
		this.counters.clear();
		JSONObject data = obj.optJSONObject(field);
		if (data == null) return;
		for (Iterator<String> it = data.keys(); it.hasNext(); ) {
			String name = it.next();
			int code = parse(name);
			// A count that is not a number reads as 0, but the code is still kept.
			int count = data.optInt(name, 0);
			if (!isValid(code)) continue;
			this.counters.put(code, count);
		}
	}

	private static boolean isValid(int code) {
		return (code != Integer.MAX_VALUE);
	}

}
