package com.obletia.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.obletia.util.Clock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lightweight location snapshot (internal structure).
 * Serializable via JSON and parcelable.
 */
public class LocationFix implements Parcelable {
    /**
     * While false, getters return NaN (false for mock and hasSpeed). The raw fields keep their
     * values and are still written to parcels.
     */
    private boolean valid;

    /**
     * Null after reset, or when the provider is neither GPS nor network.
     */
    private LocationTypes.FixSource source;

    /**
     * Milliseconds from Clock.now() at capture, not the platform Location's own fix time.
     */
    private long time;

    private double latitude;
    private double longitude;

    private double accuracy;
    private double speed;
    private double bearing;
    private double altitude;

    private boolean mock;

    /**
     * Creates an invalid fix.
     */
    public LocationFix() {
        reset();
    }

    /**
     * Capture from a platform Location.
     *
     * @param location Source location
     */
    public LocationFix(Location location) {
        setFromLocation(location);
    }

    /**
     * Gets the fix source, or NULL if not valid.
     *
     * @return Source or NULL
     */
    public LocationTypes.FixSource getSource() {
        return source;
    }

    /**
     * Latitude or NaN if not valid.
     *
     * @return Degrees or NaN
     */
    public double getLatitude() {
        if (!isValid()) {
            return Double.NaN;
        }
        return latitude;
    }

    /**
     * Longitude or NaN if not valid.
     *
     * @return Degrees or NaN
     */
    public double getLongitude() {
        if (!isValid()) {
            return Double.NaN;
        }
        return longitude;
    }

    /**
     * Accuracy radius in meters (<0 if missing) or NaN if not valid.
     *
     * @return Meters, or <0 if missing, or NaN if not valid
     */
    public double getAccuracy() {
        if (!isValid()) {
            return Double.NaN;
        }
        return accuracy;
    }

    /**
     * Speed (m/s if source=GPS, else NaN).
     * Also returns NaN when not valid. Zero if <= 0.1m/s
     *
     * @return m/s, or NaN if source<>GPS or not valid, or 0 if <= 0.1m/s
     */
    public double getSpeed() {
        if (!isValid()) {
            return Double.NaN;
        }
        // Non-GPS fixes report no speed, even when the provider gave one.
        if (this.source != LocationTypes.FixSource.GPS) {
            return Double.NaN;
        }
        // Covers the -1 set by reset and readings of 0.1 m/s or less, which count as standing
        // still.
        if (!hasSpeed()) {
            return 0d;
        }
        return speed;
    }

    /**
     * Speed in km/h.
     *
     * @return Speed in km/h
     */
    public double getSpeedKmh() {
        // NaN passes through for invalid or non-GPS fixes. Example: 10 m/s gives 10 * 3600 / 1000
        // = 36 km/h.
        if (Double.isNaN(getSpeed())) {
            return Double.NaN;
        }
        /*
         * 1 m/s = 3600 m/h = 3600/1000 km/h = 3.6 km/h
         */
        return getSpeed() * 3600 / 1000;
    }

    /**
     * Bearing in degrees (GPS only).
     * Returns NaN when not valid.
     *
     * @return Degrees [0,360), or 0 if source<>GPS or without speed, or NaN if not valid
     */
    public double getBearing() {
        if (!isValid()) {
            return Double.NaN;
        }
        if (this.source != LocationTypes.FixSource.GPS) {
            return 0d;
        }
        // Bearing is zeroed at 0.1 m/s or below, where the fix is treated as not moving.
        if (!hasSpeed()) {
            return 0d;
        }
        return bearing;
    }

    /**
     * Altitude in meters (<0 if missing; NaN if not valid).
     * Also returns NaN when not valid.
     *
     * @return Meters or <0 or NaN if not valid
     */
    public double getAltitude() {
        if (!isValid()) {
            return Double.NaN;
        }
        return altitude;
    }

    /**
     * True if the location is from a mock provider.
     * Also returns false when not valid.
     *
     * @return True if mock, false otherwise or if not valid
     */
    public boolean isMock() {
        if (!isValid()) {
            return false;
        }
        return mock;
    }

    /**
     * Checks if this fix holds valid location data.
     *
     * @return True if valid
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * True if speed > 0.1m/s.
     *
     * @return True/false if valid
     */
    public boolean hasSpeed() {
        if (!isValid()) {
            return false;
        }
        return this.speed > 0.1d;
    }

    /**
     * Marks the fix valid and sets source and position; updates the time.
     *
     * @param src Source (optional)
     * @param lat Latitude in degrees
     * @param lon Longitude in degrees
     */
    public void set(LocationTypes.FixSource src, double lat, double lon) {
        // Accuracy, speed, bearing, altitude and mock keep their previous values and are set
        // separately.
        this.valid = true;
        this.source = src;
        this.latitude = lat;
        this.longitude = lon;
        updateTime();
    }

    /**
     * Capture time in ms, from Clock.now().
     */
    public long getTime() {
        return time;
    }

    /**
     * Sets the time from millisecond timestamp.
     *
     * @param ts Timestamp in milliseconds
     */
    public void setTime(long ts) {
        this.time = ts;
    }

    /**
     * Sets the time to the current time.
     */
    public void updateTime() {
        setTime(Clock.now());
    }

    /**
     * Sets the accuracy radius in meters.
     *
     * @param acc Meters
     */
    public void setAccuracy(double acc) {
        this.accuracy = acc;
    }

    /**
     * Sets the speed in m/s.
     *
     * @param spd Speed in m/s
     */
    public void setSpeed(double spd) {
        // A non-GPS fix has no speed (NaN), kept as -1 like after reset, since JSON holds no NaN.
        this.speed = Double.isNaN(spd) ? -1 : spd;
    }

    /**
     * Sets the bearing in degrees.
     *
     * @param bearingDeg Degrees [0,360)
     */
    public void setBearing(double bearingDeg) {
        this.bearing = bearingDeg;
    }

    /**
     * Sets the altitude in meters.
     *
     * @param altitudeM Meters
     */
    public void setAltitude(double altitudeM) {
        this.altitude = altitudeM;
    }

    /**
     * Marks the fix as coming from a mock provider.
     *
     * @param mock True/false
     */
    public void setMock(boolean mock) {
        this.mock = mock;
    }

    /**
     * Copies all values from another LocationFix.
     *
     * @param src Source fix
     */
    public void copyFrom(LocationFix src) {
        // A null source leaves this fix unchanged; it does not reset it.
        if (src == null) {
            return;
        }
        this.valid = src.valid;
        this.source = src.source;
        this.time = src.time;
        this.latitude = src.latitude;
        this.longitude = src.longitude;
        this.accuracy = src.accuracy;
        this.speed = src.speed;
        this.bearing = src.bearing;
        this.altitude = src.altitude;
        this.mock = src.mock;
    }

    /**
     * Capture from a platform Location (no timestamp conversion).
     * The LocationFix uses the millisecond timestamp set in {@link LocationFix#updateTime()}.
     *
     * @param loc Source location
     */
    public void setFromLocation(Location loc) {
        // Precondition: loc and its provider are non-null.
        updateTime();
        this.valid = true;
        this.source = null;
        // Both checks run, but at most one can match. Any other provider leaves the source null.
        if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            this.source = LocationTypes.FixSource.GPS;
        }
        if (loc.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            this.source = LocationTypes.FixSource.NETWORK;
        }
        this.latitude = loc.getLatitude();
        this.longitude = loc.getLongitude();
        // A missing accuracy or altitude is stored as -1, as after reset.
        this.accuracy = loc.hasAccuracy() ? loc.getAccuracy() : -1;
        this.speed = loc.getSpeed();
        this.bearing = loc.getBearing();
        this.altitude = loc.hasAltitude() ? loc.getAltitude() : -1;
        this.mock = isMockLocation(loc);
    }

    /**
     * Resets to a blank, invalid fix.
     */
    public void reset() {
        this.valid = false;
        this.time = 0;
        this.source = null;
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        // Negative values mark accuracy, speed and altitude as missing. A negative speed also
        // makes hasSpeed() false.
        this.accuracy = -1;
        this.speed = -1;
        this.bearing = 0.0d;
        this.altitude = -1;
        this.mock = false;
    }

    /**
     * Age since last seen in milliseconds.
     *
     * @return Age in milliseconds or {@link Long#MAX_VALUE} if not valid
     */
    public long getAgeMillis() {
        final long now = Clock.now();
        if (!isValid()) {
            return Long.MAX_VALUE;
        }
        final long delta = now - this.time;
        // A timestamp in the future, e.g. after a clock change or from data restored from JSON or
        // a parcel, yields Long.MAX_VALUE, as if the fix were stale.
        return delta >= 0 ? delta : Long.MAX_VALUE;
    }

    /**
     * Distance in meters to another fix; NaN if the other is missing or invalid.
     *
     * @param other Other fix
     * @return Distance in meters or NaN if the other is missing or invalid
     */
    public double distanceTo(LocationFix other) {
        if (other == null) {
            return Double.NaN;
        }
        if (!other.isValid()) {
            return Double.NaN;
        }
        // Only latitude and longitude are compared. The result is in meters, from the platform's
        // float distance.
        Location from = new Location("");
        from.setLatitude(this.latitude);
        from.setLongitude(this.longitude);

        Location to = new Location("");
        to.setLatitude(other.latitude);
        to.setLongitude(other.longitude);

        return from.distanceTo(to);
    }

    /**
     * Read the internal structure from JSON.
     *
     * @param jObj JSONObject with the fix data
     */
    public void fromJson(JSONObject jObj) {
        // Null input leaves the current state untouched.
        if (jObj == null) {
            return;
        }
        // Reset first so keys missing from the JSON fall back to the reset defaults, not to values
        // left from before.
        reset();
        this.valid = jObj.optBoolean("valid", false);
        if (this.valid) {
            // A missing or unknown code gives a null source.
            this.source = LocationTypes.FixSource.fromCode(jObj.optInt("source", -1));
            this.time = jObj.optLong("time", 0);
            this.latitude = jObj.optDouble("lat", this.latitude);
            this.longitude = jObj.optDouble("lon", this.longitude);
            this.accuracy = jObj.optDouble("acc", this.accuracy);
            this.speed = jObj.optDouble("speed", this.speed);
            this.bearing = jObj.optDouble("az", this.bearing);
            this.altitude = jObj.optDouble("alt", this.altitude);
            this.mock = jObj.optBoolean("mock", this.mock);
        }
    }

    /**
     * Write to JSON.
     *
     * @return JSONObject representing this fix
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        // Keys here must match those read in fromJson. An invalid fix writes only "valid".
        JSONObject jObj = new JSONObject();
        jObj.put("valid", this.valid);
        if (this.valid) {
            jObj.put("source", LocationTypes.FixSource.codeOf(this.source));
            jObj.put("time", this.time);
            jObj.put("lat", this.latitude);
            jObj.put("lon", this.longitude);
            jObj.put("acc", this.accuracy);
            jObj.put("speed", this.speed);
            jObj.put("az", this.bearing);
            jObj.put("alt", this.altitude);
            jObj.put("mock", this.mock);
        }
        return jObj;
    }

    public static final Creator<LocationFix> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel src) {
            // Reads must follow the exact field order of writeToParcel.
            LocationFix val = new LocationFix();
            val.valid = src.readInt() != 0;
            val.source = LocationTypes.FixSource.fromCode(src.readInt());
            val.time = src.readLong();
            val.latitude = src.readDouble();
            val.longitude = src.readDouble();
            val.accuracy = src.readDouble();
            val.speed = src.readDouble();
            val.bearing = src.readDouble();
            val.altitude = src.readDouble();
            val.mock = src.readInt() != 0;
            return val;
        }

        @Override
        public Object[] newArray(int size) {
            return new LocationFix[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field, even for an invalid fix, in the order CREATOR reads them. A null
        // source is written as -1.
        dest.writeInt(this.valid ? 1 : 0);
        dest.writeInt(LocationTypes.FixSource.codeOf(this.source));
        dest.writeLong(this.time);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.accuracy);
        dest.writeDouble(this.speed);
        dest.writeDouble(this.bearing);
        dest.writeDouble(this.altitude);
        dest.writeInt(this.mock ? 1 : 0);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("[");
        sb.append("valid=");
        sb.append(this.valid);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", ts=");
        sb.append(this.time);
        sb.append(", lat=");
        sb.append(this.latitude);
        sb.append(", lon=");
        sb.append(this.longitude);
        sb.append(", acc=");
        sb.append(this.accuracy);
        sb.append(", speed=");
        sb.append(this.speed);
        sb.append(", az=");
        sb.append(this.bearing);
        sb.append(", alt=");
        sb.append(this.altitude);
        sb.append(", mock=");
        sb.append(this.mock);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Detects if a mock location was used (API 18 and later only).
     *
     * @param loc Location to inspect
     * @return True if the location was provided by a mock provider
     */
    public static boolean isMockLocation(Location loc) {
        // isFromMockProvider() exists only from API 18, so older platforms always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return loc.isFromMockProvider();
        } else {
            return false;
        }
    }
}
