/*
 * Carries this device's id and its push token for the server.
 */
package com.driver.model.request_model;

/**
 * Body of update_token.
 */
public class UpdateNotificationTokenRequestModel {

    public String device_id;
    public String device_token;
}
