/*
 * Counts total elapsed time and time with a confirm window open, with the same arithmetic as
 * DwellTracker but no location fix, so updateTotals always accrues. toJson and toString call
 * updateTotals first so they report current values.
 */
package com.obletia.c.tracking;

import com.obletia.util.Clock;

import org.json.JSONObject;

public final class SessionTimer {

	public long lastTick = Clock.now(), total, confirmed, totalLimit = Long.MAX_VALUE, confirmedLimit = Long.MAX_VALUE;
	public boolean confirmOpen = false, inUse = false, changed = false;

	public final boolean isInUse() {
		return this.inUse ? true : false;
	}

	public final void beginUse() {
		// reset leaves inUse unchanged, so it is set afterwards; reset alone does not end use.
		reset();
		this.inUse = true;
		this.changed = true;
	}

	public final void reset() {
		this.lastTick = Clock.now();
		this.total = 0;
		this.confirmed = 0;
		this.confirmOpen = false;
		this.changed = true;
	}

	public final void updateTotals() {
		long now = Clock.now();

		if (confirmOpen) {
			this.confirmed += Math.max(0, now - this.lastTick);
		}

		// Gaps are clamped at zero, so a backward clock step adds nothing.
		this.total += Math.max(0, now - this.lastTick);
		this.lastTick = now;
	}

	public final JSONObject toJson() {
		JSONObject data = null;
		updateTotals();

		try {
			data = new JSONObject();
			data.put("total", this.total);
			data.put("confirmed", this.confirmed);
			data.put("confirm_start", this.confirmOpen);
		} catch (Exception e) {
			// the partially filled object is returned
		}

		return data;
	}

	@Override
	public final String toString() {
		updateTotals();

		return getClass().getSimpleName() + "[" +
				"valid=" + true + ", " +
				"in_use=" + this.inUse + ", " +
				"changed=" + this.changed + ", " +
				"total=" + this.total + ", " +
				"confirmed=" + this.confirmed + ", " +
				"confirmed_open=" + this.confirmOpen + "]";
	}
}
