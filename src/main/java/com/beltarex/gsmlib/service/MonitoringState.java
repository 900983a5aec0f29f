/*
 * ServiceOn is set in MonitoringService.onCreate and ServiceOff in its onDestroy.
 */
package com.beltarex.gsmlib.service;

/**
 * State of the monitoring service, kept by MonitoringApplication.
 */
public enum MonitoringState {
    ServiceOn,
    ServiceOff,
}
