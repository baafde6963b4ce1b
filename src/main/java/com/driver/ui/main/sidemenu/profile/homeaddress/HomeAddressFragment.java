/*
 * Lets the driver pick a home address through place autocomplete and saves it to the server. The
 * AutoCompleteAdapter, built on the GoogleApiClientHelper taken from the main activity's map
 * handler, reports each stage of a search back through its listener. The fragment uses those
 * stages to toggle the inline spinner and clear icon. When a prediction's detail arrives, its
 * coordinates and location are sent with update_home_address. A successful reply's home address is
 * written into the logged-in user model and passed to any ChooseAddressListener, and then the
 * screen is closed.
 */
package com.driver.ui.main.sidemenu.profile.homeaddress;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.addressfetching.LocationModelFull;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserModel;
import com.driver.model.request_model.HomeRequestModel;
import com.driver.model.web_response.UserResponseModel;
import com.medy.retrofitwrapper.WebRequest;
import com.utilities.AutoCompleteAdapter;
import com.utilities.GoogleApiClientHelper;

import java.util.List;

public class HomeAddressFragment extends AppBaseFragment {

    private EditText et_address;
    private ImageView iv_clear_search;
    private ProgressBar pb_auto_search;
    private RecyclerView recycler_view;
    private GoogleApiClientHelper googleApiClientHelper;
    private AutoCompleteAdapter autoCompleteAdapter;
    private ChooseAddressListener chooseAddressListener;

    public void setChooseAddressListener(ChooseAddressListener chooseAddressListener) {
        this.chooseAddressListener = chooseAddressListener;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // All four lookups go through getView(), so this method needs the fragment's layout to be
        // inflated already.
        et_address = (EditText) getView().findViewById(R.id.et_address);
        pb_auto_search = (ProgressBar) getView().findViewById(R.id.pb_auto_search);
        iv_clear_search = (ImageView) getView().findViewById(R.id.iv_clear_search);
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);

        // Both views start hidden and are shown only by the adapter callbacks or by text in the
        // field.
        updateViewVisibitity(pb_auto_search, View.GONE);
        updateViewVisibitity(iv_clear_search, View.GONE);

        // If the main activity is not reachable, the helper stays null and initializeRecyclerView
        // returns early, so the field gets no autocomplete.
        try {
            googleApiClientHelper = getMainActivity().getMapHandler().getGoogleApiClientHelper();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        iv_clear_search.setOnClickListener(this);
        initializeRecyclerView();
    }

    private void initializeRecyclerView() {
        // Without a helper no adapter is created, so autoCompleteAdapter stays null and the list
        // has no adapter.
        if(googleApiClientHelper==null) {
            return;
        }
        autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), et_address, recycler_view, googleApiClientHelper);
        autoCompleteAdapter.setAutoCompleteListener(new AutoCompleteAdapter.AutoCompleteListener() {
            @Override
            public void getPrediction(String query) {
                // While predictions load, the spinner takes the place of the clear icon.
                updateViewVisibitity(pb_auto_search, View.VISIBLE);
                updateViewVisibitity(iv_clear_search, View.GONE);
            }

            @Override
            public void onPredictionResult(List<LocationModelFull.LocationModel> list) {
                updateViewVisibitity(pb_auto_search, View.GONE);
                updateViewVisibitity(iv_clear_search, View.GONE);
                // The clear icon comes back only when the field still holds text, for example
                // after a query like "ma" returns its results.
                if (et_address.getText().toString().length() > 0) {
                    updateViewVisibitity(iv_clear_search, View.VISIBLE);
                }
            }

            @Override
            public void getPredicationDetail(LocationModelFull.LocationModel locationModel) {
                updateViewVisibitity(pb_auto_search, View.VISIBLE);
                // A detail lookup shows the inline spinner and also the screen-wide progress; both
                // are cleared in onPredicationDetailResult.
                displayProgressBar(false);
            }

            @Override
            public void onPredicationDetailResult(LocationModelFull.LocationModel locationModel) {
                updateViewVisibitity(pb_auto_search, View.GONE);
                dismissProgressBar();
                // Only a valid location starts the server update, so a failed detail lookup just
                // clears the progress.
                if (isValidObject(locationModel)) {
                    updateHomeAddressServer(locationModel);
                }
            }
        });
        recycler_view.setAdapter(autoCompleteAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clear_search:
                // A click on an empty field does nothing, so the keyboard stays open.
                if (et_address.getText().toString().length() > 0) {
                    et_address.setText("");
                    updateViewVisibitity(iv_clear_search, View.GONE);
                    hideKeyboard(v);
                }
                break;
        }
    }

    private void updateHomeAddressServer(LocationModelFull.LocationModel home_address) {
        if (!isValidObject(home_address)) {
            return;
        }
        HomeRequestModel homeRequestModel = new HomeRequestModel();
        homeRequestModel.home_lat = home_address.getLatitude();
        homeRequestModel.home_lng = home_address.getLongitude();
        // The request carries the latitude and longitude separately and also the whole location
        // model.
        homeRequestModel.home_address = home_address;
        // This progress is dismissed in onWebRequestResponse, whether the request succeeds or
        // fails.
        displayProgressBar(false);
        getWebRequestHelper().update_home_address(homeRequestModel, this);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // update home address request
                case 48:
                    handleUpdateHomeAddressResponse(webRequest);
                    break;
            }
        } else {
            String message = webRequest.getErrorMessageFromResponse();
            if (isValidString(message)) {
                // The error is shown only while the hosting activity is still valid.
                if (!isValidActivity())
                    return;
                webRequest.showInvalidResponse(message);
            }
        }
    }

    private void handleUpdateHomeAddressResponse(WebRequest webRequest) {
        // Each guard in this chain ends the method silently, with no toast, no profile update and
        // no navigation, if any part of the reply is missing.
        if (!isValidObject(webRequest)) {
            return;
        }
        UserResponseModel responseModel = webRequest.getResponsePojo(UserResponseModel.class);
        if (!isValidObject(responseModel)) {
            return;
        }
        UserModel userModel = responseModel.getData();
        if (!isValidObject(userModel)) {
            return;
        }
        // The address saved afterwards is the one the server returns, not the one that was sent.
        LocationModelFull.LocationModel homeAddress=userModel.getHome_address();
        if(!isValidObject(homeAddress)){
            return;
        }
        showCustomToast(responseModel.getMessage());
        try {
            // The logged-in model is changed in place and then handed to updateDriverProfile. If
            // the activity is unreachable, the listener and back navigation below still run.
            UserModel loginUserModel=getMainActivity().getUserModel();
            loginUserModel.setHome_address(homeAddress);
            getMainActivity().updateDriverProfile(loginUserModel);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if(isValidObject(chooseAddressListener)){
            chooseAddressListener.OnChooseSuccess(homeAddress);
        }
        // Going back closes this screen only after a fully valid success reply.
        getActivity().onBackPressed();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_home_address;
    }

    /**
     * The result is delivered only if a listener was set before the success reply arrives.
     */
    public interface ChooseAddressListener{
        void OnChooseSuccess(LocationModelFull.LocationModel home_address);
    }
}
