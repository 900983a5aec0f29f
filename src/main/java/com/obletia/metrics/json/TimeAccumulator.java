/*
 * Accumulates time per int key, with at most one key timing at once. start closes the running key
 * and opens another, close adds the running span, and add adds a given duration directly.
 * Subclasses change isValidKey, roundKey, keyToString and parseKey to filter, bucket and name
 * keys. The JSON holds one string total per key name.
 */
package com.obletia.metrics.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeAccumulator {

	private final HashMap<Integer, Long> timers = new HashMap<Integer, Long>();
	private int activeTimer;
	private long activeTimerStart = -1;
	protected int scale = 1;

	@SuppressWarnings("UnusedDeclaration")
	public TimeAccumulator() {
	}

	@SuppressWarnings("unused")
	public final void add(int key, long val) {
		// Validation sees the raw key and rounding happens afterwards, so a subclass's bounds
		// apply to unrounded values.
		if (!isValidKey(key)) return;
		key = roundKey(key);
		if (!timers.containsKey(key))
			timers.put(key, MonitorUtil.toSeconds(val));
		else
			timers.put(key, timers.get(key) + MonitorUtil.toSeconds(val));
	}

	public final void start(int key) {
		// An invalid key ends the running span instead of leaving it open.
		if (!isValidKey(key)) {
			close();
			return;
		}
		key = roundKey(key);
		if (isRunning()) {
			// The comparison happens after rounding, so values in the same bucket keep one span
			// going.
			if (activeTimer == key) return;
			close();
		}
		// Creating the entry here lets close and writeTo read it without a null check.
		if (!timers.containsKey(key)) timers.put(key, 0L);
		activeTimer = key;
		activeTimerStart = MonitorUtil.currentTime();
	}

	public final void close() {
		if (isRunning()) timers.put(activeTimer, timers.get(activeTimer) + readElapsed());
		activeTimerStart = -1;
	}

	private boolean isRunning() {
		return (activeTimerStart > 0);
	}

	private long readElapsed() {
		return (isRunning()) ? MonitorUtil.toSeconds(MonitorUtil.currentTime() - activeTimerStart) : 0;
	}

	public String keyToString(int code) {
		return (scale == 1) ? String.valueOf(code) : String.valueOf((float) code / scale);
	}

	@SuppressWarnings("WeakerAccess")
	public int parseKey(String s) {
		int key;
		try {
			if (scale == 1)
				key = Integer.parseInt(s);
			else {
				Float f = Float.parseFloat(s);
				key = (int) (f * scale);
			}
		} catch (Exception ex) {
			key = Integer.MAX_VALUE;
		}
		return key;
	}

	public final void writeTo(JSONObject obj, String field) throws JSONException {
		if (timers.isEmpty() && !isRunning()) return;
		JSONObject data = new JSONObject();
		for (Map.Entry<Integer, Long> e : timers.entrySet()) {
			Integer key = e.getKey();
			Long val = e.getValue();
			// The running span is included without stopping it, so writing twice gives growing
			// totals.
			if (isRunning() && key == activeTimer) val += readElapsed();
			String name = keyToString(key), value = val.toString();
			if (name != null && !name.isEmpty())
				data.put(name, value);
		}
		obj.put(field, data);
	}

	public final void readFrom(JSONObject obj, String field) {
		this.timers.clear();
		// Reading replaces all totals and stops the timer, so start must be called again to resume
		// timing.
		this.activeTimerStart = -1;
		JSONObject data = obj.optJSONObject(field);
		if (data == null) return;
		for (Iterator<String> it = data.keys(); it.hasNext(); ) {
			String name = it.next();
			int key = parseKey(name);
			long val = data.optLong(name, 0);
			if (key == Integer.MAX_VALUE) continue;
			this.timers.put(key, val);
		}
	}

	public boolean isValidKey(int key) {
		return (key != Integer.MAX_VALUE);
	}

	public int roundKey(int key) {
		return key;
	}

}
