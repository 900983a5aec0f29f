/*
 * Defines three enums whose constants each carry a fixed integer code, with fromCode and codeOf
 * converting in both directions. An unknown code turns into null, and a null constant turns into
 * -1, which no constant uses. LocationFix stores FixSource in JSON and parcels through these
 * codes, so an absent source survives a round trip.
 */
package com.obletia.location;

/**
 * Internal location-related types.
 */
public final class LocationTypes {
    /** Location accuracy modes */
    public enum AccuracyMode {
        HIGH_ACCURACY(0),
        BALANCED(1),
        LOW_POWER(2),
        PASSIVE(3);

        public final int code;

        AccuracyMode(int code) {
            this.code = code;
        }

        /**
         * Scans values() in turn, so an unmatched code such as 9 yields null rather than an
         * exception.
         */
        public static AccuracyMode fromCode(int code) {
            for (AccuracyMode state : values()) {
                if (state.code == code) return state;
            }
            return null;
        }

        public static int codeOf(AccuracyMode state) {
            return state != null ? state.code : -1;
        }
    }

    /** Location states */
    public enum FixState {
        OFF(0),
        WAIT_SOURCE(1),
        GPS(2),
        GPS_FIXED(3),
        GPS_SEARCH_ACTIVE(4),
        GPS_SEARCH_PASSIVE(5),
        NETWORK(6),
        PASSIVE(7);

        public final int code;

        FixState(int code) {
            this.code = code;
        }

        public static FixState fromCode(int code) {
            for (FixState state : values()) {
                if (state.code == code) return state;
            }
            return null;
        }

        public static int codeOf(FixState state) {
            return state != null ? state.code : -1;
        }
    }

    /** Location sources */
    public enum FixSource {
        NETWORK(0),
        GPS(1);

        /**
         * Unlike the other two enums, the code is private, so callers read it only through codeOf.
         */
        private final int code;

        FixSource(int code) {
            this.code = code;
        }

        public static FixSource fromCode(int code) {
            for (FixSource state : values()) {
                if (state.code == code) return state;
            }
            return null;
        }

        /**
         * Null maps to -1, and fromCode(-1) returns null, so a fix with no source writes -1 and
         * reads back as null.
         */
        public static int codeOf(FixSource state) {
            return state != null ? state.code : -1;
        }
    }
}
