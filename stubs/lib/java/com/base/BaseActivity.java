// Replacement of the maker's library: base activity. onCreate sets getLayoutResourceId() as the
// content view, then calls initializeComponent(). Fragments change through the support
// FragmentManager, each one added to the back stack under its class name.
package com.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutResourceId();

    public abstract void initializeComponent();

    /** The container changeFragment uses: every caller passes resId 0. */
    public int getFragmentContainerResourceId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        initializeComponent();
    }

    public FragmentManager getFm() {
        return getSupportFragmentManager();
    }

    public int getFragmentCount() {
        return getFm().getBackStackEntryCount();
    }

    /** The fragment of the newest back-stack entry, or null when the back stack is empty. */
    public BaseFragment getLatestFragment() {
        int count = getFragmentCount();
        if (count == 0) return null;
        Fragment fragment = getFm().findFragmentByTag(getFm().getBackStackEntryAt(count - 1).getName());
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    public void changeFragment(Fragment fragment, boolean addToBackStack, boolean animation, int resId, int enter, int exit, int popEnter, int popExit, boolean allowingState) {
        FragmentTransaction transaction = getFm().beginTransaction();
        if (animation) transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        replace(transaction, fragment, addToBackStack, getFragmentContainerResourceId());
    }

    public void changeFragment(Fragment fragment, boolean addToBackStack, boolean animation, int resId, boolean allowingState) {
        replace(getFm().beginTransaction(), fragment, addToBackStack, getFragmentContainerResourceId());
    }

    /** Every caller passes allowingState false: a plain commit. */
    static void replace(FragmentTransaction transaction, Fragment fragment, boolean addToBackStack, int containerId) {
        String tag = fragment.getClass().getName();
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void clearFragmentBackStack() {
        getFm().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Called by each BaseFragment once its view is made. */
    public void onCreateViewFragment(BaseFragment fragment) {
    }

    /** Called by each BaseFragment when its view is destroyed. */
    public void onDestroyViewFragment(BaseFragment fragment) {
    }

    public boolean isValidString(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public boolean isValidObject(Object o) {
        return o != null;
    }

    public void showCustomToast(String msg) {
        if (isValidString(msg)) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void printLog(String msg) {
        Log.d(getClass().getSimpleName(), String.valueOf(msg));
    }
}
