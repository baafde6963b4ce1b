package com.driver.model.request_model;

/**
 * Body of update_driver_documents; image is the uploaded file's URL (or a File).
 */
public class DrivingDocumentUploadRequestModel {

    public String document_type;
    public String document_number;
    public long document_expiry;
    public int is_update;
    public Object image;
}
