/*
 * Shows the driver's taxis in a RecyclerView and lets the driver add, edit and delete them. The
 * list is fetched with taxi_list when the view is set up. The response is appended to taxiList,
 * which the TaxiAdapter displays after notifyAdapter. Adding and editing open AddVehicleFragment
 * with this fragment as its OnTaxiUpdatedListener, so onTaxiAdded and onTaxiEdited update the list
 * without reloading it. Deleting asks for confirmation, sends delete_taxi, and on a successful
 * reply removes the taxi held in the request's extra data and lowers the vehicle count kept by the
 * main activity.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiModel;
import com.driver.model.web_response.TaxiResponseModel;
import com.driver.ui.main.dialog.confirmation.ConfirmationDialog;
import com.driver.ui.main.sidemenu.profile.my_vehicles.adapter.TaxiAdapter;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.medy.retrofitwrapper.WebRequest;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class MyVehiclesFragment extends AppBaseFragment implements AddVehicleFragment.OnTaxiUpdatedListener {

    private static final String TAG = "MyVehiclesFragment";

    private RecyclerView recycler_view;
    /**
     * Every change to this list is followed by notifyAdapter so the adapter redraws.
     */
    private List<TaxiModel> taxiList;
    private TaxiAdapter taxiAdapter;


    @Override
    public void initializeComponent() {
        recycler_view = getView().findViewById(R.id.recycler_view);
        // The list must exist before initializeRecyclerView, because the adapter is built with it.
        taxiList = new ArrayList<>();
        initializeRecyclerView();
        getAllTaxi();
    }

    public void initializeRecyclerView() {
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        taxiAdapter = new TaxiAdapter(getContext(), taxiList);
        recycler_view.setAdapter(taxiAdapter);
        // The click is routed by the id of the view that was touched, so the whole row and the
        // edit icon both open the editor.
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                switch (v.getId()) {
                    case R.id.ll_taxi_item:
                        addEditVehicleFragment(position);
                        break;
                    case R.id.iv_delete:
                        showConfirmationDialog(position);
                        break;
                    case R.id.iv_edit:
                        addEditVehicleFragment(position);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_menu:
                addVehicleDetailFragment();
                break;
        }

    }

    /**
     * Add EditFragment
     */
    private void addEditVehicleFragment(int position) {
        // Only a null or empty list is rejected here; the position comes as given by the click.
        if (taxiList == null || taxiList.size() == 0) {
            return;
        }
        TaxiModel taxiModel = taxiList.get(position);
        AddVehicleFragment addVehicleFragment = new AddVehicleFragment();
        // Edit mode and the listener are set before the fragment is shown, so its result returns
        // through onTaxiEdited.
        addVehicleFragment.openForEdit = true;
        addVehicleFragment.setOnTaxiUpdatedListener(this);
        addVehicleFragment.setTaxiModel(taxiModel);
        try {
            getMainActivity().changeFragment(addVehicleFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add VehicleFragment
     */
    private void addVehicleDetailFragment() {
        AddVehicleFragment addVehicleFragment = new AddVehicleFragment();
        // No taxi model is set here, so the new fragment opens for adding, and its result comes
        // back through onTaxiAdded.
        addVehicleFragment.setOnTaxiUpdatedListener(this);
        try {
            getMainActivity().changeFragment(addVehicleFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * getAllVehicles
     */
    private void getAllTaxi() {
        // The progress is shown before the call. It is dismissed in the catch, because if the
        // activity is unreachable no request is sent and no response will clear it.
        displayProgressBar(false);
        try {
            getMainActivity().getWebRequestHelper().taxi_list("0", this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // The progress is cleared for every response, before the request id is examined.
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // taxi list request
                case 15:
                    handleTaxiListResponse(webRequest);
                    break;
                // delete taxi request
                case 16:
                    handleDeleteTaxiResponse(webRequest);
                    break;
            }
        } else {
            String message = webRequest.getErrorMessageFromResponse();
            if (isValidString(message)) {
                webRequest.showInvalidResponse(message);
            }
        }
    }

    private void handleDeleteTaxiResponse(WebRequest webRequest) {
        AppBaseResponseModel responseModel = webRequest.getResponsePojo(AppBaseResponseModel.class);
        if (isValidObject(responseModel)) {
            showCustomToast(responseModel.getMessage());
            // The taxi to remove is read from the request's extra data under "delete_taxi", not
            // from a list position. When it is absent, only the toast appears.
            TaxiModel taxiModel = (TaxiModel) webRequest.getExtraData("delete_taxi");
            if (taxiModel != null) {
                deleteTaxi(taxiModel);
            }
        }
    }

    /**
     * handleAllVehicleList
     */
    private void handleTaxiListResponse(WebRequest webRequest) {
        TaxiResponseModel listResponseModel = webRequest.getResponsePojo(TaxiResponseModel.class);
        // Only a non-empty data list is used, and its entries are appended to whatever taxiList
        // already holds.
        if (listResponseModel != null && listResponseModel.getData() != null && listResponseModel.getData().size() > 0) {
            taxiList.addAll(listResponseModel.getData());
            notifyAdapter();
        }

    }

    private void notifyAdapter() {
        taxiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTaxiAdded(TaxiModel taxiModel) {
        if (taxiModel != null) {
            // The taxi is appended at the end of the list, so it shows last.
            taxiList.add(taxiModel);
            notifyAdapter();
        }
    }

    @Override
    public void onTaxiEdited(TaxiModel taxiModel) {
        if (taxiModel != null) {
            // The edited taxi is found through indexOf, which compares with equals. If no entry
            // matches, the edit is not shown in the list.
            int index = taxiList.indexOf(taxiModel);
            if (index == -1) {
                return;
            }
            taxiList.set(index, taxiModel);
            notifyAdapter();
        }
    }

    private void showConfirmationDialog(final int position) {
        final ConfirmationDialog dialog = ConfirmationDialog.getNewInstance(getString(R.string.Are_you_sure), getString(R.string.Delete));
        dialog.setConfirmationDialogListener(new ConfirmationDialog.ConfirmationDialogListener() {
            @Override
            public void onClickConfirm(boolean clickedSuccessfully) {
                // The delete request goes out only for a confirmed click.
                if (clickedSuccessfully) {
                    dialog.dismiss();
                    // The taxi is picked by the position captured when the dialog opened.
                    TaxiModel taxiModel = taxiList.get(position);
                    deleteFromServer(taxiModel);
                }

            }
        });
        dialog.show(getFragmentManager(), ConfirmationDialog.class.getSimpleName());
    }

    /**
     * delete any vehicle
     */
    private void deleteFromServer(TaxiModel taxiModel) {
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().delete_taxi(taxiModel, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * @param taxiModel
     * updateList when any vehicle to be deleted
     */
    private void deleteTaxi(TaxiModel taxiModel) {
        // If the taxi is not in the list, nothing is removed and the vehicle count stays
        // unchanged.
        int index = taxiList.indexOf(taxiModel);
        if (index == -1) {
            return;
        }
        taxiList.remove(index);
        notifyAdapter();
        try {
            // The main activity's vehicle count is lowered only after a taxi has actually been
            // removed from the list.
            getMainActivity().decreaseVehicleCounts();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void viewCreateFromBackStack() {
        super.viewCreateFromBackStack();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_my_vehicles;
    }


}
