package com.sdk.common.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for the common SDK's {@code OneShotLocator} (its source is not vendored): asks
 * Android's LocationManager for a single fix, from the network provider or else GPS, delivered on
 * the main thread. Without an enabled provider or the location permission the listener gets null
 * at once.
 */
public class OneShotLocator {
    private final LocationManager locationManager;
    private LocationUpdateListener listener;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationUpdateListener l = listener;
            if (l != null) {
                l.onLocation(location);
            }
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

    public OneShotLocator(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void request(LocationUpdateListener listener) {
        this.listener = listener;
        String provider = null;
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        if (provider == null) {
            listener.onLocation(null);
            return;
        }
        try {
            locationManager.requestSingleUpdate(provider, systemListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onLocation(null);
        }
    }

    public void stop() {
        listener = null;
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }
}
