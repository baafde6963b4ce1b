/*
 * Gives typed, read-only access to a push message's data, built from either a RemoteMessage or a
 * Bundle through the base class, with each field read by getDataFromKey using the key names
 * defined in AppNotificationMessagingService. Text getters turn a missing value into "", numeric
 * getters turn a missing or unparsable value into IllegalArgumentException, and the is...
 * predicates compare noti_type against the AppNotificationType constants. getNewBookingDetail and
 * getBookingDetail gather the numeric fields into a BookCabModel and yield null if any one of them
 * fails.
 */
package com.driver.fcm;

import android.os.Bundle;

import com.driver.model.BookCabModel;
import com.fcm.NotificationModal;
import com.google.firebase.messaging.RemoteMessage;

import static com.driver.fcm.AppNotificationMessagingService.KEY_BOOKING_DATE;
import static com.driver.fcm.AppNotificationMessagingService.KEY_BOOKING_ID;
import static com.driver.fcm.AppNotificationMessagingService.KEY_DOC_STATUS;
import static com.driver.fcm.AppNotificationMessagingService.KEY_DOC_TYPE;
import static com.driver.fcm.AppNotificationMessagingService.KEY_DRIVER_ID;
import static com.driver.fcm.AppNotificationMessagingService.KEY_IMAGE_LARGE;
import static com.driver.fcm.AppNotificationMessagingService.KEY_IMAGE_SMALL;
import static com.driver.fcm.AppNotificationMessagingService.KEY_JSON_DATA;
import static com.driver.fcm.AppNotificationMessagingService.KEY_LATITUDE_FROM;
import static com.driver.fcm.AppNotificationMessagingService.KEY_LONGITUDE_FROM;
import static com.driver.fcm.AppNotificationMessagingService.KEY_NOTIFICATION_MESSAGE;
import static com.driver.fcm.AppNotificationMessagingService.KEY_NOTIFICATION_TIME;
import static com.driver.fcm.AppNotificationMessagingService.KEY_NOTIFICATION_TITLE;
import static com.driver.fcm.AppNotificationMessagingService.KEY_NOTIFICATION_TYPE;
import static com.driver.fcm.AppNotificationMessagingService.KEY_PICKUPADDRESS;
import static com.driver.fcm.AppNotificationMessagingService.KEY_STATUS;
import static com.driver.fcm.AppNotificationMessagingService.KEY_TAXI_ID;

public class AppNotificationModel extends NotificationModal implements AppNotificationType {

    public AppNotificationModel(RemoteMessage remoteMessage) {
        super(remoteMessage);
    }

    public AppNotificationModel(Bundle bundle) {
        super(bundle);
    }


    /**
     * Returns "" rather than null, so the predicates below can call equals without a null check; a
     * push with no noti_type matches none of them.
     */
    public String getNotiType() {
        String notiType = getDataFromKey(KEY_NOTIFICATION_TYPE);
        return notiType == null ? "" : notiType;
    }

    public String getTitle() {
        String title = getDataFromKey(KEY_NOTIFICATION_TITLE);
        return title == null ? "" : title;
    }

    public String getMessage() {
        String message = getDataFromKey(KEY_NOTIFICATION_MESSAGE);
        return message == null ? "" : message;
    }

    private IllegalArgumentException getNewIllegalArgumentException(String message) {
        return new IllegalArgumentException(message);
    }

    /**
     * Long.parseLong throws NumberFormatException both for text such as "abc" and for a null
     * value, so a missing booking_id is reported the same way as a malformed one. Callers must
     * catch the IllegalArgumentException if they cannot be sure the field is present.
     */
    public Long getBookingId() throws IllegalArgumentException {
        try {
            return Long.parseLong(getDataFromKey(KEY_BOOKING_ID));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Booking id is not valid");
        }
    }

    public Long getTaxiId() throws IllegalArgumentException {
        try {
            return Long.parseLong(getDataFromKey(KEY_TAXI_ID));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Taxi id is not valid");
        }
    }

    public Long getDriverId() throws IllegalArgumentException {
        try {
            return Long.parseLong(getDataFromKey(KEY_DRIVER_ID));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Driver id is not valid");
        }
    }

    public String getDocType() {
        String docType = getDataFromKey(KEY_DOC_TYPE);
        return docType == null ? "" : docType;
    }

    public String getDocStatus() {
        String docStatus = getDataFromKey(KEY_DOC_STATUS);
        return docStatus == null ? "" : docStatus;
    }

    /**
     * Status must be a plain base-10 int: "2" gives 2, while "2.0" or anything above 2147483647
     * throws IllegalArgumentException.
     */
    public Integer getStatus() throws IllegalArgumentException {
        try {
            return Integer.parseInt(getDataFromKey(KEY_STATUS));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Status is not valid");
        }
    }

    /**
     * Comparisons are exact and case-sensitive, so "AutoCancel_Booking" matches none of these
     * predicates.
     */
    public boolean isAutoCancelBookingNotification() {
        return getNotiType().equals(TYPE_AUTO_CANCEL_BOOKING);
    }

    public boolean isBookingCancelledByRider() {
        return getNotiType().equals(TYPE_RIDERCANCEL_BOOKING);
    }

    public boolean isAdminAlert() {
        return getNotiType().equals(TYPE_ADMINALERT);
    }

    public boolean isAutoHomeDisable(){
        return getNotiType().equals(TYPE_AUTO_HOME_DISABLE);
    }
    public boolean isDriverDocument() {
        return getNotiType().equals(TYPE_DRIVER_DOC);
    }

    public boolean isTaxiDocument() {
        return getNotiType().equals(TYPE_TAXI_DOC);
    }

    public boolean isNewBookingNotification() {
        return getNotiType().equals(TYPE_NEW_BOOKING);
    }

    public boolean isTaxiDocumentApproved() {
        return getNotiType().equals(TYPE_TAXI_DOC_APPROVED);
    }

    public boolean isDriverDocumentApproved() {
        return getNotiType().equals(TYPE_DRIVER_DOC_APPROVED);
    }

    public Long getNotificationTime() throws IllegalArgumentException {
        try {
            return Long.parseLong(getDataFromKey(KEY_NOTIFICATION_TIME));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Notification time is not valid");
        }
    }

    /**
     * Double.parseDouble accepts decimal and exponent forms and trims surrounding spaces: "12.97"
     * gives 12.97 and "1e1" gives 10.0, while "N/A" throws IllegalArgumentException.
     */
    public Double getLatitudeFrom() throws IllegalArgumentException {
        try {
            return Double.parseDouble(getDataFromKey(KEY_LATITUDE_FROM));
        } catch (NumberFormatException | NullPointerException e) {
            // Double.parseDouble throws NullPointerException for a missing key.
            throw getNewIllegalArgumentException("Latitude from is not valid");
        }
    }

    public Double getLongitudeFrom() throws IllegalArgumentException {
        try {
            return Double.parseDouble(getDataFromKey(KEY_LONGITUDE_FROM));
        } catch (NumberFormatException | NullPointerException e) {
            throw getNewIllegalArgumentException("Longitude from is not valid");
        }
    }

    /**
     * Unlike the text getters, the address, JSON and image values are passed through without an
     * empty-string default.
     */
    public String getPickupAddress() {
        return getDataFromKey(KEY_PICKUPADDRESS);
    }


    public Long getBookingDate() throws IllegalArgumentException {
        try {
            return Long.parseLong(getDataFromKey(KEY_BOOKING_DATE));
        } catch (NumberFormatException e) {
            throw getNewIllegalArgumentException("Booking date is not valid");
        }
    }


    public String getJsonData() {
        return getDataFromKey(KEY_JSON_DATA);
    }

    public String getImageLarge() {
        return getDataFromKey(KEY_IMAGE_LARGE);
    }

    public String getImageSmall() {
        return getDataFromKey(KEY_IMAGE_SMALL);
    }

    /**
     * Fields are filled in order and the first invalid one aborts, returning null rather than a
     * partly filled model. A push with a valid booking_id but no latitude_from returns null, and
     * so does one without a status.
     */
    public BookCabModel getNewBookingDetail() {
        BookCabModel bookCabModel = null;
        try {
            bookCabModel = new BookCabModel();
            bookCabModel.setBooking_id(getBookingId());
            bookCabModel.setLatitude_from(getLatitudeFrom());
            bookCabModel.setLongitude_from(getLongitudeFrom());
            bookCabModel.setPickup_address(getPickupAddress());
            bookCabModel.setBooking_date(getBookingDate());
            bookCabModel.setNotification_time(getNotificationTime());
            bookCabModel.setStatus(getStatus());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        return bookCabModel;
    }

    /**
     * Reads only booking id, notification time and status; pickup location and date are not
     * required, so a push lacking them can still produce a model.
     */
    public BookCabModel getBookingDetail() {
        BookCabModel bookCabModel = null;
        try {
            bookCabModel = new BookCabModel();
            bookCabModel.setBooking_id(getBookingId());
            bookCabModel.setNotification_time(getNotificationTime());
            bookCabModel.setStatus(getStatus());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        return bookCabModel;
    }
}
