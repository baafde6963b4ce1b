// Replacement of the maker's library: the service the app's location service extends. Fixes come
// from the framework LocationManager (GPS and network) through its GoogleApiClientHelper, which is
// connected while the service lives, and arrive at onLocationChanged on the main looper.
package com.locationservice;

import android.app.Service;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationListener;
import com.utilities.GoogleApiClientHelper;

public abstract class LocationService extends Service implements LocationListener {

    private GoogleApiClientHelper googleApiClientHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        googleApiClientHelper = new GoogleApiClientHelper(this);
        googleApiClientHelper.addLocationListener(this);
        googleApiClientHelper.connect();
    }

    @Override
    public void onDestroy() {
        googleApiClientHelper.removeLocationListener(this);
        googleApiClientHelper.disconnect();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    public GoogleApiClientHelper getGoogleApiClientHelper() {
        return googleApiClientHelper;
    }

    public void printLog(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }
}
