/*
 * Keys for choosing an analytics tracker; RatingHelper sends rating events with APP_TRACKER.
 */
package com.beltarex.gsmsignalmonitoring;

/**
 * The Google Analytics trackers that GSMApplication.getTracker hands out: the app's own, the global
 * one and the ecommerce one, each set up once.
 */
public enum TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER
}
