// Replacement of the maker's library: asks the version path the app names (its %s filled with the
// package name) with a WebRequest and calls back on the main looper only when the served version
// name is newer than the installed one.
package com.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;

public class AppUpdateChecker {

    private final Context context;
    private final onAppUpdateAvaliable listener;

    public AppUpdateChecker(Context context, onAppUpdateAvaliable listener) {
        this.context = context;
        this.listener = listener;
    }

    public void checkForUpdate(String urlFormat) {
        new WebRequest(0, String.format(urlFormat, context.getPackageName())).send(context, new WebServiceResponseListener() {
            @Override
            public void onWebRequestCall(WebRequest webRequest) {
            }

            @Override
            public void onWebRequestResponse(WebRequest webRequest) {
                JsonObject body = webRequest.isSuccess() ? webRequest.getResponsePojo(JsonObject.class) : null;
                AppUpdatemodal modal = body == null ? null : new Gson().fromJson(body.get("data"), AppUpdatemodal.class);
                if (modal != null && isNewer(modal.getFormatedVersionName(), installedVersionName())) {
                    listener.appUpdateAvaliable(modal);
                }
            }
        });
    }

    private String installedVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares dotted version names number by number, e.g. "1.10" is newer than "1.9".
     */
    static boolean isNewer(String served, String installed) {
        if (served == null) return false;
        if (installed == null) return true;
        String[] a = served.trim().split("\\."), b = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public interface onAppUpdateAvaliable {
        void appUpdateAvaliable(AppUpdatemodal updatemodal);
    }
}
