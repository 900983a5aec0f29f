/*
 * Two int-coded enums used as wire values. MeasurementType covers ping, download and upload
 * results with codes 1000 to 1002, and CauseType covers user-reported problem causes with codes 1
 * to 7.
 */
package com.obletia.client;

public class ClientEnums {

    public enum MeasurementType
    {
        MEAS_PING_TIME  (1000),
        MEAS_DOWNLOAD   (1001),
        MEAS_UPLOAD     (1002);

        private final int value;
        MeasurementType(int value) { this.value = value; }
        public final int getValue() { return this.value; }
        /**
         * This is a linear search over values(). It returns null for any code that has no
         * constant, so fromValue(-1) gives null.
         */
        public static MeasurementType fromValue(int value)
        {
            for (MeasurementType type : MeasurementType.values()) {
                if (type.getValue() == value) return type;
            }
            return null;
        }
    }

    public enum CauseType
    {
        NETWORK_NO_COVERAGE     (1),
        CALL_NO_ACCESS          (2),
        CALL_BAD_QUALITY        (3),
        CALL_DROPPED            (4),
        DATA_NO_ACCESS          (5),
        DATA_SLOW_CONNECTION    (6),
        DATA_UNSTABLE_CONNECTION(7);

        private final int value;
        CauseType(int value) { this.value = value; }
        public final int getValue() { return this.value; }

        /**
         * Same lookup as MeasurementType.fromValue: it returns null when no constant carries the
         * code, for example 0 or 8.
         */
        public static CauseType fromValue(int value)
        {
            for (CauseType type : CauseType.values()) {
                if (type.getValue() == value) return type;
            }
            return null;
        }
    }
}
