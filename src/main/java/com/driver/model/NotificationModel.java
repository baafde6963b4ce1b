/*
 * Holds one entry of the driver's notification list. Text getters return "" in place of null, and
 * the creation time is shown as a date and time.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * One notification of the driver's list; created is in seconds.
 */
public class NotificationModel extends AppBaseModel {

    private long id;
    private String title;
    private String message;
    private long created;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return getValidString(title);
    }

    public String getMessage() {
        return getValidString(message);
    }

    public String getFormattedCreatedText() {
        // Type 0 is neither 3 nor 4, so this gives "dd MMM yyyy, hh:mm a". A created value of 0
        // gives "".
        return getFormattedTime(created, 0);
    }
}
