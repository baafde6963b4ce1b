/*
 * Holds a seat number and the booking it belongs to as two plain long fields; unlike the other
 * models here, it extends no base class.
 */
package com.driver.model;

public class SeatModel  {
    private long seat_no;
    private long booking_id;
    public long getSeat_no() {
        return seat_no;
    }
    public void setSeat_no(long seat_no) {
        this.seat_no = seat_no;
    }
    public long getBooking_id() {
        return booking_id;
    }
    public void setBooking_id(long booking_id) {
        this.booking_id = booking_id;
    }
}
