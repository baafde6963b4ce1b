package com.driver.ui.utilities;

import android.os.Handler;
import android.os.Looper;

import com.driver.model.BookCabModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.main.MainActivity;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;

/**
 * Polls get_bookings_detail for one booking every few seconds while started, and hands the
 * server's booking to the listener when its status changes. The first answer after each start is
 * always handed over, so a caller that restarts the updater gets the current booking.
 */
public class BookingStatusHelper implements WebServiceResponseListener {
    private static final long UPDATE_INTERVAL = 5000;
    public BookCabModel bookCabModel;
    private MainActivity mainActivity;
    private BookingStatusHelperListener bookingStatusHelperListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    // The request in flight; answers to any other request (sent before a stop) are ignored.
    private WebRequest webRequest;
    private boolean running;
    private boolean sendNextUpdate;

    private BookingStatusHelper(MainActivity mainActivity, BookCabModel bookCabModel) {
        this.mainActivity = mainActivity;
        this.bookCabModel = bookCabModel;
    }

    public static BookingStatusHelper getNewInstances(MainActivity mainActivity, BookCabModel bookCabModel) {
        return new BookingStatusHelper(mainActivity, bookCabModel);
    }

    public void setBookingStatusHelperListener(BookingStatusHelperListener bookingStatusHelperListener) {
        this.bookingStatusHelperListener = bookingStatusHelperListener;
    }

    /**
     * Asks at once, then every UPDATE_INTERVAL after each answer. Calling it again restarts it.
     */
    public void startBookingUpdater() {
        handler.removeCallbacks(updater);
        webRequest = null;
        running = true;
        sendNextUpdate = true;
        handler.post(updater);
    }

    /**
     * Also forgets the listener: every caller passes removeListener true.
     */
    public void stopBookingUpdater(boolean removeListener) {
        running = false;
        webRequest = null;
        handler.removeCallbacks(updater);
        bookingStatusHelperListener = null;
    }

    private Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            WebRequestHelper webRequestHelper = mainActivity.getWebRequestHelper();
            if (webRequestHelper == null) {
                handler.postDelayed(updater, UPDATE_INTERVAL);
                return;
            }
            webRequest = webRequestHelper.getBookingsDetail(String.valueOf(bookCabModel.getBooking_id()),
                    BookingStatusHelper.this);
        }
    };

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        mainActivity.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        if (!running || webRequest != this.webRequest) return;
        this.webRequest = null;
        if (mainActivity.checkUnAuthCode(webRequest)) return;
        handler.postDelayed(updater, UPDATE_INTERVAL);
        if (!webRequest.checkSuccess()) return;

        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        BookCabModel serverModel = responseModel == null ? null : responseModel.getData();
        if (serverModel == null) return;
        boolean changed = serverModel.getStatus() != bookCabModel.getStatus();
        bookCabModel = serverModel;
        if ((changed || sendNextUpdate) && bookingStatusHelperListener != null) {
            sendNextUpdate = false;
            bookingStatusHelperListener.onBookingUpdate(serverModel);
        }
    }

    public interface BookingStatusHelperListener {
        void onBookingUpdate(BookCabModel bookCabModel);
    }
}
