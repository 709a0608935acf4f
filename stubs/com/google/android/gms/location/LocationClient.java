// Stand-in for Google Play services' location API (not served with these classes).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play services' location client. It hands on to the device's
 * LocationManager and its GPS provider.
 */
public class LocationClient implements GooglePlayServicesClient {

    private final LocationManager mLocationManager;
    private final ConnectionCallbacks mCallbacks;
    private boolean mConnected;
    private android.location.LocationListener mDeviceListener;

    /**
     * The failure listener is ignored, so no connection failure is ever reported, unlike the real
     * client.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks,
                          OnConnectionFailedListener failedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    @Override
    public void connect() {
        // Connects at once and calls onConnected synchronously with a null hint, whereas the real
        // client connects to Google Play services asynchronously and calls back later.
        mConnected = true;
        mCallbacks.onConnected(null);
    }

    @Override
    public void disconnect() {
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Only one listener is held, so a new request replaces the previous one. Updates come from the
     * GPS provider alone, with the request's fastest interval as the minimum time, no minimum
     * distance and the main looper. The real client uses its fused provider and honours the
     * request's priority.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        mDeviceListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getFastestInterval(), 0, mDeviceListener, Looper.getMainLooper());
    }

    /**
     * Removes whatever listener is registered and ignores the argument, whereas the real client
     * removes only the given one.
     */
    public void removeLocationUpdates(LocationListener listener) {
        if (mDeviceListener != null) {
            mLocationManager.removeUpdates(mDeviceListener);
            mDeviceListener = null;
        }
    }
}
