/*
 * The helpers build one JSON document record and let Gson parse it into either the driver or the
 * taxi document model, so both models are checked on the same field layout. Each assertion varies
 * type, number, expiry or status to show which field decides validity for that type.
 */
package com.driver.model;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The document rules the online gate rests on, on models parsed from the server's JSON; documents
 * in review pass in every job test, so the cases here are the others.
 */
public class DocumentRulesTest {

    /**
     * Every document gets the same image URL; expiry is written as a bare JSON number and status
     * as a one-letter string.
     */
    private static String doc(String type, String number, long expiry, String status) {
        return "{\"type\":\"" + type + "\",\"image\":\"http:\\/\\/s3\\/a.jpg\",\"document_number\":\"" + number
                + "\",\"expiry\":" + expiry + ",\"status\":\"" + status + "\"}";
    }

    private static UserDocumentModel userDoc(String type, String number, long expiry, String status) {
        return new Gson().fromJson(doc(type, number, expiry, status), UserDocumentModel.class);
    }

    private static TaxiDocumentModel taxiDoc(String type, String number, long expiry, String status) {
        return new Gson().fromJson(doc(type, number, expiry, status), TaxiDocumentModel.class);
    }

    @Test
    public void driverDocumentsNeedWhatTheirTypeAsksAndAnApprovalOrReview() {
        // An approved DL needs both a number and a nonzero expiry; dropping either one makes it
        // invalid.
        assertTrue(userDoc("DL", "DL-1", 1700049600L, "A").isValidDocument());
        assertFalse(userDoc("DL", "DL-1", 0, "A").isValidDocument());
        assertFalse(userDoc("DL", "", 1700049600L, "A").isValidDocument());
        assertFalse(userDoc("PC", "", 0, "A").isValidDocument());

        // Status X marks the document expired and makes it invalid even with its number and expiry
        // set.
        UserDocumentModel expired = userDoc("DL", "DL-1", 1700049600L, "X");
        assertTrue(expired.isDocumentExpired());
        assertFalse(expired.isValidDocument());
        UserDocumentModel rejected = userDoc("PI", "", 0, "R");
        assertTrue(rejected.isDocumentRejected());
        assertFalse(rejected.hasValidImage());

        // The expiry text depends on the default time zone. 1700049600 seconds is 12:00 UTC on
        // that day, so under UTC it formats as 15-11-2023, and the finally block restores the zone
        // for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("15-11-2023", expired.getExpiryDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void taxiDocumentsNeedWhatTheirTypeAsks() {
        // Each taxi type asks for something different: IM passes with nothing, RE needs a number
        // (status P also passes), IN passes on an expiry alone, and PE fails with neither.
        assertTrue(taxiDoc("IM", "", 0, "A").isValidDocument());
        assertTrue(taxiDoc("RE", "KA01", 0, "P").isValidDocument());
        assertFalse(taxiDoc("RE", "", 0, "A").isValidDocument());
        assertTrue(taxiDoc("IN", "", 1700049600L, "A").isValidDocument());
        assertFalse(taxiDoc("PE", "", 0, "A").isValidDocument());
        assertFalse(taxiDoc("PO", "", 1700049600L, "X").isValidDocument());
        assertTrue(taxiDoc("PO", "", 1700049600L, "X").isDocumentExpired());
    }
}
