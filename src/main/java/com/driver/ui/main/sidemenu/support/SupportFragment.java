package com.driver.ui.main.sidemenu.support;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;

/**
 * Side-menu screen that only inflates fragment_support; no views are wired and no data is loaded.
 */
public class SupportFragment extends AppBaseFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_support;
    }

    @Override
    public void initializeComponent() {

    }
}
