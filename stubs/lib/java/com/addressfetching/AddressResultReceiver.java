// Replacement of the maker's library: receives the result of an address lookup on the Handler it
// was made with and hands it to onAddressFetch.
package com.addressfetching;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public abstract class AddressResultReceiver extends ResultReceiver {

    public static final int SUCCESS_RESULT = 1;
    public static final int FAILURE_RESULT = 0;
    public static final String KEY_RESULT = "address_fetch_model";

    public AddressResultReceiver(Context context, Handler handler) {
        super(handler);
    }

    public abstract void onAddressFetch(boolean success, AddressFetchModel addressFetchModel);

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        AddressFetchModel model = resultData == null ? null : (AddressFetchModel) resultData.getSerializable(KEY_RESULT);
        onAddressFetch(resultCode == SUCCESS_RESULT, model);
    }
}
