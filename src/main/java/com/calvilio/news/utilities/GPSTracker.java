/*
 * Registers itself with the LocationManager during construction, once for each enabled provider.
 * Both the last-known fixes and later onLocationChanged calls write the two coordinate fields
 * through setLocation. Callers read canGetLocation, getLatitude and getLongitude afterwards. When
 * canGetLocation is false they can call showSettingsAlert, which builds its dialog on the Activity
 * passed in.
 */
package com.calvilio.news.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads the device location from the GPS and network providers: the last known fix at once, then
 * updates while it lives. Latitude and longitude stay 0 until a fix is known, and nothing is read
 * (no exception either) without the location permission.
 */
public class GPSTracker implements LocationListener {

    /**
     * 60,000 ms: each provider reports at most once a minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    /**
     * In metres: a move shorter than 10 m brings no update.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    Context mContext;
    Activity activity;
    LocationManager locationManager;
    /**
     * Set true as soon as either provider is enabled, even before any fix exists. A true value
     * therefore does not mean latitude and longitude are set.
     */
    boolean canGetLocation = false;
    double latitude;
    double longitude;

    public GPSTracker(Context context, Activity activity) {
        this.mContext = context;
        this.activity = activity;
        getLocation();
    }

    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With both providers off, nothing is registered and canGetLocation stays false.
            if (!isGPSEnabled && !isNetworkEnabled) {
                return;
            }
            canGetLocation = true;
            // The network fix comes first; a GPS fix, when there is one, replaces it.
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                // Updates are requested before the last-known read, so a later fix still arrives
                // through onLocationChanged when this read returns null.
                setLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                setLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            }
        } catch (SecurityException e) {
            // The catch spans the whole method. If the network request throws, the GPS provider is
            // never tried, and canGetLocation is already true.
            Log.d("GPSTracker", "no location permission");
        }
    }

    private void setLocation(Location location) {
        // A null fix leaves the previous coordinates in place, or 0, 0 if none was ever set.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers the location settings, for when neither provider is on.
     */
    public void showSettingsAlert() {
        // Built on the Activity rather than mContext, because a dialog needs an activity window to
        // show in.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both providers report here, so the coordinates are whichever provider reported last.
        setLocation(location);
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
}
