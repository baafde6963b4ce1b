package com.driver.model.request_model;

/**
 * Body of add_taxi and update_taxi; taxi_image is the uploaded file's URL (or a File).
 */
public class TaxiRequestModel {

    public long taxi_id;
    public long brand_id;
    public long model_id;
    public String license_plate_no;
    public String year;
    public String color;
    public String taxi_color_hex_code;
    public Object taxi_image;
}
