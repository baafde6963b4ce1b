// Replacement of the maker's library: sizes in pixels taken from the screen's display metrics.
package com.models;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public class DeviceScreenModel {

    private static DeviceScreenModel instance;

    private final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static synchronized DeviceScreenModel getInstance() {
        if (instance == null) instance = new DeviceScreenModel();
        return instance;
    }

    /** The given share of the screen width, e.g. 0.25f for a quarter. */
    public int getWidth(float fractionOfScreenWidth) {
        return Math.round(metrics.widthPixels * fractionOfScreenWidth);
    }

    public int getHeight(float fractionOfScreenHeight) {
        return Math.round(metrics.heightPixels * fractionOfScreenHeight);
    }

    public int convertDpToPixel(float dp) {
        return Math.round(dp * metrics.density);
    }

    /** width x height with the four margins, for a view inside a LinearLayout. */
    public LinearLayout.LayoutParams getLinearLayoutParams(View view, int width, int height, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        return params;
    }

    /** The banner at the top of the profile and document screens: 30% of the screen height. */
    public int getProfileBannerHeight() {
        return getHeight(0.3f);
    }

    /** The side menu: 80% of the screen width. */
    public int getNavigationViewWidth() {
        return getWidth(0.8f);
    }
}
