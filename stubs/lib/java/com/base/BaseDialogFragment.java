// Replacement of the maker's library: base dialog fragment (support library). It inflates
// getLayoutResourceId() and runs initializeComponent() once the view exists; by default the
// dialog has no title and a transparent window.
package com.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    public abstract int getLayoutResourceId();

    public abstract int getFragmentContainerResourceId();

    public abstract void initializeComponent();

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeComponent();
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
}
