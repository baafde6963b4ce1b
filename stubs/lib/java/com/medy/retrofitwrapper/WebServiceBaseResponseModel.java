// Replacement of the maker's library: the reply envelope {"error","code","message","data"};
// subclasses declare their own typed "data".
package com.medy.retrofitwrapper;

public class WebServiceBaseResponseModel {

    private boolean error;
    private int code;
    private String message;

    public boolean isError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
