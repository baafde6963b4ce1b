package com.driver.model.request_model;

/**
 * The online/offline change, sent as path segments: status "Y"/"N".
 */
public class OnlineOfflineRequestModel {

    public String status;
    public String vehicle_running_type;
    public long taxi_id;
    public long taxi_vehicle_type_id;
}
