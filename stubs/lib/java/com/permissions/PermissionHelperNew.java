// Replacement of the maker's library: runtime permissions. Each check asks for the permission
// when it is missing and returns true when it had to ask; the activity hands the answer to
// onSpecificRequestPermissionsResult, which calls the listener given for that request code, or the
// activity itself when it implements OnSpecificPermissionGranted.
package com.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelperNew {

    /** Set when the user is sent to the app's settings; the activity reads and clears it on resume. */
    public static boolean requestingPermissionFromSetting;
    public static int requestingPermissionFromSettingCode;

    private static final int LOCATION_REQUEST_CODE = 1225;
    private static final int SMS_REQUEST_CODE = 1229;
    private static final Map<Integer, OnSpecificPermissionGranted> listeners = new HashMap<>();

    public static boolean areExplicitPermissionsRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean needLocationPermission(Activity activity, OnSpecificPermissionGranted listener) {
        return request(activity, listener, Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_REQUEST_CODE);
    }

    public static boolean needSpecificPermissions(Activity activity, String permission, int requestCode) {
        return request(activity, null, permission, requestCode);
    }

    public static boolean hasSMSPermission(Activity activity, OnSpecificPermissionGranted listener) {
        return request(activity, listener, Manifest.permission.RECEIVE_SMS, SMS_REQUEST_CODE);
    }

    public static boolean hasSMSPermission(Context context) {
        return isGranted(context, Manifest.permission.RECEIVE_SMS);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean request(Activity activity, OnSpecificPermissionGranted listener, String permission, int requestCode) {
        if (isGranted(activity, permission)) return false;
        listeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return true;
    }

    /** neverAskAgain: denied, and the system will not ask again (no rationale to show). */
    public static void onSpecificRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        OnSpecificPermissionGranted listener = listeners.get(requestCode);
        if (listener == null && activity instanceof OnSpecificPermissionGranted) listener = (OnSpecificPermissionGranted) activity;
        if (listener == null || permissions.length == 0) return;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                boolean neverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                listener.onPermissionGranted(false, neverAskAgain, permissions[i], requestCode);
                return;
            }
        }
        listener.onPermissionGranted(true, false, permissions[0], requestCode);
    }

    /** Sends the user to the app's settings; a mandatory alert can only be left by its buttons. */
    public static void showNeverAskAlert(final Activity activity, boolean mandatory, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage("This permission is needed. Please allow it in the app's settings.")
                .setCancelable(!mandatory)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestingPermissionFromSetting = true;
                        requestingPermissionFromSettingCode = requestCode;
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Says why the permission is needed and asks again on OK. */
    public static void showSpecificDenyAlert(final Activity activity, final String permission, final int requestCode, boolean mandatory) {
        new AlertDialog.Builder(activity)
                .setMessage("This permission is needed for the app to work. Please allow it.")
                .setCancelable(!mandatory)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnSpecificPermissionGranted {
        void onPermissionGranted(boolean allGranted, boolean neverAskAgain, String permission, int requestCode);
    }
}
