/*
 * Holds one fix that expires after reviewIntervalMillis while not active: timeToReview reports how
 * long is left, and checkReview, run on each change of active, clears the fix once its age reaches
 * the interval. Clearing, or attaching a valid fix, raises changed for the caller to read.
 */
package com.obletia.c.tracking;

import com.obletia.location.LocationFix;

public final class FixWatch {

	public final LocationFix fix = new LocationFix();
	public boolean changed = false, active = false;
	public int reviewIntervalMillis = 0;

	public final boolean hasFix() {
		return fix != null && fix.isValid();
	}

	public final void setActive(boolean active) {
		if (this.active != active) {
			this.active = active;

			if (!this.active && this.fix.isValid()) {
				this.fix.updateTime();
			}

			checkReview();
		}
	}

	public final void attachFix(LocationFix fix) {
		if (fix.isValid()) {
			this.fix.copyFrom(fix);
			this.changed = true;
		} else resetReview();
	}

	public final boolean isRunning() {
		return this.fix.isValid() && !this.active;
	}

	public final long timeToReview() {
		// Age is clamped at zero and the result floored at one second, so an interval of 0 gives
		// 1000 for any running fix.
		if (isRunning()) return Math.max(1000, this.reviewIntervalMillis - Math.max(0, this.fix.getAgeMillis()));
		return Long.MAX_VALUE;
	}

	public final void checkReview() {
		if (isRunning()) {
			if (Math.max(0, this.fix.getAgeMillis()) >= this.reviewIntervalMillis) resetReview();
		}
	}

	public final void resetReview() {
		this.fix.reset();
		this.changed = true;
	}

	@Override
	public final String toString() {
		return getClass().getSimpleName() + "[" +
				"valid=" + hasFix() + ", " +
				"active=" + this.active + ", " +
				"changed=" + this.changed + ", " +
				"time_to_review=" + (int) timeToReview() +
				"]";
	}
}
