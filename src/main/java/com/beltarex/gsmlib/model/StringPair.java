/*
 * Parcelable holder for a single key/value string pair; writeToParcel writes key then value, and
 * CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.beltarex.gsmlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StringPair implements Parcelable {
    public String key = "";
    public String value = "";

    /**
     * Must read in the same order writeToParcel writes: key first, then value.
     */
    private StringPair(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<StringPair> CREATOR = new Creator<StringPair>() {
        @Override
        public StringPair createFromParcel(Parcel in) {
            return new StringPair(in);
        }

        @Override
        public StringPair[] newArray(int size) {
            return new StringPair[size];
        }
    };
}
