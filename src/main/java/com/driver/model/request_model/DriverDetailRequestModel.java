package com.driver.model.request_model;

/**
 * Body of get_driver_detail.
 */
public class DriverDetailRequestModel {
}
