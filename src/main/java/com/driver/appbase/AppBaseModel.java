package com.driver.appbase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the app's data models: null-safe helpers for their getters. It declares no fields, so
 * Gson sees only the subclass's own keys.
 */
public abstract class AppBaseModel {

    public String getValidString(String string) {
        return isValidString(string) ? string : "";
    }

    public boolean isValidString(String string) {
        return string != null && !string.trim().isEmpty();
    }

    public boolean isValidObject(Object object) {
        return object != null;
    }

    /**
     * Two decimals, '.' separator, no grouping, so the text parses back with Float.parseFloat.
     */
    public String getValidDecimalFormat(double value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    public String getValidTimeText(long time) {
        return String.valueOf(time);
    }

    /**
     * A server time in seconds: type 3 gives the date, 4 the time, any other the date and time;
     * "" for no time.
     */
    protected String getFormattedTime(long seconds, int type) {
        if (seconds == 0) {
            return "";
        }
        String pattern = type == 3 ? "dd MMM yyyy" : type == 4 ? "hh:mm a" : "dd MMM yyyy, hh:mm a";
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(seconds * 1000L));
    }

    /**
     * A polygon of [latitude, longitude] points as {double[] latitudes, double[] longitudes}, the
     * form TollHelper.isPointInPolygon takes; null without points.
     */
    protected Object[] getPathArray(double[][] path) {
        if (path == null || path.length == 0) {
            return null;
        }
        double[] latitudes = new double[path.length];
        double[] longitudes = new double[path.length];
        for (int i = 0; i < path.length; i++) {
            latitudes[i] = path[i][0];
            longitudes[i] = path[i][1];
        }
        return new Object[]{latitudes, longitudes};
    }
}
