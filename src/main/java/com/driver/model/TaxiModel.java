/*
 * Holds a driver's taxi as Gson reads it, with brand, model, colour and document sub-models. The
 * running type picked from vehicle_running_types is kept in the public
 * selected_vehicle_running_type field, and getSelectedRunningType reads it for the running checks.
 * equals and hashCode use only taxi_id, so lists and hash collections match a taxi by id.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

import java.util.List;

/**
 * A driver's taxi with its documents. The running type chosen when going online rides along in
 * selected_vehicle_running_type and decides isIndividualRunning and isBothRunning.
 */
public class TaxiModel extends AppBaseModel {

    private long taxi_id;
    private long vehicle_type_id;
    private String vehicle_type_name;
    private String license_plate_no;
    private int seating_capacity;
    private long year;
    /**
     * Read by isTaxiVerified; only "Y" counts as verified.
     */
    private String is_verified;
    private TaxiBrandModel brand;
    private TaxiModalTypesModel model;
    private TaxiColorModel color;
    /**
     * Gson leaves this null when the server omits it, and the getter returns it as it is.
     */
    private List<VehicleRunningTypes> vehicle_running_types;
    private TaxiDocumentModel taxi_image;
    private TaxiDocumentModel registration_image;
    private TaxiDocumentModel insurance_image;
    private TaxiDocumentModel permit_image;
    private TaxiDocumentModel polution_image;
    /**
     * Set by the app (VerifiedTaxiAdapter) from vehicle_running_types, not by the server.
     */
    public VehicleRunningTypes selected_vehicle_running_type;

    public long getTaxi_id() {
        return taxi_id;
    }

    /**
     * Changing the id changes equals and hashCode. A taxi already in a hash-based collection must
     * not be re-keyed in place.
     */
    public void setTaxi_id(long taxi_id) {
        this.taxi_id = taxi_id;
    }

    public long getVehicle_type_id() {
        return vehicle_type_id;
    }

    public void setVehicle_type_id(long vehicle_type_id) {
        this.vehicle_type_id = vehicle_type_id;
    }

    public String getVehicle_type_name() {
        return getValidString(vehicle_type_name);
    }

    public String getLicense_plate_no() {
        return getValidString(license_plate_no);
    }

    public void setLicense_plate_no(String license_plate_no) {
        this.license_plate_no = license_plate_no;
    }

    public int getSeating_capacity() {
        return seating_capacity;
    }

    public long getYear() {
        return year;
    }

    public String getIs_verified() {
        return getValidString(is_verified);
    }

    public boolean isTaxiVerified() {
        // getIs_verified turns null into "", so a taxi without this field is unverified.
        return getIs_verified().equals("Y");
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }

    public TaxiBrandModel getBrand() {
        return brand;
    }

    public TaxiModalTypesModel getModel() {
        return model;
    }

    public TaxiColorModel getColor() {
        return color;
    }

    public List<VehicleRunningTypes> getVehicle_running_types() {
        return vehicle_running_types;
    }

    public TaxiDocumentModel getTaxi_image() {
        return taxi_image;
    }

    public TaxiDocumentModel getRegistration_image() {
        return registration_image;
    }

    public void setRegistration_image(TaxiDocumentModel registration_image) {
        this.registration_image = registration_image;
    }

    public TaxiDocumentModel getInsurance_image() {
        return insurance_image;
    }

    public void setInsurance_image(TaxiDocumentModel insurance_image) {
        this.insurance_image = insurance_image;
    }

    public TaxiDocumentModel getPermit_image() {
        return permit_image;
    }

    public void setPermit_image(TaxiDocumentModel permit_image) {
        this.permit_image = permit_image;
    }

    public TaxiDocumentModel getPolution_image() {
        return polution_image;
    }

    public void setPolution_image(TaxiDocumentModel polution_image) {
        this.polution_image = polution_image;
    }

    public String getSelectedRunningType() {
        // Until a type is chosen this returns "", so isIndividualRunning and isBothRunning are
        // both false.
        return selected_vehicle_running_type == null ? "" : selected_vehicle_running_type.getType();
    }

    public boolean isIndividualRunning() {
        // Matches the type letter "I" exactly.
        return getSelectedRunningType().equals("I");
    }

    public boolean isBothRunning() {
        // Matches the type letter "B" exactly.
        return getSelectedRunningType().equals("B");
    }

    /**
     * Equal by taxi_id, so a server copy finds the local one in a list.
     */
    @Override
    public boolean equals(Object o) {
        // Only the ids are compared. Two taxis whose taxi_id was never set are both 0 and count as
        // equal.
        return o instanceof TaxiModel && ((TaxiModel) o).getTaxi_id() == taxi_id;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, which HashMap and HashSet lookups require.
        return Long.hashCode(taxi_id);
    }
}
