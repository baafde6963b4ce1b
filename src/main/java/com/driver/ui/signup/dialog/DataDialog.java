/*
 * A generic list dialog. The caller sets the list, title and listener before showing it.
 * initializeComponent fills the title once and attaches a DataAdapter that reads dataList on each
 * bind, and ItemClickSupport passes the tapped adapter position straight to the listener.
 * setupDialog gives it a titleless, transparent, centred, full-width window that back or an
 * outside touch closes.
 */
package com.driver.ui.signup.dialog;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.utilities.ItemClickSupport;

import java.util.List;

/**
 * Picker list: shows a title and the items by their toString(), and reports the tapped position in
 * the list that was passed in. It does not dismiss itself; the caller does in the callback. Hosted
 * by the login screens as well as MainActivity, so it never calls getMainActivity().
 */
public class DataDialog<T> extends AppBaseDialogFragment {

    private TextView tv_title;
    private RecyclerView recycler_view;

    /**
     * Read by the adapter at bind time; the setter keeps the caller's reference, and a later
     * setDataList does not notify the adapter.
     */
    private List<T> dataList;
    /**
     * Read once in initializeComponent, so a setTitle after the view is built does not change
     * tv_title.
     */
    private String title;
    private OnItemSelectedListener onItemSelectedListener;

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnItemSelectedListeners(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_data;
    }

    @Override
    public void initializeComponent() {
        tv_title = (TextView) getView().findViewById(R.id.tv_title);
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // A null title shows as empty text.
        tv_title.setText(title == null ? "" : title);

        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view.setAdapter(new DataAdapter());
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Rows map one to one onto dataList, so the position indexes the caller's list;
                // without a listener a tap does nothing.
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelectedListener(position);
                }
            }
        });
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The window's own background is made transparent so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Back and outside touches both close the dialog without reporting any selection.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public interface OnItemSelectedListener {
        void onItemSelectedListener(int position);
    }

    class DataAdapter extends BaseRecycleAdapter {

        @Override
        public BaseViewHolder getViewHolder() {
            return new ViewHolder(inflateLayout(R.layout.item_data));
        }

        @Override
        public int getDataCount() {
            // A list that was never set gives zero rows instead of failing.
            return dataList == null ? 0 : dataList.size();
        }

        class ViewHolder extends BaseViewHolder {
            TextView tv_name;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            }

            @Override
            public void setData(int position) {
                // String.valueOf shows each item's toString(), and "null" for a null item.
                tv_name.setText(String.valueOf(dataList.get(position)));
            }
        }
    }
}
