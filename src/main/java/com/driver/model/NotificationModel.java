package com.driver.model;

import com.driver.appbase.AppBaseModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One admin notification of the driver's notification list; created is in seconds.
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
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(created * 1000L));
    }
}
