/*
 * Reads a last known location from Android's LocationManager and returns 0, 0 when no location
 * permission is granted or no enabled provider has a fix. One instance is cached, and getInstance
 * replaces it whenever it is called with a different Context object.
 */
package com.dorviria.xscan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;

/**
 * The device's last known location, read when a location permission is granted.
 */
public class Location {

    private static Location sInstance;

    private final Context mContext;

    public static class Loc {
        public float lat;
        public float lng;
    }

    private Location(Context context) {
        mContext = context;
    }

    public static synchronized Location getInstance(Context context) {
        // Contexts are compared by identity, so alternating two contexts makes a new instance on
        // each switch. A null context is accepted, and getLocation then returns 0, 0.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new Location(context);
        }
        return sInstance;
    }

    /**
     * The last known location of an enabled provider; 0, 0 without a granted permission or a fix.
     */
    public Loc getLocation() {
        Loc loc = new Loc();
        // Either the fine or the coarse permission is enough.
        if (mContext == null || (!granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            return loc;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return loc;
        try {
            // getProviders(true) lists only enabled providers, and the first one in list order
            // with a non-null fix wins.
            for (String provider : manager.getProviders(true)) {
                android.location.Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    // The doubles are narrowed to float, which keeps about seven significant
                    // digits.
                    loc.lat = (float) last.getLatitude();
                    loc.lng = (float) last.getLongitude();
                    break;
                }
            }
        } catch (SecurityException e) {
            Logger.e("location", e);
        }
        return loc;
    }

    private boolean granted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
