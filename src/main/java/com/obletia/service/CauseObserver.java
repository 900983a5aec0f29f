package com.obletia.service;

import java.util.HashSet;

import com.obletia.client.ClientEnums.CauseType;
import com.obletia.tracer.TracerEvents.TracerEvent;

/**
 * Subclasses receive causes through notifyCause, and events is visible within the package.
 */
public abstract class CauseObserver {
    final HashSet<TracerEvent> events = new HashSet<>();

    public abstract void notifyCause(CauseType causeType);
}
