package com.driver.model.request_model;

/**
 * Body of update_taxi_documents; ducument_type (the key as the server spells it) is RE, IN, PE or PO.
 */
public class UpdateTaxiDocumentRequestModel {

    public long taxi_id;
    public String ducument_type;
    public String document_number;
    public long document_expiry;
    public int is_update;
    public Object image;
}
