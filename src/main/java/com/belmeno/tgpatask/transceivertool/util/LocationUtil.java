package com.belmeno.tgpatask.transceivertool.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.util.Locale;

public class LocationUtil {
    private static Location lastLocation = null;

    /** Keeps the last known location, when the app holds a location permission. */
    public static void refreshLocation(Context context) {
        if (context == null
                || (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (SecurityException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[LocationUtil.refreshLocation] " + e.toString());
        }
    }

    /** "lat,lng", or "" when no location is known. */
    public static String getLocation(Context context) {
        if (lastLocation == null) {
            refreshLocation(context);
        }
        return lastLocation == null ? "" : String.format(Locale.ENGLISH, "%f,%f", lastLocation.getLatitude(), lastLocation.getLongitude());
    }
}
