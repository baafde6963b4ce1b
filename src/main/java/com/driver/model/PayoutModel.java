/*
 * Holds a driver's payout totals: commission, booking counts, distance and time. Numeric getters
 * return the raw stored values. The four Text getters turn commission, distance, completed
 * bookings and time into strings for display. Commission and distance use the base class's decimal
 * formatter, and time uses its time formatter.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

public class PayoutModel extends AppBaseModel
{

    /**
     * Stored as a float, so the text form comes from the base formatter and not from plain string
     * conversion.
     */
    private float driver_commission;
    private long total_bookings;
    private long total_completed_bookings;
    private long total_cancelled_bookings;
    private float total_distance;
    private long total_time;

    public float getDriver_commission() {
        return driver_commission;
    }

    public String getDriver_commissionText() {
        return getValidDecimalFormat(driver_commission);
    }

    public void setDriver_commission(float driver_commission) {
        this.driver_commission = driver_commission;
    }

    public long getTotal_bookings() {
        return total_bookings;
    }

    public void setTotal_bookings(long total_bookings) {
        this.total_bookings = total_bookings;
    }

    public long getTotal_completed_bookings() {
        return total_completed_bookings;
    }

    /**
     * Unlike the decimal and time text getters, this one relies on no base helper and prints the
     * plain count, e.g. 12 becomes "12".
     */
    public String getTotal_completed_bookingsText() {
        return String.valueOf(total_completed_bookings);
    }

    public void setTotal_completed_bookings(long total_completed_bookings) {
        this.total_completed_bookings = total_completed_bookings;
    }

    public long getTotal_cancelled_bookings() {
        return total_cancelled_bookings;
    }

    public void setTotal_cancelled_bookings(long total_cancelled_bookings) {
        this.total_cancelled_bookings = total_cancelled_bookings;
    }

    public float getTotal_distance() {
        return total_distance;
    }

    public String getTotal_distanceText() {
        return getValidDecimalFormat(total_distance);
    }

    public void setTotal_distance(float total_distance) {
        this.total_distance = total_distance;
    }

    /**
     * Total and cancelled booking counts have no text getter, so callers convert those counts
     * themselves.
     */
    public long getTotal_time() {
        return total_time;
    }

    public String getTotal_timeText() {
        return getValidTimeText(total_time);
    }

    public void setTotal_time(long total_time) {
        this.total_time = total_time;
    }

}
