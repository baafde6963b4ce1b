/*
 * Shows the offers screen by giving the base fragment the fragment_offers layout; it binds no
 * views and registers no listeners, since initializeComponent is empty.
 */
package com.driver.ui.main.sidemenu;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;

public class OffersFragment  extends AppBaseFragment {

    // ============================================================================================
    // Initialize the xml
    // ============================================================================================

    @Override public int getLayoutResourceId() {
        // The base fragment inflates this layout; the view needs no setup after that.
        return R.layout.fragment_offers;
    }

    // ============================================================================================
    // Overriding the resources
    // ============================================================================================

    @Override public void initializeComponent() {

    }

}
