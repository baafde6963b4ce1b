/*
 * Builds and sends the driver app's calls to one remote API, all under the same driver v1 base
 * path. Each public method creates a WebRequest from an integer that differs from every other
 * method's, a full URL and an HTTP method, and may attach a request model, a form parameter or
 * extra objects. It then calls send with the shared Context and the caller's listener. GET methods
 * put their inputs into the URL as slash-separated segments built by String.format, while every
 * POST method attaches either a request model or a parameter. All methods are void except
 * getBookingsDetail, which returns the request it sent.
 */
package com.driver.rest;

import android.content.Context;

import com.driver.model.BookCabModel;
import com.driver.model.TaxiModel;
import com.driver.model.request_model.BookCabRequestModel;
import com.driver.model.request_model.CancelTaxiRequestModel;
import com.driver.model.request_model.CheckFareRequestModel;
import com.driver.model.request_model.DriverArivedRequestModel;
import com.driver.model.request_model.DriverDetailRequestModel;
import com.driver.model.request_model.DriverLocationRequestModel;
import com.driver.model.request_model.DrivingDocumentUploadRequestModel;
import com.driver.model.request_model.EndTripRequestModel;
import com.driver.model.request_model.ForgotPasswordRequestModel;
import com.driver.model.request_model.HomeEnableRequestModel;
import com.driver.model.request_model.HomeRequestModel;
import com.driver.model.request_model.LoginRequestModel;
import com.driver.model.request_model.NewDriverRequestModel;
import com.driver.model.request_model.OnlineOfflineRequestModel;
import com.driver.model.request_model.RatingRequestModel;
import com.driver.model.request_model.ResendBookingOtp;
import com.driver.model.request_model.SosRequestModel;
import com.driver.model.request_model.StartBookingRequestModel;
import com.driver.model.request_model.TaxiRequestModel;
import com.driver.model.request_model.TollRequestModel;
import com.driver.model.request_model.UpdateNotificationTokenRequestModel;
import com.driver.model.request_model.UpdateProfileRequestModel;
import com.driver.model.request_model.UpdateTaxiDocumentRequestModel;
import com.driver.model.request_model.VerifyBookingOtpRequestModel;
import com.driver.model.request_model.VerifyOtpRequestModel;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;

/**
 * The Class WebRequestHelper.
 */
public class WebRequestHelper implements WebRequestConstants {

    @SuppressWarnings("unused")
    private static final String TAG = WebRequestHelper.class.getSimpleName();

    /**
     * Android Context passed to every send call. The constructor sets it, and nothing in this
     * class replaces it, so all requests from one helper share the same Context.
     */
    private Context context;

    /**
     * Instantiates a new web request helper.
     *
     * @param context the context
     */
    public WebRequestHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns false for null, for the empty string and for text that is only whitespace, because
     * trim runs before the emptiness test. For example, "   " trims to "" and gives false, while "
     * a " gives true. A null input never reaches trim, so it cannot throw here.
     */
    public boolean isValidString(String input) {
        if (input == null || input.trim().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * A GET with no inputs, so the URL is fixed.
     */
    public void countries(WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(1, "https://api.taxi.example/taxiii/apis/driver/v1/countries", "GET");
        request.send(context, listener);
    }

    /**
     * locationId is formatted with %s, so states(12, listener) requests .../states/12. The value
     * is not checked, so 0 or a negative id is sent as it is.
     */
    public void states(long locationId, WebServiceResponseListener listener) {
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/states/%s", locationId);
        WebRequest request = new WebRequest(2, url, "GET");
        request.send(context, listener);
    }

    /**
     * Same pattern as states with a different path and integer. cities(-3, listener) would request
     * .../cities/-3.
     */
    public void cities(long locationId, WebServiceResponseListener listener) {
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/cities/%s", locationId);
        WebRequest request = new WebRequest(3, url, "GET");
        request.send(context, listener);
    }

    public void new_driver(NewDriverRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(4, "https://api.taxi.example/taxiii/apis/driver/v1/new_driver", "POST");
        // POST pattern used through most of this class: the caller's model is set as the request
        // model, and the URL carries no inputs.
        request.setRequestModel(requestModel);
        // The same model object is also attached as an extra under the key "new_driver", separate
        // from its role as the request model.
        request.addExtra("new_driver", requestModel);
        request.send(context, listener);
    }

    public void verify_otp(VerifyOtpRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(5, "https://api.taxi.example/taxiii/apis/driver/v1/verify_otp", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    /**
     * Takes the same ForgotPasswordRequestModel type as forgot_password, but unlike
     * forgot_password it stores no extra.
     */
    public void resend_otp(ForgotPasswordRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(17, "https://api.taxi.example/taxiii/apis/driver/v1/resend_otp", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void forgot_password(ForgotPasswordRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(6, "https://api.taxi.example/taxiii/apis/driver/v1/forgot_password", "POST");
        request.setRequestModel(requestModel);
        request.addExtra("forgot_password", requestModel);
        request.send(context, listener);
    }

    public void login(LoginRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(27, "https://api.taxi.example/taxiii/apis/driver/v1/login", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void updateDriverDocuments(DrivingDocumentUploadRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(7, "https://api.taxi.example/taxiii/apis/driver/v1/update_driver_documents", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void update_profile(UpdateProfileRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(8, "https://api.taxi.example/taxiii/apis/driver/v1/update_profile", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void brand_list(WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(9, "https://api.taxi.example/taxiii/apis/driver/v1/brand_list", "GET");
        request.send(context, listener);
    }

    /**
     * brandId goes into the path like the location ids above, so model_list(4, listener) requests
     * .../model_list/4.
     */
    public void model_list(long brandId, WebServiceResponseListener listener) {
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/model_list/%s", brandId);
        WebRequest request = new WebRequest(10, url, "GET");
        request.send(context, listener);
    }

    public void color_list(WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(11, "https://api.taxi.example/taxiii/apis/driver/v1/color_list", "GET");
        request.send(context, listener);
    }

    public void add_taxi(TaxiRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(12, "https://api.taxi.example/taxiii/apis/driver/v1/add_taxi", "POST");
        request.setRequestModel(requestModel);
        // add_taxi and update_taxi both store the model under the same key "taxi". Anything that
        // reads extras by key sees the same name for both calls and must tell them apart some
        // other way.
        request.addExtra("taxi", requestModel);
        request.send(context, listener);
    }

    public void update_taxi(TaxiRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(13, "https://api.taxi.example/taxiii/apis/driver/v1/update_taxi", "POST");
        request.setRequestModel(requestModel);
        request.addExtra("taxi", requestModel);
        request.send(context, listener);
    }

    public void updateTaxiDocuments(UpdateTaxiDocumentRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(14, "https://api.taxi.example/taxiii/apis/driver/v1/update_taxi_documents", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void taxi_list(String status, WebServiceResponseListener listener) {
        // status is inserted as raw text. A null status becomes the segment "null", as
        // String.format prints it, and a value containing a slash adds extra path segments.
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/taxi_list/%s", status);
        WebRequest request = new WebRequest(15, url, "GET");
        request.send(context, listener);
    }

    public void delete_taxi(TaxiModel model, WebServiceResponseListener listener) {
        // getTaxi_id is read before the request is built, so a null model throws
        // NullPointerException and nothing is sent.
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/delete_taxi/%s", model.getTaxi_id());
        WebRequest request = new WebRequest(16, url, "GET");
        // Only the id is placed in the URL, but the whole TaxiModel is attached under
        // "delete_taxi".
        request.addExtra("delete_taxi", model);
        request.send(context, listener);
    }

    public void logout(WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(18, "https://api.taxi.example/taxiii/apis/driver/v1/logout", "GET");
        request.send(context, listener);
    }

    public void precheckonline(long taxiId, WebServiceResponseListener listener) {
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/precheckonline/%s", taxiId);
        WebRequest request = new WebRequest(19, url, "GET");
        request.send(context, listener);
    }

    public void onlineoffline(OnlineOfflineRequestModel requestModel, TaxiModel model
            , WebServiceResponseListener listener) {
        // Four fields go into the path in a fixed order: status, vehicle_running_type, taxi_id,
        // taxi_vehicle_type_id. With values 1, 2, 15 and 3 the URL ends /onlineoffline/1/2/15/3.
        // Swapping fields in the model changes which segment the server reads. A null requestModel
        // throws before any request exists.
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/onlineoffline/%s/%s/%s/%s", requestModel.status
                , requestModel.vehicle_running_type, requestModel.taxi_id, requestModel.taxi_vehicle_type_id);
        WebRequest request = new WebRequest(20, url, "GET");
        // Two extras are stored: the request model under "onlineoffline" and the TaxiModel under
        // "onlineoffline2". The TaxiModel is not used in the URL.
        request.addExtra("onlineoffline", requestModel);
        request.addExtra("onlineoffline2", model);
        request.send(context, listener);
    }

    public void check_fare(CheckFareRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(21, "https://api.taxi.example/taxiii/apis/driver/v1/check_fare", "POST");
        request.setRequestModel(requestModel);
        // The model is both the request model and the extra under "check_fare".
        request.addExtra("check_fare", requestModel);
        request.send(context, listener);
    }

    public void book_cab(BookCabRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(22, "https://api.taxi.example/taxiii/apis/driver/v1/book_cab", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void verify_booking_otp(VerifyBookingOtpRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(23, "https://api.taxi.example/taxiii/apis/driver/v1/verify_booking_otp", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void booking_resend_otp(ResendBookingOtp requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(24, "https://api.taxi.example/taxiii/apis/driver/v1/booking_resend_otp", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void start_booking(StartBookingRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(25, "https://api.taxi.example/taxiii/apis/driver/v1/start_booking", "POST");
        request.setRequestModel(requestModel);
        // The extra key is "start_trip", not the method or endpoint name, so anything that looks
        // it up must use this string.
        request.addExtra("start_trip", requestModel);
        request.send(context, listener);
    }

    public void getTolls(TollRequestModel requestModel, WebServiceResponseListener listener) {
        // area, lat and lng become three path segments in that order. Numbers formatted with %s
        // use their toString form, so a latitude of 12.0 appears as "12.0". Area "X" with 12.5 and
        // 77.1 gives .../gettolls/X/12.5/77.1.
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/gettolls/%s/%s/%s", requestModel.area,
                requestModel.lat, requestModel.lng);
        WebRequest request = new WebRequest(26, url, "GET");
        // Although this is a GET whose inputs are already in the URL, the model is also set as the
        // request model and stored under "tolls".
        request.setRequestModel(requestModel);
        request.addExtra("tolls", requestModel);
        request.send(context, listener);
    }

    public void updateDriverLocation(DriverLocationRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(28, "https://api.taxi.example/taxiii/apis/driver/v1/updatedriverlocation", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    /**
     * The only method that gives the caller the WebRequest. It is returned after send has already
     * been called, so changes made to it afterwards are not part of this send call.
     */
    public WebRequest getBookingsDetail(String bookingId, WebServiceResponseListener listener) {
        // bookingId is a String here, unlike the long ids elsewhere, and is inserted without
        // checks; null becomes "null".
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/get_bookings_detail/%s", bookingId);
        WebRequest request = new WebRequest(29, url, "GET");
        request.send(context, listener);
        return request;
    }

    public void cancel_accepted_trip(CancelTaxiRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(30, "https://api.taxi.example/taxiii/apis/driver/v1/cancel_accepted_trip", "POST");
        request.setRequestModel(requestModel);
        // The model is stored under "cancel_accepted_trip" as well as being the request model.
        request.addExtra("cancel_accepted_trip", requestModel);
        request.send(context, listener);
    }


    public void end_trip(EndTripRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(31, "https://api.taxi.example/taxiii/apis/driver/v1/end_trip", "POST");
        request.setRequestModel(requestModel);
        // The model is stored under "end_trip" as well as being the request model.
        request.addExtra("end_trip", requestModel);
        request.send(context, listener);
    }

    public void getBookingCompletedHistory(int page, WebServiceResponseListener listener) {
        // The first segment is the fixed text "5" and the page number follows.
        // getBookingCompletedHistory(2, listener) requests .../get_bookings_history/5/2.
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/get_bookings_history/%s/%s", "5", page);
        WebRequest request = new WebRequest(32, url, "GET");
        request.send(context, listener);
    }

    public void getBookingCancelledHistory(int page, WebServiceResponseListener listener) {
        // Same endpoint as the completed history, with the fixed first segment "6,7", comma
        // included. getBookingCancelledHistory(1, listener) requests
        // .../get_bookings_history/6,7/1.
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/get_bookings_history/%s/%s", "6,7", page);
        WebRequest request = new WebRequest(33, url, "GET");
        request.send(context, listener);
    }


    public void getCurrentBooking(WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(34, "https://api.taxi.example/taxiii/apis/driver/v1/get_current_booking", "GET");
        request.send(context, listener);
    }


    public void acceptTrip(BookCabModel model, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(35, "https://api.taxi.example/taxiii/apis/driver/v1/accept_trip", "POST");
        // No request model is set. The booking id is sent as a single parameter named booking_id,
        // converted with String.valueOf, and a null model throws before sending.
        request.addParam("booking_id", String.valueOf(model.getBooking_id()));
        request.send(context, listener);
    }


    public void declineTrip(BookCabModel model, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(36, "https://api.taxi.example/taxiii/apis/driver/v1/decline_trip", "POST");
        // Identical to acceptTrip apart from the URL and integer. The parameter name must stay
        // booking_id in both.
        request.addParam("booking_id", String.valueOf(model.getBooking_id()));
        request.send(context, listener);
    }

    public void driverDayPayout(WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(37, "https://api.taxi.example/taxiii/apis/driver/v1/driver_day_payout", "GET");
        request.send(context, listener);
    }

    public void driverSearchPayout(int type, String dateFrom, String dateTo, WebServiceResponseListener listener) {
        // The argument order differs from the path order: type comes first in the signature but
        // last in the URL. For type 1 with dates "a" and "b", the URL ends
        // /driver_search_payout/a/b/1. The date strings are inserted exactly as given.
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/driver_search_payout/%s/%s/%s", dateFrom, dateTo, type);
        WebRequest request = new WebRequest(38, url, "GET");
        request.send(context, listener);
    }

    public void getDriverWalletDetail(WebServiceResponseListener listener) {
        // The integers jump from 38 to 40 here; no method in this class uses 39.
        WebRequest request = new WebRequest(40, "https://api.taxi.example/taxiii/apis/driver/v1/get_driver_wallet_detail", "GET");
        request.send(context, listener);
    }

    public void getNotification(long id, WebServiceResponseListener listener) {
        // A long id formatted into the path, as with the other id-based GETs: getNotification(7,
        // listener) requests .../get_notification/7.
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/get_notification/%s", id);
        WebRequest request = new WebRequest(41, url, "GET");
        request.send(context, listener);
    }

    public void giveRating(RatingRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(42, "https://api.taxi.example/taxiii/apis/driver/v1/give_rating", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void getDriverDetail(DriverDetailRequestModel requestModel, WebServiceResponseListener listener) {
        // Sent as a POST with a request model, even though the name reads like a fetch, so inputs
        // go in the model rather than in the URL.
        WebRequest request = new WebRequest(43, "https://api.taxi.example/taxiii/apis/driver/v1/get_driver_detail", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void updateToken(UpdateNotificationTokenRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(44, "https://api.taxi.example/taxiii/apis/driver/v1/update_token", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void bookingRouteImageSave(long bookingId, WebServiceResponseListener listener) {
        // The booking id is the only input, and it goes into the path. No model or extra is
        // attached.
        String url = String.format("https://api.taxi.example/taxiii/apis/driver/v1/booking_route_image_save/%s", bookingId);
        WebRequest request = new WebRequest(45, url, "GET");
        request.send(context, listener);
    }

    /**
     * sos and the methods below it follow the plain POST pattern: the model is the request model,
     * and no extras or parameters are added.
     */
    public void sos(SosRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(46, "https://api.taxi.example/taxiii/apis/driver/v1/sos", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void driver_arrived(DriverArivedRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(47, "https://api.taxi.example/taxiii/apis/driver/v1/driver_arrived", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void update_home_address(HomeRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(48, "https://api.taxi.example/taxiii/apis/driver/v1/update_home_address", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }

    public void enable_go_to_home(HomeEnableRequestModel requestModel, WebServiceResponseListener listener) {
        WebRequest request = new WebRequest(49, "https://api.taxi.example/taxiii/apis/driver/v1/enable_go_to_home", "POST");
        request.setRequestModel(requestModel);
        request.send(context, listener);
    }


}
