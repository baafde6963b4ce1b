/*
 * A booking as Gson reads it from the server, and as BookingTable stores it as JSON. String
 * getters pass through getValidString, so they return "" instead of null. Amounts become
 * two-decimal text through getValidDecimalFormat. The is-methods compare the status code or the
 * type letters. The near-by checks measure a location fix against the pickup or drop point. The
 * time texts turn second-based fields into dates through getFormattedTime.
 */
package com.driver.model;

import android.location.Location;

import com.driver.appbase.AppBaseModel;
import com.google.android.gms.maps.model.LatLng;

/**
 * A booking. Status: -1 expired, 0 pending, 1 accepted, 3 arrived, 4 started, 5 completed,
 * 6 cancelled by the rider, 7 by the driver. booking_running_type: "I" individual, "S" sharing.
 * Times are in seconds.
 */
public class BookCabModel extends AppBaseModel {

    /**
     * How close (metres) a fix must be to the pickup or drop point to use the booked point.
     */
    private static final float NEAR_BY_DISTANCE = 200f;

    /**
     * Identifies the booking for BookingTable, TravelRouteTable and isSameBookingId.
     */
    private long booking_id;
    /**
     * Also copied into BookingTable's status column, which getCompletedBooking filters on.
     */
    private int status;
    /**
     * If this is null or any letter other than "S" or "I", both isSharingBooking and
     * isIndividualBooking return false.
     */
    private String booking_running_type;
    private String is_from_rider;
    private String seat_no;
    private int seat_no_count;
    /**
     * The pickup point, read by getPickupLatLng and isNearByPickup.
     */
    private double latitude_from;
    private double longitude_from;
    private String pickup_address;
    /**
     * The drop point is only used while drop_address is non-blank, as hasDropAddress checks.
     */
    private double latitude_to;
    private double longitude_to;
    private String drop_address;
    private double start_lat;
    private double start_lng;
    private String start_address;
    private String end_address;
    /**
     * A zero here makes the formatted booking date "".
     */
    private long booking_date;
    private long notification_time;
    private long start_time;
    private long end_time;
    private long cancel_time;
    private long total_travel_time;
    /**
     * It is widened to double for formatting, so 12.5f prints as "12.50".
     */
    private float total_distance;
    private float driver_commission;
    private String paymentmethod;
    private String toll_area_distance;
    private String travel_route_map;
    private RiderModel rider;
    private UserModel driver;
    private TaxiModel taxi;
    private FareModel fare;
    private TotalTaxModel total_tax;
    private PromocodeModel promocode;
    private TotalTollsModel total_tolls;

    public long getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(long booking_id) {
        this.booking_id = booking_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSeat_no() {
        // A null or whitespace-only seat number is returned as "".
        return getValidString(seat_no);
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public int getSeat_no_count() {
        return seat_no_count;
    }

    public double getLatitude_from() {
        return latitude_from;
    }

    public void setLatitude_from(double latitude_from) {
        this.latitude_from = latitude_from;
    }

    public double getLongitude_from() {
        return longitude_from;
    }

    public void setLongitude_from(double longitude_from) {
        this.longitude_from = longitude_from;
    }

    public String getPickup_address() {
        return getValidString(pickup_address);
    }

    public void setPickup_address(String pickup_address) {
        this.pickup_address = pickup_address;
    }

    public double getLatitude_to() {
        return latitude_to;
    }

    public double getLongitude_to() {
        return longitude_to;
    }

    public String getDrop_address() {
        return getValidString(drop_address);
    }

    public double getStart_lat() {
        return start_lat;
    }

    public double getStart_lng() {
        return start_lng;
    }

    public String getStart_address() {
        return getValidString(start_address);
    }

    public String getEnd_address() {
        return getValidString(end_address);
    }

    public void setBooking_date(long booking_date) {
        this.booking_date = booking_date;
    }

    public void setNotification_time(long notification_time) {
        this.notification_time = notification_time;
    }

    public String getTotal_travel_timeText() {
        // Returns the raw number of the field as text, for example 900 becomes "900", with no time
        // formatting.
        return getValidTimeText(total_travel_time);
    }

    public String getTotal_distanceText() {
        return getValidDecimalFormat(total_distance);
    }

    public String getDriver_commissionText() {
        return getValidDecimalFormat(driver_commission);
    }

    public String getPaymentmethod() {
        return getValidString(paymentmethod);
    }

    public String getToll_area_distance() {
        return getValidString(toll_area_distance);
    }

    public String getTravel_route_map() {
        return getValidString(travel_route_map);
    }

    public void setTravel_route_map(String travel_route_map) {
        this.travel_route_map = travel_route_map;
    }

    public RiderModel getRider() {
        return rider;
    }

    public UserModel getDriver() {
        return driver;
    }

    public TaxiModel getTaxi() {
        return taxi;
    }

    public FareModel getFare() {
        return fare;
    }

    public TotalTaxModel getTotal_tax() {
        return total_tax;
    }

    public PromocodeModel getPromocode() {
        return promocode;
    }

    public TotalTollsModel getTotal_tolls() {
        return total_tolls;
    }

    public boolean isBookingPending() {
        return status == 0;
    }

    public boolean isBookingAccepted() {
        return status == 1;
    }

    public boolean isBookingArrived() {
        return status == 3;
    }

    public boolean isBookingStarted() {
        return status == 4;
    }

    public boolean isSharingBooking() {
        // getValidString never returns null, so equals is safe to call here. A missing type
        // compares "" and gives false.
        return getValidString(booking_running_type).equals("S");
    }

    public boolean isIndividualBooking() {
        return getValidString(booking_running_type).equals("I");
    }

    /**
     * "Y" when the rider's app made the booking: its trip starts with the rider's OTP.
     */
    public boolean isBookingFromRider() {
        // Only an exact "Y" counts; null, "" or "y" give false.
        return getValidString(is_from_rider).equals("Y");
    }

    public boolean isMyBooking(long driverId) {
        // A booking with no driver object is never the caller's.
        return driver != null && driver.getDriver_id() == driverId;
    }

    public boolean isSameBookingId(BookCabModel bookCabModel) {
        // Compares ids only; a null argument gives false.
        return bookCabModel != null && bookCabModel.getBooking_id() == booking_id;
    }

    public LatLng getPickupLatLng() {
        // This does no check of its own, so a booking without pickup coordinates yields (0, 0).
        return new LatLng(latitude_from, longitude_from);
    }

    public boolean hasDropAddress() {
        return isValidString(drop_address);
    }

    /**
     * Null when the booking has no drop address.
     */
    public LatLng getDropLatLng() {
        // Without this check, a missing drop would show up as the point (0, 0).
        return hasDropAddress() ? new LatLng(latitude_to, longitude_to) : null;
    }

    public boolean isNearByPickup(Location location) {
        return isNearBy(location, latitude_from, longitude_from);
    }

    public boolean isNearByDrop(Location location) {
        // The short-circuit means a booking without a drop is never near its drop.
        return hasDropAddress() && isNearBy(location, latitude_to, longitude_to);
    }

    private boolean isNearBy(Location location, double latitude, double longitude) {
        // With no fix available, the booking counts as not near.
        if (location == null) {
            return false;
        }
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into distance[0]. The test is strict, so
        // 150 m gives true and exactly 200 m gives false.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distance);
        return distance[0] < NEAR_BY_DISTANCE;
    }

    public String getFormattedBookingTime(int type) {
        // type 3 gives only the date, 4 only the time, and any other value both; a booking_date of
        // 0 gives "".
        return getFormattedTime(booking_date, type);
    }

    public String getFormattedBooingDate(int type) {
        // This formats booking_date as well, with the same type rule as getFormattedBookingTime.
        return getFormattedTime(booking_date, type);
    }

    public String getFormattedBookingStartTime(int type) {
        // Before the trip starts, start_time is 0 and the text is "". The end and cancel times
        // below behave the same way.
        return getFormattedTime(start_time, type);
    }

    public String getFormattedBookingEndTime(int type) {
        return getFormattedTime(end_time, type);
    }

    public String getFormattedBookingCancelTime(int type) {
        return getFormattedTime(cancel_time, type);
    }
}
