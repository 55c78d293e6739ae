/*
 * Keeps one position subscription at a time in static state. start registers a single listener for
 * the GPS and network providers on the main looper and stores the manager and the listener, so
 * that stop can unregister them later. Each fix from either provider overwrites lastLocation and
 * then invokes onUpdate, so the callback always runs on the main thread. stop clears the shared
 * fields even if removal fails, so the next start begins from a clean state.
 */
package de.dalnolor.mobilef.data.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

/**
 * Follows the device position through GPS and network updates while started. lastLocation is
 * the newest fix (null before the first one); every fix calls the onUpdate given to start.
 */
public final class LocationTracker {
    public static Location lastLocation;
    private static LocationManager locationManager;
    private static LocationListener listener;

    public static final class LocationTrackerCompanion {
        private LocationTrackerCompanion() {
        }

        /**
         * Replaces a tracking already running. A provider that is missing or not permitted is
         * skipped.
         */
        public static void start(Context context, final Function0<?> onUpdate) {
            // Unregisters the previous listener first; without this, the old listener would keep
            // firing the old onUpdate while the static fields point at the new one.
            stop();
            // The application context is used so the manager held in a static field does not keep
            // the caller, for example an activity, reachable.
            LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;
                    onUpdate.invoke();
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
            // Both are stored before the providers are requested, so a later stop still removes
            // the listener from whichever provider accepted it.
            locationManager = manager;
            listener = locationListener;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    // Asks for updates at most every 1000 ms with no minimum distance (0 m). A
                    // missing provider throws IllegalArgumentException and a denied one throws
                    // SecurityException; both are RuntimeExceptions, so the loop goes on to the
                    // other provider.
                    manager.requestLocationUpdates(provider, 1000L, 0.0f, locationListener, Looper.getMainLooper());
                } catch (RuntimeException ignored) {
                }
            }
        }

        public static void stop() {
            if (locationManager != null && listener != null) {
                try {
                    locationManager.removeUpdates(listener);
                } catch (Exception ignored) {
                }
            }
            // Cleared whatever the outcome of removal, while lastLocation is kept, so the last fix
            // stays readable after stopping.
            locationManager = null;
            listener = null;
        }
    }
}
