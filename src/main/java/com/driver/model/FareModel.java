/*
 * Holds the fare figures of a trip from the server. Raw float getters are there for arithmetic,
 * and the Text getters give two-decimal strings for display. The peak-hour and night charges are
 * nested models that stay null when the server omits them.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A trip's fare breakdown. Minimum charge and base fare are per seat: their texts take the
 * booking's seat count (at least one).
 */
public class FareModel extends AppBaseModel {

    private float trip_fare;
    private float applied_fare;
    private float minimum_charge;
    private float base_fare;
    private float km_charges;
    private float time_charges;
    private float booking_fee;
    private float cancellation_fare;
    private float payble_fare;
    private float wallet_money;
    private float final_payble_fare;
    private PeakHourChargeModel peak_hour_charge;
    private NightChargeModel night_charge;

    public float getTrip_fare() {
        // Returns the raw value, for calculations; getTrip_fareText below is the display form.
        return trip_fare;
    }

    public String getTrip_fareText() {
        return getValidDecimalFormat(trip_fare);
    }

    public float getApplied_fare() {
        return applied_fare;
    }

    public String getMinimum_chargeText(int seatCount) {
        // Math.max treats a seat count of zero or below as one. With minimum_charge 50, 3 seats
        // give "150.00" and 0 seats give "50.00".
        return getValidDecimalFormat(minimum_charge * Math.max(1, seatCount));
    }

    public String getBase_fareText(int seatCount) {
        // Same rule as the minimum charge: base_fare 20 with 2 seats gives "40.00".
        return getValidDecimalFormat(base_fare * Math.max(1, seatCount));
    }

    public String getKm_chargesText() {
        return getValidDecimalFormat(km_charges);
    }

    public String getTime_chargesText() {
        return getValidDecimalFormat(time_charges);
    }

    public String getBooking_feeText() {
        return getValidDecimalFormat(booking_fee);
    }

    public String getCancellation_fareText() {
        return getValidDecimalFormat(cancellation_fare);
    }

    public float getPayble_fare() {
        return payble_fare;
    }

    public float getWallet_money() {
        return wallet_money;
    }

    public String getWallet_moneyText() {
        // Formatted like the other amounts, so 0 shows as "0.00".
        return getValidDecimalFormat(wallet_money);
    }

    public String getFinal_payble_fareText() {
        return getValidDecimalFormat(final_payble_fare);
    }

    public PeakHourChargeModel getPeak_hour_charge() {
        // May be null, so callers check it before reading the amount.
        return peak_hour_charge;
    }

    public NightChargeModel getNight_charge() {
        return night_charge;
    }
}
