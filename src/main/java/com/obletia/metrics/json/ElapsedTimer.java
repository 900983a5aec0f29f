/*
 * Accumulates elapsed time across start and stop calls. writeTo reports the total as a JSON
 * string, including any run still in progress. readFrom restores the total with the timer stopped.
 */
package com.obletia.metrics.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ElapsedTimer {

	private long tmElapsed = 0;
	private long tmTimerStart = -1;

	@SuppressWarnings("UnusedDeclaration")
	public ElapsedTimer() {}

	public final void start() {
		// A second start while running keeps the first start time.
		if (isRunning()) return;
		tmTimerStart = MonitorUtil.currentTime();
	}

	public final void stop() {
		if (isRunning()) tmElapsed += readElapsed();
		tmTimerStart = -1;
	}

	private boolean isRunning() {
		// A start time of -1 marks the timer as stopped.
		return (tmTimerStart > 0);
	}

	private static long parse(String s) {
		long ret;
		try {
			ret = Long.parseLong(s);
		} catch (Exception ex) {
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}

	public final void writeTo(JSONObject obj, String field) throws JSONException {
		if (tmElapsed <= 0 && !isRunning()) return;
		String value = String.valueOf(isRunning() ? tmElapsed + readElapsed() : tmElapsed);
		obj.put(field, value);
	}

	public final void readFrom(JSONObject obj, String field) {
		tmElapsed = 0;
		tmTimerStart = -1;
		if (!obj.isNull(field)) tmElapsed = parse(obj.optString(field));
	}

	private long readElapsed() {
		return (isRunning()) ? MonitorUtil.toSeconds(MonitorUtil.currentTime() - tmTimerStart) : 0;
	}

}
