/*
 * Shows the tolls of one TotalTollsModel: the total fare in one text view and a RecyclerView row
 * per toll with its name and fare. setTotalTollsModel must be called before initializeComponent,
 * which reads the model once. The inner TollsAdapter reads the toll list it is given and the
 * dialog's currency_symbol, so initializeComponent sets that prefix before building the adapter.
 * With no model set the dialog still opens and closes, only with empty views.
 */
package com.driver.ui.main.dialog.tollsdetail;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.TollModel;
import com.driver.model.TotalTollsModel;

import java.util.List;

/**
 * The tolls paid on a trip, each with its amount, and their total.
 */
public class TollsDetailDialog extends AppBaseDialogFragment {

    /**
     * Read only in initializeComponent; setting it after the views are built does not refresh
     * them.
     */
    private TotalTollsModel totalTollsModel;
    /**
     * Currency symbol followed by one space, put before every amount: a symbol S and a fare text
     * of 40 show as "S 40".
     */
    private String currency_symbol;

    public void setTotalTollsModel(TotalTollsModel totalTollsModel) {
        this.totalTollsModel = totalTollsModel;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_tolls_detail;
    }

    @Override
    public void initializeComponent() {
        // Set first because both the total below and every adapter row use it.
        currency_symbol = getString(R.string.currency_symbol) + " ";
        RecyclerView recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        TextView tv_total_toll_fare = (TextView) getView().findViewById(R.id.tv_total_toll_fare);
        ImageView iv_close = (ImageView) getView().findViewById(R.id.iv_close);
        // The close listener is wired before the null check, so the icon works even when there is
        // nothing to show.
        iv_close.setOnClickListener(this);
        // With no model the total stays empty and the list gets no adapter, so no rows are drawn.
        if (totalTollsModel == null) {
            return;
        }
        tv_total_toll_fare.setText(currency_symbol + totalTollsModel.getToll_fareText());
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list is handed over as it is; a null list gives zero rows through getDataCount.
        recycler_view.setAdapter(new TollsAdapter(totalTollsModel.getTolls()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * An inner, not static, class so that each row can read the dialog's currency_symbol.
     */
    class TollsAdapter extends BaseRecycleAdapter {

        private List<TollModel> tolls;

        TollsAdapter(List<TollModel> tolls) {
            this.tolls = tolls;
        }

        @Override
        public BaseViewHolder getViewHolder() {
            return new ViewHolder(inflateLayout(R.layout.item_toll));
        }

        @Override
        public int getDataCount() {
            // A null list counts as zero rows, so setData is never called and tolls.get never runs
            // on null.
            return tolls == null ? 0 : tolls.size();
        }

        class ViewHolder extends BaseViewHolder {
            TextView tv_toll_name, tv_toll_fare;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_toll_name = (TextView) itemView.findViewById(R.id.tv_toll_name);
                tv_toll_fare = (TextView) itemView.findViewById(R.id.tv_toll_fare);
            }

            @Override
            public void setData(int position) {
                // position runs from 0 to getDataCount() - 1, within the list's bounds.
                TollModel tollModel = tolls.get(position);
                tv_toll_name.setText(tollModel.getName());
                tv_toll_fare.setText(currency_symbol + tollModel.getToll_fareText());
            }
        }
    }
}
