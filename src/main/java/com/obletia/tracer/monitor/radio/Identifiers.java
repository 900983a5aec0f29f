/*
 * Namespace class that cannot be instantiated. Plmn maps isSet, getValue and set onto the
 * MetricTypes.MccMnc base class, each delegating to one base method.
 */
package com.obletia.tracer.monitor.radio;

import com.obletia.metrics.json.MetricTypes;

/**
 * Network identifiers as TelephonyManager reports them.
 */
public final class Identifiers {

    private Identifiers() {
    }

    /**
     * An operator code ("MCC" + "MNC", e.g. "26201") kept as its MCC/MNC pair.
     */
    public static final class Plmn extends MetricTypes.MccMnc {

        public boolean isSet() {
            return isComplete();
        }

        public String getValue() {
            return toCode();
        }

        public void set(String code) {
            setFromCode(code);
        }
    }
}
