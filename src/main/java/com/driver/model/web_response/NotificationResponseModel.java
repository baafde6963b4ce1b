package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.NotificationModel;

import java.util.List;

/**
 * Response of get_notification/{id}: the page of notifications older than that id.
 */
public class NotificationResponseModel extends AppBaseResponseModel {

    private List<NotificationModel> data;

    public List<NotificationModel> getData() {
        return data;
    }
}
