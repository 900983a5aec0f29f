/*
 * Measures how long a location fix has been held, keeping total elapsed time apart from time spent
 * with a confirm window open, and checks both against optional limits. Every reading goes through
 * accrue, which adds the time since lastTick and moves lastTick forward, so callers see current
 * totals without a separate tick. Counting only happens while base holds a valid fix, which
 * attachFix or loadJson supply and reset clears. The changed flag is raised by state changes and
 * by updateChanged once a limit is passed, and consumeChanged reads and clears it.
 */
package com.obletia.c.tracking;

import com.obletia.util.Clock;
import com.obletia.location.LocationFix;

import org.json.JSONObject;

public final class DwellTracker {

	/**
	 * Both limits start at Long.MAX_VALUE, so neither is reached until a caller sets it.
	 */
	public long lastTick = Clock.now(), total, confirmed, totalLimit = Long.MAX_VALUE, confirmedLimit = Long.MAX_VALUE;
	public boolean confirmOpen = false, inUse = false, changed = false;
	public final LocationFix base = new LocationFix();

	public final void openConfirm() {
		accrue();

		if (isValid()) {
			// While nothing has been confirmed yet, total restarts from zero here, so total counts
			// from the first opening rather than from attachment.
			if (confirmed == 0) {
				this.lastTick = Clock.now();
				this.total = 0;
			}

			this.confirmOpen = true;
			this.changed = true;
		}
	}

	public final void closeConfirm() {
		accrue();

		if (isValid()) {
			this.confirmOpen = false;
			this.changed = true;
		}
	}

	private void accrue() {
		if (isValid()) {
			long now = Clock.now();

			// Gaps are clamped at zero, so a clock that steps backwards never lowers either
			// counter.
			if (confirmOpen) this.confirmed += Math.max(0, now - this.lastTick);
			this.total += Math.max(0, now - this.lastTick);
			this.lastTick = now;
		}
	}

	public final boolean isValid() {
		return base != null && base.isValid();
	}

	public final boolean isInUse() {
		return this.isValid() && this.inUse;
	}

	public final long timeToReview() {
		if (isInUse()) {
			accrue();

			// Time until the nearer limit, floored at one second: totalLimit 60000, total 59500
			// and no confirm limit give min(500, huge) = 500, raised to 1000; a limit already
			// passed also gives 1000.
			return Math.max(1000, Math.min(this.totalLimit - this.total, this.confirmedLimit - this.confirmed));
		}

		return Long.MAX_VALUE;
	}

	public final boolean isConfirmedLimitReached() {
		if (!isValid()) return false;
		accrue();

		return confirmed >= confirmedLimit;
	}

	public final boolean isTotalLimitReached() {
		if (!isValid()) return false;
		accrue();

		return total >= totalLimit;
	}

	public final boolean consumeChanged() {
		boolean result = changed;
		changed = false;

		return result;
	}

	public final void updateChanged() {
		if (!isInUse()) return;
		boolean flag = false;

		if (isValid()) {
			accrue();

			flag = total >= totalLimit || confirmed >= confirmedLimit;
		}

		if (flag) this.changed = true;
	}

	public final void attachFix(LocationFix fix) {
		// reset clears base but not inUse, so after an invalid fix isInUse is false only because
		// base is invalid.
		reset();

		if (fix.isValid()) {
			this.inUse = true;
			this.base.copyFrom(fix);
			this.changed = true;
		}
	}

	public final void reset() {
		this.base.reset();
		this.lastTick = Clock.now();
		this.total = 0;
		this.confirmed = 0;
		this.confirmOpen = false;
		this.changed = true;
	}

	public final JSONObject toJson() {
		JSONObject result = null;

		try {
			result = new JSONObject();
			result.put("base", this.base.toJson());

			if (this.base.isValid()) {
				accrue();
				result.put("total", this.total);
				result.put("confirmed", this.confirmed);
				result.put("confirm_start", this.confirmOpen);
			}
		} catch (Exception e) {
			// the partially filled object is returned
		}

		return result;
	}

	public final void loadJson(JSONObject json) {
		if (json == null) return;

		this.changed = true;
		this.inUse = false;
		this.base.fromJson(json.optJSONObject("base"));

		if (this.base.isValid()) {
			this.total = json.optLong("total", 0);
			this.confirmed = json.optLong("confirmed", 0);
			this.confirmOpen = json.optBoolean("confirm_start", false);
			// lastTick restarts at now, so the time between saving and loading is not counted.
			this.lastTick = Clock.now();
		}
	}

	@Override
	public final String toString() {
		accrue();

		return getClass().getSimpleName() + "[" +
				"valid=" + isValid() + ", " +
				"in_use=" + this.inUse + ", " +
				"changed=" + this.changed + ", " +
				"total=" + this.total + ", " +
				"confirmed=" + this.confirmed + ", " +
				"confirmed_open=" + this.confirmOpen + ", " +
				"time_to_review=" + (int) timeToReview() +
				"]";
	}
}
