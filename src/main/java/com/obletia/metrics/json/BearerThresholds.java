/*
 * Holds the CallDropDetector given at construction in the `owner` field.
 */
package com.obletia.metrics.json;

final class BearerThresholds {
    final CallDropDetector owner;

    BearerThresholds(CallDropDetector dropDetector) {
        this.owner = dropDetector;
    }
}
