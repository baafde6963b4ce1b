/*
 * Describes one taxi document: its type code, image path, review status and expiry in epoch
 * seconds. The status letter drives every check: "A" means fully approved and "P" means in review,
 * and both count as approved. Any other letter gets a red marker. isValidDocument picks which
 * fields must be present from the type code. The expiry helpers turn the seconds value into a
 * calendar or a day-month-year string.
 */
package com.driver.model;

import com.driver.R;
import com.driver.appbase.AppBaseModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaxiDocumentModel extends AppBaseModel {

    private String type;
    private String image;
    private String status;
    private long expiry;
    private String document_number;

    public String getType() {
        return getValidString(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Strips every backslash from the stored path and writes the result back into the field. When
     * the base check rejects the value, it is returned as stored, not passed through
     * getValidString.
     */
    public String getImage() {
        if (isValidString(image)) {
            image = image.replaceAll("\\\\", "");
        }
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return getValidString(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public String getDocument_number() {
        return getValidString(document_number);
    }

    public void setDocument_number(String document_number) {
        this.document_number = document_number;
    }

    public boolean isValidDocument() {

        // "IM" needs only an approved image, exactly as hasValidImage checks. "RE" also needs a
        // document number. Every other type instead needs a non-zero expiry alongside an approved
        // image.
        if (getType().equals("IM")) {
            return hasValidImage();
        } else if (getType().equals("RE")) {
            return isValidString(getDocument_number()) && isValidString(getImage()) && isDocumentApproved();
        } else {
            return getExpiry() != 0 && isValidString(getImage()) && isDocumentApproved();
        }

    }

    /**
     * A document still in review ("P") already counts as approved here; use
     * isDocumentFullyApproved to require "A".
     */
    public boolean isDocumentApproved() {
        return getStatus().equals("A") || getStatus().equals("P");
    }

    public boolean isDocumentInReview() {
        return getStatus().equals("P");
    }

    public boolean isDocumentFullyApproved() {
        return getStatus().equals("A");
    }


    /**
     * "A" gives green and "P" gives yellow; expired "X", rejected "R" and any other status all
     * fall through to red.
     */
    public int getVerifiedStatusImage() {

        if (isDocumentFullyApproved()) {
            return R.mipmap.green_dot;

        } else if (isDocumentInReview()) {
            return R.mipmap.yellow_dot;

        } else {
            return R.mipmap.red_dot;
        }
    }

    public int getColorFilter() {
        if (isDocumentFullyApproved()) {
            return R.color.color_green;

        } else if (isDocumentInReview()) {
            return R.color.yellow;

        } else {
            return R.color.red;
        }
    }

    public boolean isDocumentExpired() {
        return getStatus().equals("X");
    }

    public boolean isDocumentRejected() {
        return getStatus().equals("R");
    }

    public boolean hasValidImage() {
        return isValidString(getImage()) && isDocumentApproved();
    }

    /**
     * Expiry is in seconds, so it is scaled to milliseconds first; 86400 gives "02-01-1970" in a
     * UTC default zone, and 0 gives the epoch day.
     */
    public String getExpiryDate() {

        long expirySeconds = getExpiry();
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(expirySeconds * 1000L);
        Date expiryDate = calendar.getTime();
        String date = new SimpleDateFormat("dd-MM-yyyy").format(expiryDate);
        return date;
    }


    /**
     * Uses the same seconds-to-milliseconds scaling as getExpiryDate, for callers that need the
     * date as a Calendar.
     */
    public Calendar getExpiryCalendar() {

        long expirySeconds = getExpiry();
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(expirySeconds * 1000L);
        return calendar;
    }

}
