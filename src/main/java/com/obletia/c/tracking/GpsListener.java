/*
 * Registers itself with the platform LocationManager for GPS updates at a rate chosen by an
 * accuracy mode, and passes fixes and provider changes on to a subclass. startUpdates and
 * stopUpdates are paired through attached: a second start with the same mode does nothing, and a
 * start with a different mode unregisters first so the new interval and distance take effect.
 * available tracks whether the provider is delivering and notifies the subclass only when it
 * flips.
 */
package com.obletia.c.tracking;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.obletia.location.LocationTypes.AccuracyMode;

public abstract class GpsListener implements LocationListener {

	private final LocationManager manager;
	public boolean attached = false, available = false;
	private AccuracyMode mode;

	public GpsListener(LocationManager manager) {
		this.manager = manager;
	}

	public final void startUpdates(AccuracyMode mode) {
		try {
			if (!hasGpsProvider()) return;

			if (attached && this.mode != mode) {
				stopUpdates();
			}

			if (!attached) {
				// Minimum time in milliseconds and minimum distance in metres between updates;
				// higher accuracy shortens both, from 2000 ms and 20 m down to 100 ms and 5 m.
				int locTime = 0, locDistance = 0;

				this.mode = mode;

				switch (this.mode) {
					case LOW_POWER:
						locTime = 2000;
						locDistance = 20;
						break;
					case BALANCED:
						locTime = 1000;
						locDistance = 10;
						break;
					case HIGH_ACCURACY:
						locTime = 100;
						locDistance = 5;
						break;
				}

				this.manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locTime, locDistance, this);
				// Set only once registered: a request refused for lack of permission is made again on
				// the next call.
				attached = true;
			}
		} catch (SecurityException e) {
			// no location permission
		}
	}

	public final void stopUpdates() {
		try {
			if (!hasGpsProvider()) return;

			if (attached) {
				this.attached = false;
				this.manager.removeUpdates(this);
				// available is cleared directly here, so onAvailableChanged is not called on stop.
				this.available = false;
			}
		} catch (SecurityException e) {
			// no location permission
		}
	}

	private boolean hasGpsProvider() {
		return manager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0;
	}

	public final boolean isGpsEnabled() {
		return this.manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? true : false;
	}

	@Override
	public void onLocationChanged(Location location) {
		setAvailable(true);
		handleFix(location);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Any status other than OUT_OF_SERVICE, including temporarily unavailable, counts as
		// available.
		setAvailable(status != LocationProvider.OUT_OF_SERVICE);
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Enabling or disabling the provider is passed on without changing available.
		handleProviderState(true);
	}

	@Override
	public void onProviderDisabled(String provider) {
		handleProviderState(false);
	}

	private void setAvailable(boolean available) {
		if (this.available != available) {
			this.available = available;
			onAvailableChanged(this.available);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" +
				"power=" + isGpsEnabled() + ", " +
				"attached=" + this.attached + ", " +
				"available=" + this.available + "]";
	}

	protected abstract void handleFix(Location location);
	protected abstract void handleProviderState(boolean enabled);
	protected abstract void onAvailableChanged(boolean available);
}
