package com.driver.ui.main.dialog.verifiedtaxi;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.TaxiModel;
import com.driver.model.VehicleRunningTypes;
import com.driver.ui.main.dialog.verifiedtaxi.adapter.VerifiedTaxiAdapter;
import com.utilities.ItemClickSupport;

import java.util.List;

/**
 * The confirmation dialog to select verified taxi
 */
public class VerifiedTaxiDialog extends AppBaseDialogFragment {

    private static final String TAG = "VerifiedTaxiDialog";
    private RecyclerView recycler_view;
    private TextView tv_cancel;
    private TextView tv_go;

    private List<TaxiModel> taxi_list;
    private TaxiSelectedListener taxiSelectedListener;
    private VerifiedTaxiAdapter taxiAdapter;


    /**
     * To get the taxi_selected listener
     */
    public TaxiSelectedListener getTaxiSelectedListener() {
        return taxiSelectedListener;
    }

    /**
     * To set the taxi_selected listener
     */
    public void setTaxiSelectedListener(TaxiSelectedListener taxiSelectedListener) {
        this.taxiSelectedListener = taxiSelectedListener;
    }

    /**
     * To get taxi in the list
     */
    public List<TaxiModel> getTaxi_list() {
        return taxi_list;
    }

    /**
     * To set taxi in the list
     */
    public void setTaxi_list(List<TaxiModel> taxi_list) {
        this.taxi_list = taxi_list;
    }

    /**
     * To intialize the dialog component
     */
    @Override
    public void initializeComponent() {

        // Views are looked up first so they are assigned even when the list check below returns
        // early.
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        tv_go = (TextView) getView().findViewById(R.id.tv_go);
        tv_cancel = (TextView) getView().findViewById(R.id.tv_cancel);

        // Both buttons are handled by this dialog's onClick. Cancel always closes the dialog, which
        // back does not; with a null or empty list (as when the dialog is made again after the
        // screen turned) the recycler gets no adapter and Go no listener, so taxiAdapter stays null.
        tv_cancel.setOnClickListener(this);
        if (taxi_list == null || taxi_list.size() == 0) {
            return;
        }

        initializeRecyclerView();


        tv_go.setOnClickListener(this);
    }

    /**
     * To call this method when click on any element associated with this dialog
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.tv_cancel:
                onCanceled();
                break;
            case R.id.tv_go:
                onTaxiSelected();
                break;
            default:
                break;
        }
    }


    /**
     * Call to dismiss the dialog and call onCanceled() method of TaxiSelectedListener
     */
    private void onCanceled() {
        // The dialog is dismissed before the listener is told; the listener is optional.
        dismiss();
        if (taxiSelectedListener != null) {
            taxiSelectedListener.onCanceled();
        }
    }


    /**
     * To intialized recycler view and setup its click listener
     */
    private void initializeRecyclerView() {

        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));

        taxiAdapter = new VerifiedTaxiAdapter(taxi_list);
        // Preselects the first taxi; index 0 exists only because initializeComponent returns early
        // on an empty list.
        taxiAdapter.setSelectedTaxiModel(0);
        recycler_view.setAdapter(taxiAdapter);

        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView rv, int position, View view) {
                // Changing the taxi redraws every row; each taxi keeps its own running type
                // because it is stored on the TaxiModel.
                taxiAdapter.setSelectedTaxiModel(position);
            }
        });
    }

    /**
     * To select the texi and call listener onTaxiSelected() method of {@code TaxiSelectedListener}
     */
    private void onTaxiSelected() {
        // Null only if no taxi was ever selected, since initializeRecyclerView preselects index 0.
        TaxiModel selectedTexiModel = taxiAdapter.getSelectedTaxiModel();
        if (selectedTexiModel == null) {
            showCustomToast("Please select taxi");
            return;
        }


        // The adapter writes this value onto the model when the row is bound or a radio button is
        // tapped; it is null when the taxi's type list is empty.
        VehicleRunningTypes selected_vehicle_running_type = selectedTexiModel.selected_vehicle_running_type;
        if (selected_vehicle_running_type == null) {
            showCustomToast("Please select running type");
            return;
        }

        // Without a listener the dialog stays open; with one, it closes before the callback
        // receives the type string and the taxi.
        if (taxiSelectedListener != null) {
            dismiss();
            taxiSelectedListener.onTaxiSelected(selected_vehicle_running_type.getType(), selectedTexiModel);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {

        // Window features must be requested before setContentView, so this call comes first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.BadeDialogStyle;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Neither the back press nor an outside touch closes the dialog; only the Cancel and Go
        // buttons can.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_verified_taxi;
    }


    /**
     * The listener to access tax_selected event
     */
    public interface TaxiSelectedListener {

        /**
         * run_type is the getType() value of the taxi's selected running type.
         */
        public void onTaxiSelected(String run_type, TaxiModel taxiModel);

        public void onCanceled();
    }
}
