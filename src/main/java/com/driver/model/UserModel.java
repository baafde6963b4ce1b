/*
 * Holds a driver's profile, including identity, contact, rating, location models, wallet, home
 * address, online taxi and four identity documents. It also carries login, online and duty flags.
 * Most string getters pass values through getValidString. Yes/no flags are stored as "Y" strings
 * and read by boolean helpers. updateDetail refreshes this instance in place from another
 * instance, copying everything except the three session flags. The model also builds the Pusher
 * channel and client event names used to publish this driver's location and ETA.
 */
package com.driver.model;

import com.addressfetching.LocationModelFull;
import com.driver.appbase.AppBaseModel;

public class UserModel extends AppBaseModel {

    private long driver_id;
    private String firstname;
    private String lastname;
    private String password;
    private String phone;
    private String mobile_code;
    private String email;
    private String status;
    /**
     * Holds "Y" when verified; isVerified treats every other value as unverified.
     */
    private String is_verified;
    private String referral_code;
    private float avg_rating;
    private int total_vehicle_count;
    private CountryModel country;
    private StateModel state;
    private CityModel city;
    private WalletModel wallet;
    private LocationModelFull.LocationModel home_address;
    /**
     * Compared against "Y" by isHomeEnabled; a null value reads as "N".
     */
    private String home_enable;
    private long home_enable_created;
    private UserDocumentModel driver_image;
    private UserDocumentModel driving_license;
    private UserDocumentModel driver_aadhar_image;
    private UserDocumentModel driver_pancard_image;
    /**
     * These three session flags are not touched by updateDetail, so they keep their current values
     * when the profile is refreshed.
     */
    private String is_login;
    private String is_online;
    private String current_duty_status;
    /**
     * Public as well as exposed through accessors, so it can be changed directly without the
     * setter.
     */
    public TaxiModel onlineTaxi;

    public TaxiModel getOnlineTaxi() {
        return onlineTaxi;
    }

    public void setOnlineTaxi(TaxiModel onlineTaxi) {
        this.onlineTaxi = onlineTaxi;
    }

    public WalletModel getWallet() {
        return wallet;
    }

    public void setWallet(WalletModel wallet) {
        this.wallet = wallet;
    }

    public UserDocumentModel getDriver_aadhar_image() {
        return driver_aadhar_image;
    }

    public void setDriver_aadhar_image(UserDocumentModel driver_aadhar_image) {
        this.driver_aadhar_image = driver_aadhar_image;
    }

    public UserDocumentModel getDriver_pancard_image() {
        return driver_pancard_image;
    }

    public void setDriver_pancard_image(UserDocumentModel driver_pancard_image) {
        this.driver_pancard_image = driver_pancard_image;
    }

    public LocationModelFull.LocationModel getHome_address() {
        return home_address;
    }

    public void setHome_address(LocationModelFull.LocationModel home_address) {
        this.home_address = home_address;
    }


    public String getIs_login() {
        return getValidString(is_login);
    }

    public void setIs_login(String is_login) {
        this.is_login = is_login;
    }

    public String getIs_online() {
        return getValidString(is_online);
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public String getCurrent_duty_status() {
        return getValidString(current_duty_status);
    }

    public void setCurrent_duty_status(String current_duty_status) {
        this.current_duty_status = current_duty_status;
    }

    /**
     * Defaults only null to "N", rather than using getValidString as the other string getters do,
     * so home use reads as disabled until the flag is set.
     */
    public String getHome_enable() {
        return (home_enable == null) ? "N" : home_enable;
    }

    public void setHome_enable(String home_enable) {
        this.home_enable = home_enable;
    }

    public long getHome_enable_created() {
        return home_enable_created;
    }

    public void setHome_enable_created(long home_enable_created) {
        this.home_enable_created = home_enable_created;
    }

    public long getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(long driver_id) {
        this.driver_id = driver_id;
    }

    public String getFirstname() {
        return getValidString(firstname);
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return getValidString(lastname);
    }

    /**
     * Reads the raw fields and joins them with one space. If only the last name is valid, the
     * result starts with a space. If neither is valid, it is an empty string.
     */
    public String getFullName() {
        String name = "";

        if (isValidString(firstname)) {
            name = firstname;
        }
        if (isValidString(lastname)) {
            name += " " + lastname;
        }

        return name;
    }


    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPassword() {
        return getValidString(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return getValidString(phone);
    }

    /**
     * Joins the code and number with one space, e.g. "+44" and "123456" give "+44 123456".
     */
    public String getFormattedPhoneText() {
        return getMobile_code() + " " + getPhone();
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile_code() {
        return getValidString(mobile_code);
    }

    public void setMobile_code(String mobile_code) {
        this.mobile_code = mobile_code;
    }

    public String getEmail() {
        return getValidString(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReferral_code() {
        return getValidString(referral_code);
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public UserDocumentModel getDriver_image() {
        return driver_image;
    }

    public void setDriver_image(UserDocumentModel driver_image) {
        this.driver_image = driver_image;
    }

    public UserDocumentModel getDriving_license() {
        return driving_license;
    }

    public void setDriving_license(UserDocumentModel driving_license) {
        this.driving_license = driving_license;
    }

    public float getAvg_rating() {
        return avg_rating;
    }

    public String getFormattedAvg_ratingText() {
        return getValidDecimalFormat(avg_rating);
    }

    public void setAvg_rating(float avg_rating) {
        this.avg_rating = avg_rating;
    }


    public int getTotal_vehicle_count() {
        return total_vehicle_count;
    }

    public void setTotal_vehicle_count(int total_vehicle_count) {
        this.total_vehicle_count = total_vehicle_count;
    }

    public String getStatus() {
        return getValidString(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_verified() {
        return getValidString(is_verified);
    }

    /**
     * Only the exact string "Y" counts as verified; "y", "N" or an empty value all return false.
     */
    public boolean isVerified() {
        return getIs_verified().equals("Y");
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }


    public CountryModel getCountry() {
        return country;
    }

    public void setCountry(CountryModel country) {
        this.country = country;
    }

    public StateModel getState() {
        return state;
    }

    public void setState(StateModel state) {
        this.state = state;
    }


    public CityModel getCity() {
        return city;
    }

    public void setCity(CityModel city) {
        this.city = city;
    }

    /**
     * Like isLogin below, true only when the flag is exactly "Y".
     */
    public boolean isOnline() {
        return getIs_online().equals("Y");
    }

    public boolean isLogin() {
        return getIs_login().equals("Y");
    }

    /**
     * Builds a per-driver private channel name from the id, e.g. driver 42 gives
     * "private-driver_42".
     */
    public String getPusherChannelName() {
        String privateChannelName = "private-driver_" + getDriver_id();
        return privateChannelName;
    }

    /**
     * Overwrites this instance's profile fields with those of the given model, sharing its nested
     * objects instead of duplicating them. The login, online and duty status flags are left as
     * they were.
     */
    public void updateDetail(UserModel userModel) {

        // A null source leaves every field unchanged.
        if (userModel == null) {
            return;
        }

        // String values are read through the getters, so they arrive already passed through
        // getValidString, and a null home flag arrives as "N".
        this.driver_id = userModel.getDriver_id();
        this.firstname = userModel.getFirstname();
        this.lastname = userModel.getLastname();
        this.password = userModel.getPassword();
        this.phone = userModel.getPhone();
        this.mobile_code = userModel.getMobile_code();
        this.email = userModel.getEmail();
        this.onlineTaxi = userModel.getOnlineTaxi();
        this.status = userModel.getStatus();
        this.is_verified = userModel.getIs_verified();
        this.referral_code = userModel.getReferral_code();
        this.avg_rating = userModel.getAvg_rating();
        this.total_vehicle_count = userModel.getTotal_vehicle_count();
        this.country = userModel.getCountry();
        this.state = userModel.getState();
        this.city = userModel.getCity();
        this.wallet = userModel.getWallet();
        this.home_address = userModel.getHome_address();
        this.home_enable = userModel.getHome_enable();
        this.home_enable_created = userModel.getHome_enable_created();
        this.driver_image = userModel.getDriver_image();
        this.driving_license = userModel.getDriving_license();
        this.driver_aadhar_image = userModel.getDriver_aadhar_image();
        this.driver_pancard_image = userModel.getDriver_pancard_image();
    }

    /**
     * True only when an address object passes isValidObject and its full address text passes
     * isValidString; a missing address gives false.
     */
    public boolean hasHomeAddress() {
        boolean hasHomeAddress = false;

        if (isValidObject(getHome_address())) {
            hasHomeAddress = isValidString(getHome_address().getFulladdress());
        }
        return hasHomeAddress;
    }

    public boolean isHomeEnabled() {
        return getHome_enable().equals("Y");
    }

    /**
     * Returns the drop ETA event name when isDropEta is true and the pickup ETA event name
     * otherwise; both names use the "client-" prefix, as does the location event below.
     */
    public String getPusherEtaEventName(boolean isDropEta) {

        if (isDropEta) {
            return "client-driver_etadrop";
        }
        return "client-driver_etapickup";
    }

    public String getPusherLocationEventName() {
        return "client-driver_location";
    }

}
