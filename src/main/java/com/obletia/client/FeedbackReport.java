/*
 * A user-reported problem cause, stamped with Clock.now() at creation and parcelled as the
 * timestamp followed by the cause's enum name.
 */
package com.obletia.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obletia.client.ClientEnums.CauseType;
import com.obletia.util.Clock;

public class FeedbackReport implements Parcelable
{
    private long timestamp = Clock.now();
    private CauseType cause;

    /**
     * CauseType has no code -1, so cause starts null here; createFromParcel uses this constructor
     * and then overwrites both fields.
     */
    public FeedbackReport() {
        cause = CauseType.fromValue(-1);
    }

    public FeedbackReport(CauseType cause) {
        this.cause = cause;
    }

    public CauseType getCause() {
        return cause;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in createFromParcel: the long first, then
        // the string.
        dest.writeLong(this.timestamp);
        dest.writeString(this.cause.toString());
    }

    public static final Creator<FeedbackReport> CREATOR = new Creator<FeedbackReport>() {
        public FeedbackReport createFromParcel(Parcel in)
        {
            FeedbackReport result = new FeedbackReport();
            result.timestamp = in.readLong();
            // valueOf parses the name written by toString, which works because CauseType does not
            // override toString.
            result.cause = CauseType.valueOf(in.readString());

            return result;
        }

        public FeedbackReport[] newArray(int size)
        {
            return new FeedbackReport[size];
        }
    };

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[cause=" + cause.toString() + ", ts=" + timestamp + "]";
    }
}
