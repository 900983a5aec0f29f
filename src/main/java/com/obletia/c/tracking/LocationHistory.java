/*
 * Keeps a newest-first buffer of location samples from one source and merges them into currentFix,
 * an average weighted by inverse accuracy. While active, each new sample triggers pruning: samples
 * older than maxAgeMillis are dropped from the old end, then the oldest are dropped one at a time
 * while the estimate and the newest sample disagree. While inactive, currentFix is held with speed
 * zeroed until it is older than maxAgeMillis, then everything is cleared. changed is raised
 * whenever the estimate is rewritten or cleared.
 */
package com.obletia.c.tracking;

import android.location.Location;

import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes.FixSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps up to 20 samples, newest at index 0, and an accuracy-weighted estimate in currentFix.
 */
public final class LocationHistory {

	public final LocationFix currentFix = new LocationFix();
	private final LocationFix[] samples;
	public int maxAgeMillis = 0;
	/**
	 * Only indexes below sampleCount are in use; entries at and past it are ignored.
	 */
	private int sampleCount;
	private final FixSource source;
	private boolean active = false, changed = false;

	public LocationHistory(FixSource source) {
		this.source = source;
		sampleCount = 0;
		samples = new LocationFix[20];
	}

	public final boolean hasFix() {
		return currentFix != null && currentFix.isValid();
	}

	public final boolean consumeChanged() {
		boolean result = changed;
		changed = false;

		return result;
	}

	public final void setActive(boolean active) {
		if (this.active != active) {
			this.active = active;

			if (!this.active && this.currentFix.isValid()) {
				this.currentFix.updateTime();
			}

			refreshIfReady();
		}
	}

	public final boolean isReady() {
		return this.currentFix.isValid() && !this.active;
	}

	public final long timeToReview() {
		if (isReady()) {
			return Math.max(1000, maxAgeMillis - Math.max(0, this.currentFix.getAgeMillis()));
		}

		return Long.MAX_VALUE;
	}

	public final void refreshIfReady() {
		if (!isReady()) return;

		pruneAndMerge();
	}

	public final void clearAll() {
		this.currentFix.reset();
		dropOldest(samples.length);
		this.changed = true;
	}

	public final void addLocation(Location location) {
		LocationFix sample = new LocationFix(location);

		if (sample.isValid()) {
			// Shifts each sample one place toward the old end; when the buffer is full the loop
			// skips the last index, so the sample in slot 19 is overwritten and the count stays at
			// 20.
			for (int i = this.sampleCount - 1; i >= 0; i--) {
				if (i != this.samples.length - 1) {
					this.samples[i + 1] = this.samples[i];
				}
			}

			this.samples[0] = sample;

			if (this.sampleCount < this.samples.length) {
				this.sampleCount++;
			}
		}

		this.pruneAndMerge();
	}

	private void dropOldest(int count) {
		for (int n = 0; n < count; n++) {
			if (this.sampleCount > 0) {
				// The LocationFix at the old end is reset in place, not only dropped from the
				// count.
				this.samples[this.sampleCount - 1].reset();
				this.sampleCount--;
			}
		}

		// Trailing invalid entries are trimmed as well, so the count can fall by more than
		// requested.
		while (this.sampleCount > 0 && !this.samples[this.sampleCount -1].isValid()) {
			this.sampleCount--;
		}
	}

	private void pruneAndMerge() {
		if (active) {
			for (int i = this.sampleCount - 1; i >= 0; i--) {
				// Walks from the oldest sample and stops at the first one young enough, since
				// newer samples follow it.
				if (this.samples[i].getAgeMillis() > this.maxAgeMillis) {
					this.dropOldest(1);
				} else {
					break;
				}
			}

			this.recomputeEstimate();

			LocationFix newest = this.samples[0];

			// drop samples while the estimate disagrees with the first sample
			while (this.sampleCount > 1 && this.currentFix.isValid() && newest.isValid()) {
				// Positive when the two accuracy circles do not overlap, meaning the estimate lies
				// outside both error radii, so the oldest sample is dropped.
				double separationGap = this.currentFix.distanceTo(newest) - this.currentFix.getAccuracy() - newest.getAccuracy();

				if (separationGap > 0) {
					this.dropOldest(1);
					this.recomputeEstimate();
					continue;
				}

				double span = this.currentFix.distanceTo(newest);
				// Overlapping circles can still drop the oldest sample: estimate accuracy 16,
				// newest 10 and distance 12 give a gap of -14 but a limit of 8, and 12 exceeds 8.
				double spreadLimit = 0.5 * Math.max(this.currentFix.getAccuracy(), newest.getAccuracy());

				if (span > spreadLimit) {
					this.dropOldest(1);
					this.recomputeEstimate();
					continue;
				}

				break;
			}

			return;
		}

		if (!this.currentFix.isValid()) return;

		// While inactive, an estimate older than maxAgeMillis clears everything.
		if (this.currentFix.getAgeMillis() > this.maxAgeMillis) {
			this.clearAll();
			return;
		}

		this.currentFix.setSpeed(0.0);
		this.currentFix.setBearing(this.currentFix.getBearing());
		this.changed = true;
	}

	// accuracy-weighted average of the valid samples
	private void recomputeEstimate() {
		if (this.sampleCount == 0) return;

		double blendSum = 0.0, blendLat = 0.0, blendLon = 0.0, blendAcc = 0.0, blendAlt = 0.0;
		double blendSpeed = 0;
		double blendBearing = 0;
		boolean mocked = false;

		for (int i = 0; i < this.sampleCount; i++) {
			if (this.samples[i].isValid()) {
				// Accuracy below 1 counts as 1; samples of accuracy 10 and 40 get weights 0.1 and
				// 0.025, so the first gives 80% of the position and the blended accuracy is (1 +
				// 1) / 0.125 = 16.
				double weight = 1.0 / Math.max(this.samples[i].getAccuracy(), 1.0);

				blendLat += this.samples[i].getLatitude() * weight;
				blendLon += this.samples[i].getLongitude() * weight;
				blendAcc += this.samples[i].getAccuracy() * weight;
				blendAlt += this.samples[i].getAltitude() * weight;

				mocked = mocked || this.samples[i].isMock();

				blendSum += weight;
			}
		}

		if (blendSum != 0.0) {
			// Speed and bearing are taken from the newest sample, not averaged, and mock is set if
			// any valid sample was mocked.
			blendSpeed = this.samples[0].getSpeed();
			blendBearing = this.samples[0].getBearing();

			this.currentFix.set(this.source, blendLat / blendSum, blendLon / blendSum);
			this.currentFix.setAccuracy(blendAcc / blendSum);
			this.currentFix.setSpeed(blendSpeed);
			this.currentFix.setBearing(blendBearing);
			this.currentFix.setAltitude(blendAlt / blendSum);
			this.currentFix.setMock(mocked);
		}

		this.changed = true;
	}

	@Override
	public final String toString() {
		return getClass().getSimpleName() + "[" +
				"valid=" + hasFix() + ", " +
				"active=" + this.active + ", " +
				"changed=" + this.changed + ", " +
				"samples=" + this.sampleCount + ", " +
				"time_to_review=" + (int) timeToReview() +
				"]";
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject json = null;

		json = new JSONObject();
		json.put("ave", this.currentFix.toJson());

		return json;
	}

	public final void loadJson(JSONObject json) {
		if (json == null) return;
		this.clearAll();

		this.changed = true;
		this.active =false;
		this.currentFix.fromJson(json.optJSONObject("ave"));

		// samples[0] is a copy, so merging new samples into currentFix leaves it as it was.
		this.samples[0] = new LocationFix();
		this.samples[0].copyFrom(this.currentFix);
		this.sampleCount = this.currentFix.isValid() ? 1 : 0;
	}
}
