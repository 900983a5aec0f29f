/*
 * Registers itself with the platform LocationManager for network-provider updates at a rate chosen
 * by an accuracy level, and passes fixes and provider changes on to a subclass. startUpdates and
 * stopUpdates are paired through attached: starting again with the same level does nothing, while
 * a new level unregisters first so its interval and distance apply. available follows delivery and
 * status callbacks and notifies the subclass only on a change, and isActive combines it with
 * registration and the provider's enabled setting.
 */
package com.obletia.c.tracking;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.obletia.location.LocationTypes.AccuracyMode;

public abstract class NetworkListener implements LocationListener {

	private final LocationManager manager;
	private boolean attached = false;
	public boolean available = false;
	private AccuracyMode level;

	public NetworkListener(LocationManager manager) {
		this.manager = manager;
	}

	public final void startUpdates(AccuracyMode level) {
		try {
			if (!hasNetworkProvider()) return;

			if (attached && this.level != level) {
				stopUpdates();
			}

			if (!attached) {
				// Minimum time in milliseconds and minimum distance in metres; these are looser
				// than the GPS settings, from 20000 ms and 100 m at low power down to 1000 ms and
				// 25 m at high accuracy.
				int locTime = 0, locDistance = 0;

				this.level = level;

				switch (this.level) {
					case LOW_POWER:
						locTime = 20000;
						locDistance = 100;
						break;
					case BALANCED:
						locTime = 5000;
						locDistance = 50;
						break;
					case HIGH_ACCURACY:
						locTime = 1000;
						locDistance = 25;
						break;
				}

				this.manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locTime, locDistance, this);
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
			if (!hasNetworkProvider()) return;

			if (attached) {
				this.attached = false;
				this.manager.removeUpdates(this);
				// available is cleared without calling onAvailableChanged.
				this.available = false;
			}
		} catch (SecurityException e) {
			// no location permission
		}
	}

	private boolean hasNetworkProvider() {
		return manager.getAllProviders().indexOf(LocationManager.NETWORK_PROVIDER) >= 0;
	}

	public final boolean isNetworkEnabled() {
		return this.manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? true : false;
	}

	public final boolean isActive() {
		// True only when the provider is switched on, this listener is registered and a fix or
		// good status has arrived since registration.
		return isNetworkEnabled() && attached && available;
	}

	@Override
	public void onLocationChanged(Location location) {
		setAvailable(true);
		handleFix(location);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Any status other than OUT_OF_SERVICE counts as available.
		setAvailable(status != LocationProvider.OUT_OF_SERVICE);
	}

	@Override
	public void onProviderEnabled(String provider) {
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
				"power=" + isNetworkEnabled() + ", " +
				"attached=" + this.attached + ", " +
				"available=" + this.available + "]";
	}

	protected abstract void handleFix(Location location);
	protected abstract void handleProviderState(boolean enabled);
	protected abstract void onAvailableChanged(boolean available);
}
