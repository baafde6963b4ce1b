/*
 * Names the noti_type values the AppNotificationModel predicates compare against; each must equal
 * the pushed value exactly, case included.
 */
package com.driver.fcm;

public interface AppNotificationType {

    String TYPE_AUTO_CANCEL_BOOKING = "autocancel_booking";
    String TYPE_RIDERCANCEL_BOOKING = "ridercancel_booking";
    String TYPE_ADMINALERT = "adminalert";
    String TYPE_AUTO_HOME_DISABLE = "home_auto_disable";

    String TYPE_DRIVER_DOC = "driver_doc";
    String TYPE_TAXI_DOC = "taxi_doc";
    String TYPE_DRIVER_DOC_APPROVED = "driver_doc_approved";
    String TYPE_TAXI_DOC_APPROVED = "taxi_doc_approved";
    String TYPE_NEW_BOOKING = "new_booking";
}
