/*
 * Shows a bottom-anchored dialog where the driver rates the rider of a booking and sends that
 * rating to the server. The caller supplies the booking through setBookCabModel, and optionally a
 * RatingListener, before the view is built. initializeComponent then binds the rider's name and
 * photo and fills the suggestion list. On submit, the star rating, the checked suggestions from
 * RiderSuggesstionAdapter and the typed comment are packed into a RatingRequestModel and sent
 * through the activity's web request helper, with this dialog as the callback. The reply arrives
 * in onWebRequestResponse, which hides the progress bar and, for request id 42, shows the server
 * message and notifies the listener.
 */
package com.driver.ui.main.dialog.rating;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.model.request_model.RatingRequestModel;
import com.driver.model.web_response.RatingResponseModel;
import com.driver.ui.main.dialog.rating.adapter.RiderSuggesstionAdapter;
import com.medy.retrofitwrapper.WebRequest;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RatingDialog extends AppBaseDialogFragment {
    /**
     * Booking whose rider is rated; it must be set before initializeComponent runs, otherwise
     * setUpData dismisses the dialog.
     */
    private BookCabModel bookCabModel;
    private ImageView iv_rider_image;
    private TextView tv_rider_name, tv_submit;
    private RatingBar rider_RatingBar;
    private RecyclerView recycler_view;
    private RiderSuggesstionAdapter adapter;
    private ImageView iv_close;
    /**
     * Optional; it is called only after a successful rating response whose body passes
     * isValidObject.
     */
    private RatingListener ratingListener;
    /**
     * Spinner over the rider photo, shown while Glide loads and hidden on either success or
     * failure.
     */
    private ProgressBar pb_image;
    private EditText et_coment;

    public void setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_rating;
    }

    @Override
    public void initializeComponent() {
        iv_rider_image = (ImageView) getView().findViewById(R.id.iv_rider_image);
        tv_rider_name = (TextView) getView().findViewById(R.id.tv_rider_name);
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        rider_RatingBar = (RatingBar) getView().findViewById(R.id.rider_RatingBar);
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        iv_close = (ImageView) getView().findViewById(R.id.iv_close);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        et_coment = (EditText) getView().findViewById(R.id.et_coment);
        // Both clicks go to this fragment's onClick, which tells them apart by view id.
        tv_submit.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // setUpData may dismiss when the booking or rider is missing; the suggestion list is built
        // after it either way.
        setUpData();
        initializeRecyclerView();
    }

    private void setUpData() {
        // Without a booking and rider there is no name or photo to show, so the dialog closes
        // instead of appearing empty.
        if (!shouldExecuteAhead()) {
            dismiss();
            return;
        }

        RiderModel rider = bookCabModel.getRider();
        tv_rider_name.setText(rider.getName());
        updateViewVisibitity(pb_image, View.VISIBLE);
        Glide.with(this)
                .load(rider.getImage())
                .placeholder(R.drawable.profile)
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        return false;
                    }
                })
                .into(iv_rider_image);
    }
    private void initializeRecyclerView() {
        List<String> list = getData();

        adapter = new RiderSuggesstionAdapter(getActivity(), list);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler_view.setAdapter(adapter);
        // A tap toggles that position in the adapter's selection map, then the whole list rebinds
        // so each checkbox matches the map.
        ItemClickSupport.addTo(recycler_view)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        adapter.setIsSelected(position);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Three fixed suggestion texts from string resources; their positions 0 to 2 are the keys the
     * adapter uses in its selection map.
     */
    public List<String> getData() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.polite_and_professional_driver));
        list.add(getString(R.string.on_time_pickup));
        list.add(getString(R.string.driver_familiar_with_route));
        return list;
    }

    /**
     * True only when bookCabModel and its rider both pass isValidObject; it is checked again on
     * submit because the rider id is read there.
     */
    private boolean shouldExecuteAhead() {
        if (!isValidObject(bookCabModel)) {
            return false;
        }
        if (!isValidObject(bookCabModel.getRider())) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The keyboard is hidden first because the comment field may hold focus when the
                // dialog closes or submits.
                hideKeyboard();
                dismiss();
                break;
            case R.id.tv_submit:
                hideKeyboard();
                onSubmit();
                break;

        }
    }

    private void onSubmit() {
        if (!shouldExecuteAhead()) {
            dismiss();
            return;
        }

        float rating = rider_RatingBar.getRating();
        Map<Integer, String> isSelectedMap = adapter.getIsSelected();
        // Selected suggestions and the typed comment are joined with ", "
        String revies = "";
        // HashMap iteration order, not list position, decides the order of suggestions in the
        // text. For example, with "a" and "b" checked and the comment "late", reviews becomes "a,
        // b, late"; with nothing checked and no comment it stays "".
        if (isSelectedMap != null && isSelectedMap.size() > 0) {
            Collection<String> values = isSelectedMap.values();
            Iterator<String> itr  = values.iterator();
            while (itr.hasNext()) {
                String value = itr.next();
                if (revies.isEmpty()) {
                    revies = value;
                } else {
                    revies += ", " + value;
                }
            }
        }
        // A whitespace-only comment trims to empty and is skipped, so no trailing ", " is added.
        String comment = et_coment.getText().toString().trim();
        if (!comment.isEmpty()) {
            if (revies.isEmpty()) {
                revies = comment;
            } else {
                revies += ", " + comment;
            }
        }

        try {
            RatingRequestModel model = new RatingRequestModel();
            model.booking_id = bookCabModel.getBooking_id();
            model.rating = rating;
            model.reviews = revies;
            // The rider is read again here, which is why shouldExecuteAhead guards this method
            // before any field is filled.
            model.rider_id = bookCabModel.getRider().getRider_id();
            // The progress bar shown here is dismissed in onWebRequestResponse, or in the catch if
            // giveRating throws IllegalAccessException.
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().giveRating(model, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // The progress bar is hidden for every response, success or failure, before any branching.
        dismissProgressBar();

        boolean isValidResponse = webRequest.isSuccess();
        if (!isValidResponse) {
            String message = webRequest.getErrorMessageFromResponse();
            // Error text is shown only when it passes isValidString and the fragment is still
            // attached and visible, so a reply arriving after the dialog closed is dropped
            // quietly.
            if (isValidString(message) && getActivity() != null && isVisible()) {
                webRequest.showInvalidResponse(message);
            }
            return;
        }

        // Only the response with request id 42 is handled; other successful responses have no
        // effect here.
        if (webRequest.getWebRequestId() == 42) {
            handleRatingResponse(webRequest);
        }
    }

    private void handleRatingResponse(WebRequest webRequest) {
        // The reply may arrive after the dialog is gone; in that case neither the toast nor the
        // listener call happens.
        if (getActivity() == null || !isVisible()) {
            return;
        }
        RatingResponseModel model = webRequest.getResponsePojo(RatingResponseModel.class);
        // A body that fails isValidObject closes the dialog without a toast or a listener call.
        if (!isValidObject(model)) {
            dismiss();
            return;
        }
        showCustomToast(model.getMessage());
        if (ratingListener != null) {
            ratingListener.onRatingListener();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // requestFeature must run before setContentView, because Android rejects feature requests
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window takes the full width and its content's height, is pinned to the bottom edge
        // and uses the custom animation style.
        params.windowAnimations = R.style.CustomDialogStyle;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialog.setTitle(null);
        // The fragment is made non-cancelable, while touching outside is turned on as a way to
        // cancel the dialog.
        this.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Implemented by the host to react once the server has accepted the rating.
     */
    public interface RatingListener {
        void onRatingListener();
    }
}
