/*
 * A one-method callback that a listener implements to receive each new MonitoringState.
 */
package com.beltarex.gsmlib.service;

/**
 * Receives the monitoring service state from MonitoringApplication.
 */
public interface StateListener {
    void onServiceStateChanged(MonitoringState state);
}
