/*
 * A measurement of one MeasurementType with a double value, timestamped at construction and
 * parcelled as timestamp, type name and value, in that order.
 */
package com.obletia.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obletia.client.ClientEnums.MeasurementType;
import com.obletia.util.Clock;

public class MeasurementResult  implements Parcelable
{
    private long timestamp;
    private MeasurementType type;
    private double value;

    /**
     * Defaults are the current time, a null type (no MeasurementType has code -1) and a value of
     * -1. The typed constructor runs this first so that it keeps the timestamp.
     */
    public MeasurementResult() {
        timestamp = Clock.now();
        type = MeasurementType.fromValue(-1);
        value = -1;
    }

    public MeasurementResult(MeasurementType type, double value) {
        this();
        this.type = type;
        this.value = value;
    }

    public MeasurementType getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeString(this.type.toString());
        dest.writeDouble(this.value);
    }

    public static final Creator<MeasurementResult> CREATOR = new Creator<MeasurementResult>() {
        public MeasurementResult createFromParcel(Parcel in)
        {
            // The no-argument constructor stamps the current time, and the read below replaces it
            // with the sender's timestamp.
            MeasurementResult result = new MeasurementResult();
            result.timestamp = in.readLong();
            // Reads back the constant name that writeToParcel wrote; the three reads follow the
            // write order exactly.
            result.type = MeasurementType.valueOf(in.readString());
            result.value = in.readDouble();
            return result;
        }

        public MeasurementResult[] newArray(int size)
        {
            return new MeasurementResult[size];
        }
    };

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[cause=" + type.toString() + ", ts=" + timestamp + ", value=" + value + "]";
    }
}
