/*
 * Subscribes to the passive provider, which delivers fixes that other clients requested, and
 * forwards each fix to a subclass. Registration uses a fixed 2000 ms and 20 m whatever the
 * priority, so priority is only stored and compared: a new priority unregisters and registers
 * again with the same settings. Status and enable callbacks are ignored.
 */
package com.obletia.c.tracking;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.obletia.location.LocationTypes.AccuracyMode;

public abstract class PassiveListener implements LocationListener {

	private final LocationManager manager;
	private boolean attached = false;
	private AccuracyMode priority;

	public PassiveListener(LocationManager manager) {
		this.manager = manager;
	}

	public final void startUpdates(AccuracyMode priority) {
		try {
			if (!hasPassiveProvider()) return;

			if (attached && this.priority != priority) {
				stopUpdates();
			}

			if (!attached) {
				this.priority = priority;
				this.manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 2000, 20, this);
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
			if (!hasPassiveProvider()) return;

			if (attached) {
				this.attached = false;
				// No availability state is kept here, so stopping only unregisters.
				this.manager.removeUpdates(this);
			}
		} catch (SecurityException e) {
			// no location permission
		}
	}

	private boolean hasPassiveProvider() {
		return manager.getAllProviders().indexOf(LocationManager.PASSIVE_PROVIDER) >= 0;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes are forwarded without the availability bookkeeping the GPS and network listeners
		// do.
		handleFix(location);
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@SuppressWarnings("deprecation")
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" +
				"power=" + this.manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) + ", " +
				"attached=" + this.attached + "]";
	}

	protected abstract void handleFix(Location location);
}
