// Replacement of the maker's library: the two callbacks of a WebRequest.
package com.medy.retrofitwrapper;

public interface WebServiceResponseListener {

    /** Runs inside send(), before the request is built: the place to add headers and basic auth. */
    void onWebRequestCall(WebRequest webRequest);

    /** Runs once on the main looper when the request ends, whatever the outcome. */
    void onWebRequestResponse(WebRequest webRequest);
}
