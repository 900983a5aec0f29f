/*
 * Runs Android GPS, network and passive location listeners according to an accuracy mode and a
 * fix-state machine, and merges their fixes into one current fix for a listener. Provider
 * callbacks enter through dispatchFix, or through selectStateFromSources and updateGpsState.
 * setState and applyState switch the listeners on each state entry. scheduleWakeup runs after
 * every fix and on each periodic tick: it picks the current fix, in BALANCED mode lets
 * refineLocation move between GPS states on timed evidence, and re-arms the tick. State is saved
 * as JSON in SharedPreferences on every state change and on flush, and restored by start if it is
 * recent enough.
 */
package com.obletia.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.obletia.util.ActiveTimer;
import com.obletia.util.Clock;
import com.obletia.util.JsonUtil;
import com.obletia.util.RepeatingTask;
import com.obletia.c.tracking.DwellTracker;
import com.obletia.c.tracking.FixWatch;
import com.obletia.c.tracking.GpsListener;
import com.obletia.c.tracking.LocationHistory;
import com.obletia.c.tracking.NetworkListener;
import com.obletia.c.tracking.PassiveListener;
import com.obletia.c.tracking.SessionTimer;

import org.json.JSONObject;

public final class SmartLocationTracker {

	/**
	 * Receives state changes, merged-fix changes and raw per-source locations; while null, all
	 * three notifications are dropped.
	 */
	public FixListener listener = null;

	/**
	 * 660000 ms is 11 minutes; restoreState ignores saved JSON older than this or stamped in the
	 * future.
	 */
	private static final long PERSIST_EXPIRY_MS = 660000L;

	/**
	 * Null when the persist key is empty; restoreState then returns false, and saveState and
	 * commitPrefs do nothing.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	public LocationTypes.AccuracyMode mode;
	public LocationTypes.FixState state;

	/**
	 * Merged fix reported through notifyEvent; its changed flag is cleared by scheduleWakeup once
	 * the listener has been told.
	 */
	public final FixWatch currentFix;

	final LocationHistory gpsHistory;
	final LocationHistory networkHistory;
	/**
	 * Used in BALANCED GPS state: counts time the GPS fix stays within 10 m of an anchor, and
	 * 90000 ms of confirmed time leads to GPS_FIXED.
	 */
	final DwellTracker movelessGps;

	/**
	 * Measures time spent in GPS_SEARCH_ACTIVE; after 180000 ms in total, with a network fix
	 * accurate to 1500 m or better, refineLocation drops to GPS_SEARCH_PASSIVE.
	 */
	private final SessionTimer gpsSearch;
	/**
	 * Used in GPS_FIXED and GPS_SEARCH_PASSIVE: counts time the network fix is over 100 m from an
	 * anchor or worse than 1500 m, and 15000 ms sends the state back to GPS_SEARCH_ACTIVE.
	 */
	final DwellTracker movingNet;

	/**
	 * Folds in time spent in any non-OFF state; saved as active_time.
	 */
	public final ActiveTimer activeTimer;
	private final GpsListener gpsResolver;
	private final NetworkListener networkResolver;
	private final PassiveListener passiveResolver;

	/**
	 * A tick runs the same refresh sequence that ends applyState; scheduleWakeup then re-arms the
	 * task only while something still needs timed review.
	 */
	private final RepeatingTask periodicTask = new RepeatingTask() {
		@Override
		public void onTick() {
			currentFix.checkReview();
			gpsHistory.refreshIfReady();
			networkHistory.refreshIfReady();
			movelessGps.updateChanged();
			movingNet.updateChanged();
			scheduleWakeup();
		}
	};

	public SmartLocationTracker(Context context, final String persistKey) {
		// persistKey must not be null, since isEmpty is called on it; an empty key turns
		// persistence off.
		if (persistKey.isEmpty() == false) {
			prefs = context.getSharedPreferences(persistKey, Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
		}

		LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Enabling or disabling a provider re-picks the state from the available sources, while an
		// availability change only resyncs history activity and the GPS/search toggle.
		gpsResolver = new GpsListener(locMan) {
			@Override
			protected void handleFix(Location loc) {
				dispatchFix(LocationTypes.FixSource.GPS, loc);
			}

			@Override
			protected void handleProviderState(boolean enabled) {
				selectStateFromSources();
				updateGpsState();
			}

			@Override
			protected void onAvailableChanged(boolean enabled) {
				updateGpsState();
			}
		};

		networkResolver = new NetworkListener(locMan) {
			@Override
			protected void handleFix(Location loc) {
				dispatchFix(LocationTypes.FixSource.NETWORK, loc);
			}

			@Override
			protected void handleProviderState(boolean enabled) {
				selectStateFromSources();
				updateGpsState();
			}

			@Override
			protected void onAvailableChanged(boolean enabled) {
				updateGpsState();
			}
		};

		passiveResolver = new PassiveListener(locMan) {
			@Override
			protected void handleFix(Location loc) {
				// Passive fixes take their source from the provider name; any other provider keeps
				// the source given by fromCode(-1).
				boolean flagGps = loc.getProvider().equals(LocationManager.GPS_PROVIDER);
				boolean flagNetwork = loc.getProvider().equals(LocationManager.NETWORK_PROVIDER);
				LocationTypes.FixSource source = LocationTypes.FixSource.fromCode(-1);
				if (flagGps) {
					source = LocationTypes.FixSource.GPS;
				}
				if (flagNetwork) {
					source = LocationTypes.FixSource.NETWORK;
				}

				// Passive fixes are used only in PASSIVE and LOW_POWER and dropped in the other
				// modes; dispatchFix runs scheduleWakeup while the history is still active, and
				// only afterwards is it switched off.
				if (mode == LocationTypes.AccuracyMode.PASSIVE) {
					dispatchFix(source, loc);
					gpsHistory.setActive(false);
					networkHistory.setActive(false);
				}

				if (mode == LocationTypes.AccuracyMode.LOW_POWER) {
					dispatchFix(source, loc);
					gpsHistory.setActive(false);
				}
			}
		};

		// All limits and intervals below are in milliseconds.
		currentFix = new FixWatch();
		currentFix.reviewIntervalMillis = 30000;
		gpsHistory = new LocationHistory(LocationTypes.FixSource.GPS);
		gpsHistory.maxAgeMillis = 20000;
		networkHistory = new LocationHistory(LocationTypes.FixSource.NETWORK);
		networkHistory.maxAgeMillis = 180000;
		movelessGps = new DwellTracker();
		movelessGps.totalLimit = 100000L;
		movelessGps.confirmedLimit = 90000L;
		gpsSearch = new SessionTimer();
		gpsSearch.totalLimit = 180000L;
		gpsSearch.confirmedLimit = 120000L;
		movingNet = new DwellTracker();
		movingNet.totalLimit = 30000L;
		movingNet.confirmedLimit = 15000L;
		activeTimer = new ActiveTimer();

		// The mode starts as PASSIVE unless an int is stored under SmartPositionMode; the state
		// always starts OFF.
		mode = LocationTypes.AccuracyMode.PASSIVE;
		state = LocationTypes.FixState.OFF;
		if (prefs != null) {
			mode = LocationTypes.AccuracyMode.fromCode(prefs.getInt("SmartPositionMode", LocationTypes.AccuracyMode.codeOf(mode)));
		}
	}

	/**
	 * Does nothing unless OFF. applyState is called directly because setState ignores calls while
	 * OFF. A restored state is entered with itself as the previous state, so entering
	 * GPS_SEARCH_ACTIVE skips gpsSearch.beginUse and keeps the restored search time.
	 */
	public final void start() {
		if (state != LocationTypes.FixState.OFF) {
			return;
		}

		boolean haveState = restoreState();
		if (haveState == false || state == LocationTypes.FixState.OFF) {
			applyState(LocationTypes.FixState.WAIT_SOURCE, null);
		} else {
			applyState(state, state);
		}
		notifyListener();
		notifyEvent(currentFix.fix);
	}

	/**
	 * flush must run before the state becomes OFF, because saveState and commitPrefs skip the OFF
	 * state. An empty LocationFix then tells the listener that no fix remains.
	 */
	public final void stop() {
		if (state == LocationTypes.FixState.OFF) {
			return;
		}

		flush();
		setState(LocationTypes.FixState.OFF);
		notifyListener();
		notifyEvent(new LocationFix());
	}

	/**
	 * saveState only stages the JSON in the editor; commitPrefs writes it with apply, which
	 * persists asynchronously.
	 */
	public final void flush() {
		saveState();
		commitPrefs();
	}

	public final void notifyListener() {
		if (listener != null) {
			listener.onStateChanged(state, mode);
		}
	}

	public final void notifyEvent(LocationFix fix) {
		if (listener != null) {
			listener.onFixChanged(fix);
		}
	}

	/**
	 * Maps the mode and the enabled providers to a target state, and leaves any state that already
	 * fits. For example, in BALANCED with both providers on, GPS_FIXED and GPS_SEARCH_PASSIVE are
	 * kept, but with GPS only they fall back to GPS_SEARCH_ACTIVE. Because applyState calls this
	 * method, setState can recurse here; the recursion stops once setState sees no change.
	 */
	private void selectStateFromSources() {
		boolean gpsAvailable = gpsResolver.isGpsEnabled();
		boolean networkAvailable = networkResolver.isNetworkEnabled();

		if (mode == LocationTypes.AccuracyMode.BALANCED) {
			if (gpsAvailable && networkAvailable) {
				if (state != LocationTypes.FixState.GPS && state != LocationTypes.FixState.GPS_SEARCH_ACTIVE && state != LocationTypes.FixState.GPS_FIXED && state != LocationTypes.FixState.GPS_SEARCH_PASSIVE) {
					setState(LocationTypes.FixState.GPS_SEARCH_ACTIVE);
				}
			}
			if (gpsAvailable && networkAvailable == false) {
				if (state != LocationTypes.FixState.GPS && state != LocationTypes.FixState.GPS_SEARCH_ACTIVE) {
					setState(LocationTypes.FixState.GPS_SEARCH_ACTIVE);
				}
			}
			if (gpsAvailable == false && networkAvailable) {
				if (state != LocationTypes.FixState.NETWORK) {
					setState(LocationTypes.FixState.NETWORK);
				}
			}
			if (gpsAvailable == false && networkAvailable == false) {
				if (state != LocationTypes.FixState.WAIT_SOURCE) {
					setState(LocationTypes.FixState.WAIT_SOURCE);
				}
			}
		}

		if (mode == LocationTypes.AccuracyMode.HIGH_ACCURACY) {
			if (gpsAvailable) {
				if (state != LocationTypes.FixState.GPS && state != LocationTypes.FixState.GPS_SEARCH_ACTIVE) {
					setState(LocationTypes.FixState.GPS_SEARCH_ACTIVE);
				}
			}
			if (gpsAvailable == false && networkAvailable) {
				if (state != LocationTypes.FixState.NETWORK) {
					setState(LocationTypes.FixState.NETWORK);
				}
			}
			if (gpsAvailable == false && networkAvailable == false) {
				if (state != LocationTypes.FixState.WAIT_SOURCE) {
					setState(LocationTypes.FixState.WAIT_SOURCE);
				}
			}
		}

		if (mode == LocationTypes.AccuracyMode.LOW_POWER) {
			if (networkAvailable) {
				if (state != LocationTypes.FixState.NETWORK) {
					setState(LocationTypes.FixState.NETWORK);
				}
			}
			if (networkAvailable == false) {
				if (state != LocationTypes.FixState.WAIT_SOURCE) {
					setState(LocationTypes.FixState.WAIT_SOURCE);
				}
			}
		}

		if (mode == LocationTypes.AccuracyMode.PASSIVE) {
			setState(LocationTypes.FixState.PASSIVE);
		}
	}

	/**
	 * GPS history counts as active only when the provider is enabled and the listener is both
	 * attached and available; the state then toggles between GPS and GPS_SEARCH_ACTIVE to match.
	 */
	final void updateGpsState() {
		boolean flagGps = gpsResolver.isGpsEnabled() && gpsResolver.attached && gpsResolver.available;
		boolean flagNetwork = networkResolver.isActive();
		gpsHistory.setActive(flagGps);
		networkHistory.setActive(flagNetwork);

		// Adjust GPS state
		if (flagGps) {
			if (state == LocationTypes.FixState.GPS_SEARCH_ACTIVE) {
				setState(LocationTypes.FixState.GPS);
			}
		} else {
			if (state == LocationTypes.FixState.GPS) {
				setState(LocationTypes.FixState.GPS_SEARCH_ACTIVE);
			}
		}

		// Special case
		if (mode == LocationTypes.AccuracyMode.BALANCED) {
			if (flagNetwork == false) {
				if (state == LocationTypes.FixState.GPS_FIXED || state == LocationTypes.FixState.GPS_SEARCH_PASSIVE) {
					setState(LocationTypes.FixState.GPS_SEARCH_ACTIVE);
				}
			}
		}
	}

	/**
	 * Ignored while OFF and when the state is unchanged. Both dwell trackers and the search timer
	 * are released first, so applyState turns on only the ones the new state uses. Every change is
	 * persisted at once.
	 */
	public final void setState(final LocationTypes.FixState newState) {
		if (state == LocationTypes.FixState.OFF) {
			return;
		}
		if (state == newState) {
			return;
		}

		movelessGps.reset();
		movelessGps.inUse = false;

		movingNet.reset();
		movingNet.inUse = false;

		gpsSearch.inUse = false;
		applyState(newState, state);
		notifyListener();
		saveState();
		commitPrefs();
	}

	/**
	 * Sets the state, performs its entry actions by starting and stopping listeners and marking
	 * trackers in use, then re-evaluates everything.
	 */
	private void applyState(final LocationTypes.FixState newState, LocationTypes.FixState prevState) {
		state = newState;

		if (state == LocationTypes.FixState.OFF) {
			gpsResolver.stopUpdates();
			networkResolver.stopUpdates();
			passiveResolver.stopUpdates();

			currentFix.resetReview();
			gpsHistory.clearAll();
			networkHistory.clearAll();
			movelessGps.reset();
			movingNet.reset();
			// The running interval is folded into the accumulated total, and startedAt -1 marks
			// the timer as stopped.
			if (activeTimer.isRunning()) {
				activeTimer.accumulatedMillis += activeTimer.elapsedSinceStart();
			}
			activeTimer.startedAt = -1L;
			return;
		}

		// State "enter"...
		activeTimer.start();
		// With no usable source, the network listener and, except in LOW_POWER, the GPS listener
		// are kept running so that provider callbacks can pick a state.
		if (state == LocationTypes.FixState.WAIT_SOURCE) {
			if (mode != LocationTypes.AccuracyMode.LOW_POWER) {
				gpsResolver.startUpdates(mode);
			} else {
				gpsResolver.stopUpdates();
			}
			networkResolver.startUpdates(mode);
			passiveResolver.stopUpdates();
		}

		if (state == LocationTypes.FixState.GPS) {
			if (mode == LocationTypes.AccuracyMode.BALANCED) {
				movelessGps.inUse = true;

				// Reaching GPS from an active search keeps the search timer in use with its totals
				// updated and confirmOpen set; changed makes the next scheduleWakeup process it.
				if (prevState == LocationTypes.FixState.GPS_SEARCH_ACTIVE) {
					this.gpsSearch.inUse = true;

					gpsSearch.updateTotals();
					gpsSearch.confirmOpen = true;
					gpsSearch.changed = true;
				}
			}
			gpsResolver.startUpdates(mode);
			networkResolver.startUpdates(mode);
			passiveResolver.stopUpdates();
		}

		if (state == LocationTypes.FixState.GPS_FIXED) {
			if (mode == LocationTypes.AccuracyMode.BALANCED) {
				movingNet.inUse = true;
			}
			gpsResolver.stopUpdates();
			networkResolver.startUpdates(mode);
			passiveResolver.stopUpdates();
		}

		if (state == LocationTypes.FixState.GPS_SEARCH_ACTIVE) {
			if (mode == LocationTypes.AccuracyMode.BALANCED) {
				this.gpsSearch.inUse = true;
				// Losing GPS resumes the search with confirmOpen closed; beginUse runs only if the
				// confirmed time already reached 120000 ms. Entry from any other, different state
				// starts the search afresh through beginUse.
				if (prevState == LocationTypes.FixState.GPS) {
					gpsSearch.updateTotals();
					gpsSearch.confirmOpen = false;
					gpsSearch.changed = true;
					gpsSearch.updateTotals();
					if (gpsSearch.confirmed >= gpsSearch.confirmedLimit) {
						this.gpsSearch.beginUse();
					}
				} else {
					if (newState != prevState) {
						this.gpsSearch.beginUse();
					}
				}
			}
			gpsResolver.startUpdates(mode);
			networkResolver.startUpdates(mode);
			passiveResolver.stopUpdates();
		}

		if (state == LocationTypes.FixState.GPS_SEARCH_PASSIVE) {
			if (mode == LocationTypes.AccuracyMode.BALANCED) {
				movingNet.inUse = true;
			}
			gpsResolver.stopUpdates();
			networkResolver.startUpdates(mode);
			passiveResolver.stopUpdates();
		}

		if (state == LocationTypes.FixState.NETWORK) {
			// LOW_POWER replaces the GPS listener with the passive one; the network listener runs
			// in every mode.
			if (mode == LocationTypes.AccuracyMode.LOW_POWER) {
				gpsResolver.stopUpdates();
				passiveResolver.startUpdates(mode);
			} else {
				gpsResolver.startUpdates(mode);
				passiveResolver.stopUpdates();
			}
			networkResolver.startUpdates(mode);
		}

		if (state == LocationTypes.FixState.PASSIVE) {
			gpsResolver.stopUpdates();
			networkResolver.stopUpdates();
			passiveResolver.startUpdates(mode);
		}

		// Re-evaluate sources and trackers for the new state
		selectStateFromSources();
		updateGpsState();
		currentFix.checkReview();
		gpsHistory.refreshIfReady();
		networkHistory.refreshIfReady();
		movelessGps.updateChanged();
		movingNet.updateChanged();
		scheduleWakeup();
	}

	// Feeds a new fix into the matching history and notifies the listener
	private void dispatchFix(LocationTypes.FixSource source, Location loc) {
		if (source == LocationTypes.FixSource.GPS) {
			gpsHistory.setActive(true);
			gpsHistory.addLocation(loc);
		}
		if (source == LocationTypes.FixSource.NETWORK) {
			networkHistory.setActive(true);
			networkHistory.addLocation(loc);
		}

		scheduleWakeup();
		if (listener != null) {
			listener.onLocationChanged(source, loc);
		}
	}

	// Manage periodic measures
	final void scheduleWakeup() {
		long nextInterval = Long.MAX_VALUE;
		boolean forceProcess = false;

		if (gpsHistory.consumeChanged()) {
			forceProcess = true;
		}
		if (networkHistory.consumeChanged()) {
			forceProcess = true;
		}

		if (mode == LocationTypes.AccuracyMode.BALANCED) {
			// A GPS_FIXED state with no merged fix must be handled, so processing is forced.
			if (currentFix.hasFix() == false && state == LocationTypes.FixState.GPS_FIXED) {
				forceProcess = true;
			}

			{
				boolean searchChanged = gpsSearch.changed;
				gpsSearch.changed = false;
				if (searchChanged) {
					forceProcess = true;
				}
			}

			if (movelessGps.consumeChanged()) {
				forceProcess = true;
			}
			if (movingNet.consumeChanged()) {
				forceProcess = true;
			}
		}

		if (forceProcess) {
			boolean useCurrentState = true;
			boolean activeState = false;

			if (mode == LocationTypes.AccuracyMode.BALANCED) {
				if (state == LocationTypes.FixState.GPS) {
					LocationFix candidate = this.gpsHistory.currentFix.isValid() ? this.gpsHistory.currentFix : null;
					if (candidate != null) {
						currentFix.attachFix(candidate);
					}

					// refineLocation may call setState, which re-enters applyState and this
					// method; the outer pass returns so it does not continue with a state that no
					// longer holds.
					refineLocation();
					if (state != LocationTypes.FixState.GPS) {
						return;
					}
					// In GPS state only the GPS history is used; GPS_FIXED keeps the existing
					// merged fix as active. All other states fall through to prefer a valid GPS
					// fix, then a valid network fix.
					useCurrentState = false;
					activeState = candidate != null;
				}

				if (state == LocationTypes.FixState.GPS_FIXED) {
					if (currentFix.hasFix() == false) {
						setState(LocationTypes.FixState.GPS_SEARCH_ACTIVE);
						return;
					}

					refineLocation();
					if (state != LocationTypes.FixState.GPS_FIXED) {
						return;
					}
					useCurrentState = false;
					activeState = true;
				}

				if (state == LocationTypes.FixState.GPS_SEARCH_ACTIVE || state == LocationTypes.FixState.GPS_SEARCH_PASSIVE || state == LocationTypes.FixState.NETWORK) {
					if (state == LocationTypes.FixState.GPS_SEARCH_ACTIVE) {
						refineLocation();
						if (state != LocationTypes.FixState.GPS_SEARCH_ACTIVE) {
							return;
						}
					}
					if (state == LocationTypes.FixState.GPS_SEARCH_PASSIVE) {
						refineLocation();
						if (state != LocationTypes.FixState.GPS_SEARCH_PASSIVE) {
							return;
						}
					}
				}
			}

			if (useCurrentState) {
				LocationFix candidate = null;
				if (gpsHistory.currentFix.isValid()) {
					candidate = gpsHistory.currentFix;
				} else if (networkHistory.currentFix.isValid()) {
					candidate = networkHistory.currentFix;
				}

				if (candidate != null) {
					currentFix.attachFix(candidate);
				}
				activeState = candidate != null;
			}

			currentFix.setActive(activeState);
		}

		{
			// The flag is cleared before notifying, so each change is reported once.
			boolean fixChanged = currentFix.changed;
			currentFix.changed = false;
			if (fixChanged) {
				notifyEvent(currentFix.fix);
			}
		}

		// When nothing is running, ready or in use, no tick is scheduled, and processing resumes
		// only on the next fix or state change.
		if (currentFix.isRunning() || gpsHistory.isReady() || networkHistory.isReady()
				|| movelessGps.isInUse() || movingNet.isInUse() || gpsSearch.isInUse()) {
			nextInterval = Math.min(nextInterval, currentFix.timeToReview());
			nextInterval = Math.min(nextInterval, gpsHistory.timeToReview());
			nextInterval = Math.min(nextInterval, networkHistory.timeToReview());
			nextInterval = Math.min(nextInterval, movelessGps.timeToReview());
			nextInterval = Math.min(nextInterval, movingNet.timeToReview());
			if (gpsSearch.isInUse()) {
				long gsTotal = gpsSearch.totalLimit;
				gpsSearch.updateTotals();
				// Time left before the search limit, clamped to at least 1000 ms. With total
				// 175500 the wait is 4500 ms; with total 179500 or more it is 1000 ms.
				gsTotal = Math.max(1000, gsTotal - gpsSearch.total);
				nextInterval = Math.min(nextInterval, gsTotal);
			}
			periodicTask.schedule(nextInterval);
		}
	}

	/**
	 * Acts only in BALANCED mode, with both providers enabled and the network listener active.
	 * Each branch may call setState and then returns at once, so at most one transition happens
	 * per call.
	 */
	private void refineLocation() {
		if (mode == LocationTypes.AccuracyMode.BALANCED) {
			if (gpsResolver.isGpsEnabled() == false || networkResolver.isNetworkEnabled() == false) {
				return;
			}
			if (networkResolver.isActive() == false) {
				return;
			}

			// Check GPS state for transitions
			if (state == LocationTypes.FixState.GPS) {
				LocationFix gpsLoc = gpsHistory.currentFix;
				if (movelessGps.isValid() == false) {
					movelessGps.attachFix(gpsHistory.currentFix);
				}

				if (movelessGps.isValid()) {
					if (gpsLoc.isValid()) {
						double delta = movelessGps.base.distanceTo(gpsLoc);
						// Staying still means the GPS fix is within 10 m of the anchor while a
						// network fix reports accuracy of 1500 m or better.
						boolean nearAnchor = delta <= 10.0;
						boolean netReliable = networkHistory.currentFix.isValid()
								&& networkHistory.currentFix.getAccuracy() <= 1500.0;
						if (nearAnchor && netReliable) {
							movelessGps.openConfirm();
						} else {
							movelessGps.closeConfirm();
						}
					} else {
						movelessGps.closeConfirm();
					}

					// After 90000 ms confirmed still, the merged fix gets bearing 0 and is marked
					// changed before GPS is turned off in GPS_FIXED.
					if (movelessGps.isConfirmedLimitReached()) {
						if (currentFix.fix.isValid()) {
							currentFix.fix.setBearing(0.0);
							currentFix.fix.setTime(currentFix.fix.getTime());
							currentFix.changed = true;
						}
						setState(LocationTypes.FixState.GPS_FIXED);
						return;
					}

					// Once the total limit is reached unconfirmed, the anchor moves to the latest GPS
					// fix and the counts start again.
					if (movelessGps.isTotalLimitReached()) {
						movelessGps.attachFix(gpsLoc);
					}
				}
			}

			// Check GPS state for transitions (fix take too much time)
			if (state == LocationTypes.FixState.GPS_SEARCH_ACTIVE) {
				gpsSearch.updateTotals();
				boolean tooMuchTime = gpsSearch.total >= gpsSearch.totalLimit;
				// tooMuchTime becomes true once total reaches 180000 ms; without a reliable
				// network fix the search goes on past the limit.
				if (tooMuchTime && networkHistory.currentFix.isValid()) {
					boolean netReliable = networkHistory.currentFix.isValid()
							&& networkHistory.currentFix.getAccuracy() <= 1500.0;
					if (netReliable) {
						gpsSearch.reset();
						setState(LocationTypes.FixState.GPS_SEARCH_PASSIVE);
						return;
					}
				}
			}

			// Check GPS state for transitions
			if (state == LocationTypes.FixState.GPS_FIXED || state == LocationTypes.FixState.GPS_SEARCH_PASSIVE) {
				LocationFix netLoc = networkHistory.currentFix;
				if (movingNet.isValid() == false) {
					// The anchor is the merged fix in GPS_FIXED and the network fix in
					// GPS_SEARCH_PASSIVE.
					if (state == LocationTypes.FixState.GPS_FIXED) {
						movingNet.attachFix(currentFix.fix);
					}
					if (state == LocationTypes.FixState.GPS_SEARCH_PASSIVE) {
						movingNet.attachFix(networkHistory.currentFix);
					}
				}

				if (movingNet.isValid()) {
					if (netLoc.isValid()) {
						double delta = movingNet.base.distanceTo(netLoc);
						boolean farDelta = delta > 100.0;
						boolean badAccuracy = netLoc.getAccuracy() > 1500.0;
						if (farDelta || badAccuracy) {
							movingNet.openConfirm();
						} else {
							movingNet.closeConfirm();
						}
					}

					// 15000 ms of confirmed movement or poor accuracy restarts the active GPS
					// search.
					if (movingNet.isConfirmedLimitReached()) {
						setState(LocationTypes.FixState.GPS_SEARCH_ACTIVE);
						return;
					}
					// Once the total limit is reached unconfirmed, the window starts again.
					if (movingNet.isTotalLimitReached()) {
						movingNet.lastTick = Clock.now();
						movingNet.total = 0L;
						movingNet.confirmed = 0L;
						movingNet.confirmOpen = false;
						movingNet.changed = true;
					}
				}
			}
		}
	}

	@Override
	public final String toString() {
		return this.getClass().getSimpleName()
				+ "[mode=" + mode + ", state=" + state + ", listener=" + (listener != null) + "]";
	}

	/**
	 * Nothing is written while OFF; the editor's apply persists asynchronously.
	 */
	public final void commitPrefs() {
		if (prefsEditor == null) {
			return;
		}
		if (state == LocationTypes.FixState.OFF) {
			return;
		}

		prefsEditor.apply();
	}

	/**
	 * Returns false with no prefs, with stale data or on any exception; the state field may
	 * already have been overwritten by then, but start then falls back to WAIT_SOURCE.
	 */
	private boolean restoreState() {
		if (prefs == null) {
			return false;
		}

		try {
			JSONObject jsonRoot = JsonUtil.parse(prefs.getString("SmartPositionState", JsonUtil.EMPTY));
			// A missing push_time counts as 0, which makes the age exceed the expiry, so the data
			// is rejected.
			long ageMs = Clock.now() - jsonRoot.optLong("push_time", 0);

			if (ageMs > PERSIST_EXPIRY_MS || ageMs < 0) {
				return false;
			}
			// A missing state key keeps the current state, which is OFF when called from start.
			int codeState = jsonRoot.optInt("state", LocationTypes.FixState.codeOf(this.state));
			this.state = LocationTypes.FixState.fromCode(codeState);

			if (jsonRoot.isNull("location") == false) {
				JSONObject locationJson = jsonRoot.optJSONObject("location");
				if (locationJson != null) {
					currentFix.resetReview();
					currentFix.changed = true;
					currentFix.active = false;
					currentFix.fix.fromJson(locationJson.optJSONObject("current"));
				}
				// A restored GPS_FIXED fix in BALANCED mode is active only when the network
				// provider is enabled, since that state tracks movement through the network.
				if (mode == LocationTypes.AccuracyMode.BALANCED && state == LocationTypes.FixState.GPS_FIXED) {
					currentFix.setActive(this.networkResolver.isNetworkEnabled());
				}
			}

			if (jsonRoot.isNull("resolver_gps") == false) {
				JSONObject resolverJson = jsonRoot.optJSONObject("resolver_gps");
				if (resolverJson != null) {
					gpsResolver.available = resolverJson.optBoolean("available", false);
				}
			}

			if (jsonRoot.isNull("resolver_net") == false) {
				JSONObject resolverJson = jsonRoot.optJSONObject("resolver_net");
				if (resolverJson != null) {
					networkResolver.available = resolverJson.optBoolean("available", false);
				}
			}

			if (jsonRoot.isNull("history_gps") == false) {
				gpsHistory.loadJson(jsonRoot.optJSONObject("history_gps"));
			}

			if (jsonRoot.isNull("history_net") == false) {
				networkHistory.loadJson(jsonRoot.optJSONObject("history_net"));
			}

			if (jsonRoot.isNull("moveless_gps") == false) {
				movelessGps.loadJson(jsonRoot.optJSONObject("moveless_gps"));
			}

			if (jsonRoot.isNull("moving_net") == false) {
				movingNet.loadJson(jsonRoot.optJSONObject("moving_net"));
			}

			// The search timer is restored as not in use, with lastTick set to now, so the time
			// while stopped is not counted.
			if (jsonRoot.isNull("gps_search") == false) {
				JSONObject searchJson = jsonRoot.optJSONObject("gps_search");
				if (searchJson != null) {
					gpsSearch.changed = true;
					gpsSearch.inUse = false;
					gpsSearch.total = searchJson.optLong("total", 0L);
					gpsSearch.confirmed = searchJson.optLong("confirmed", 0L);
					gpsSearch.confirmOpen = searchJson.optBoolean("confirm_start", false);
					gpsSearch.lastTick = Clock.now();
				}
			}

			if (jsonRoot.isNull("active_time") == false) {
				activeTimer.restore(jsonRoot.optInt("active_time", 0));
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Optional sections are written only when they hold data; org.json isNull is true for absent
	 * keys, so restoreState skips them.
	 */
	private void saveState() {
		if (prefs == null) {
			return;
		}
		if (state == LocationTypes.FixState.OFF) {
			return;
		}

		String outValue = JsonUtil.EMPTY;
		try {
			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("push_time", Clock.now());
			jsonRoot.put("mode", LocationTypes.AccuracyMode.codeOf(mode));
			jsonRoot.put("state", LocationTypes.FixState.codeOf(state));

			JSONObject locationJson = new JSONObject();
			locationJson.put("current", currentFix.fix.toJson());
			jsonRoot.put("location", locationJson);

			JSONObject gpsResolverJson = new JSONObject();
			gpsResolverJson.put("available", gpsResolver.available);
			jsonRoot.put("resolver_gps", gpsResolverJson);
			JSONObject networkResolverJson = new JSONObject();
			networkResolverJson.put("available", networkResolver.available);
			jsonRoot.put("resolver_net", networkResolverJson);

			if (gpsHistory.hasFix()) {
				jsonRoot.put("history_gps", gpsHistory.toJson());
			}

			if (networkHistory.hasFix()) {
				jsonRoot.put("history_net", networkHistory.toJson());
			}

			if (movelessGps.isValid()) {
				jsonRoot.put("moveless_gps", movelessGps.toJson());
			}

			if (movingNet.isValid()) {
				jsonRoot.put("moving_net", movingNet.toJson());
			}

			if (gpsSearch.inUse) {
				jsonRoot.put("gps_search", gpsSearch.toJson());
			}
			jsonRoot.put("active_time", activeTimer.getTotal());

			outValue = JsonUtil.stringify(jsonRoot);
		} catch (Exception ex) {
		}

		// On a serialization failure the stored state is replaced with JsonUtil.EMPTY rather
		// than kept.
		prefsEditor.putString("SmartPositionState", outValue);
	}
}
