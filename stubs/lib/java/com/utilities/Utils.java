// Replacement of the maker's library: static helpers (Play services status, GPS state, logging,
// showing the OTP the server sends back).
package com.utilities;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;

public class Utils {

    /** ConnectionResult.SUCCESS when Play services can be used. */
    public static int getGooglePlayServicesAvailableStatus(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static boolean isGpsProviderEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void printLog(Context context, String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** The server returns the OTP it made; the driver sees it in a toast. */
    public static void showOtp(Context context, String otp) {
        if (otp != null && !otp.isEmpty()) Toast.makeText(context, "OTP: " + otp, Toast.LENGTH_LONG).show();
    }
}
