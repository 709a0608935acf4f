// Stand-in for Google Play services' location API (not served with these classes).
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location listener.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
