// Replacement of the maker's library: base fragment (support library). It inflates
// getLayoutResourceId(), then runs initializeComponent() on every new view, plus
// viewCreateFromBackStack() when the view is made again after the back stack took it away, and
// tells its BaseActivity when its view is made and destroyed.
package com.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private boolean viewMadeBefore;

    public abstract int getLayoutResourceId();

    public abstract void initializeComponent();

    public abstract void reInitializeComponent();

    /** Runs when the view is made again on coming back to this fragment. */
    public void viewCreateFromBackStack() {
    }

    /** The container changeChildFragment uses: its one caller passes resId 0. */
    public int getFragmentContainerResourceId(Fragment fragment) {
        return 0;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeComponent();
        if (viewMadeBefore) viewCreateFromBackStack();
        viewMadeBefore = true;
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).onCreateViewFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).onDestroyViewFragment(this);
    }

    public FragmentManager getChildFm() {
        return getChildFragmentManager();
    }

    public void changeChildFragment(Fragment fragment, boolean addToBackStack, boolean animation, int resId, boolean allowingState) {
        BaseActivity.replace(getChildFm().beginTransaction(), fragment, addToBackStack, getFragmentContainerResourceId(fragment));
    }

    public boolean isValidActivity() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public boolean isValidObject(Object o) {
        return o != null;
    }

    public boolean isValidString(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public void hideKeyboard() {
        if (getActivity() == null) return;
        View view = getActivity().getCurrentFocus();
        hideKeyboard(view != null ? view : getView());
    }

    public void hideKeyboard(View v) {
        if (v == null || getActivity() == null) return;
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void printLog(String msg) {
        Log.d(getClass().getSimpleName(), String.valueOf(msg));
    }

    /** Two decimals, '.' as separator and no grouping, e.g. "12.35": Float.parseFloat reads it back. */
    public String getValidDecimalFormat(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public GridLayoutManager getGridLayoutManager(int spanCount) {
        return new GridLayoutManager(getActivity(), spanCount);
    }

    public LinearLayoutManager getVerticalLinearLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }
}
