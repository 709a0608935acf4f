// Stand-in for Google Play services' location API (not served with these classes).
package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request. LocationClient always asks the GPS
 * provider, at the fastest interval, so only that value is kept.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mFastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Ignores the priority, unlike Play services, whose request keeps it.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }
}
