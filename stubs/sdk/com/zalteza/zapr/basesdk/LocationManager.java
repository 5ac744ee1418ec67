// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): asks Android for one network location fix
// and answers with the newest fix known; without the location permission it has none.
package com.zalteza.zapr.basesdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.zalteza.zapr.basesdk.model.LocationValue;

public class LocationManager {
    private final android.location.LocationManager manager;
    private Location fix;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            fix = location;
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

    public LocationManager(Context context) {
        manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocation() {
        try {
            manager.requestSingleUpdate(android.location.LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("LocationManager", "no location: " + e.getMessage());
        }
    }

    public void stopLocationManager() {
        manager.removeUpdates(listener);
    }

    /** The fix received, else the last known network fix; null without either. */
    public LocationValue getLocation(Context context) {
        Location location = fix;
        if (location == null) {
            try {
                location = manager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException | IllegalArgumentException e) {
                return null;
            }
        }
        if (location == null) {
            return null;
        }
        LocationValue value = new LocationValue();
        value.latitude = location.getLatitude();
        value.longitude = location.getLongitude();
        value.timestamp = location.getTime();
        return value;
    }
}
