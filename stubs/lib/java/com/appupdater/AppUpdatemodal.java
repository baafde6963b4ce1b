// Replacement of the maker's library: the app version the update server reports (the "data" of
// its reply).
package com.appupdater;

public class AppUpdatemodal {

    private String version_name;

    public String getFormatedVersionName() {
        return version_name;
    }

    @Override
    public String toString() {
        return "AppUpdatemodal{version_name='" + version_name + "'}";
    }
}
