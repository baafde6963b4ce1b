/*
 * Keeps MainActivity's toolbar in line with the fragment that getLatestFragment reports, where
 * null means the home screen. Each fragment view creation or destruction calls
 * onCreateViewFragment, which recomputes from that top fragment the left icon (three bars at
 * progress 0, back arrow at 1), the online switch's visibility, the drawer lock, the highlighted
 * side-menu entry, the title and the right icon. Toggles of the online switch go through
 * onlineChangeListener into MainActivity's server calls; setUpToggleButton detaches it to show the
 * stored state silently, while updateSwitchCheckedState keeps it attached.
 */
package com.driver.ui.main.helpers;

import android.graphics.Color;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseFragment;
import com.driver.R;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.booktaxi.BookTaxiFragment;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.main.sidemenu.OffersFragment;
import com.driver.ui.main.sidemenu.earnings.EarningsFragment;
import com.driver.ui.main.sidemenu.invites.InvitesFragment;
import com.driver.ui.main.sidemenu.my_trips.MyTripsFragment;
import com.driver.ui.main.sidemenu.notification.NotificationFragment;
import com.driver.ui.main.sidemenu.profile.ProfileFragment;
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.main.sidemenu.profile.edit_profile.EditProfileFragment;
import com.driver.ui.main.sidemenu.profile.homeaddress.HomeAddressFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.MyVehiclesFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.UploadDocumentFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_insurance.VehicleInsuranceFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_permit.VehiclePermitFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_pollution.VehiclePollutionFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_registration.VehicleRegistrationFragment;
import com.driver.ui.main.sidemenu.profile.pancard.PanCardFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;
import com.driver.ui.main.sidemenu.support.SupportFragment;
import com.driver.ui.main.sidemenu.wallet.WalletFragment;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * The toolbar of MainActivity. On the home map it shows the side-menu button and the online
 * switch; over a screen in main_container it shows a back arrow, that screen's title and, for the
 * screens that act on it, the right menu icon, whose taps go to that screen's onClick.
 */
public class ToolBarHelper implements View.OnClickListener {

    /**
     * Used for view lookups and for every state query: top fragment, user model, side menu helper
     * and the online requests.
     */
    private MainActivity mainActivity;
    private ImageView iv_menu, iv_right_menu;
    private TextView tv_toolbar_title;
    private SwitchButton sw_online_status;
    /**
     * One drawable whose progress morphs between the menu bars and the back arrow, so the same
     * ImageView serves as both.
     */
    private DrawerArrowDrawable menuIcon;

    /**
     * Views are looked up on the activity, so this is built after its content view is set.
     */
    public ToolBarHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        iv_menu = (ImageView) mainActivity.findViewById(R.id.iv_menu);
        iv_right_menu = (ImageView) mainActivity.findViewById(R.id.iv_right_menu);
        tv_toolbar_title = (TextView) mainActivity.findViewById(R.id.tv_toolbar_title);
        sw_online_status = (SwitchButton) mainActivity.findViewById(R.id.sw_online_status);

        menuIcon = new DrawerArrowDrawable(mainActivity);
        menuIcon.setColor(Color.WHITE);
        iv_menu.setImageDrawable(menuIcon);
        iv_menu.setOnClickListener(this);
        iv_right_menu.setOnClickListener(this);
        // onlineChangeListener is a field initializer, so it is already assigned when the
        // constructor body reaches this call.
        setUpToggleButton();
        // Syncs the toolbar with whatever is on top now; getSideMenuHelper must already return
        // non-null, since onCreateViewFragment uses it without a check.
        onCreateViewFragment(mainActivity.getLatestFragment());
    }

    /**
     * Shows the stored online state without sending anything.
     */
    public void setUpToggleButton() {
        UserModel userModel = mainActivity.getUserModel();
        // With no user the switch keeps its state, and on the first call from the constructor it
        // is left with no listener, so toggles send nothing until a later call finds a user.
        if (userModel == null) {
            return;
        }
        // Detached around setChecked so showing the stored state does not fire onCheckedChanged;
        // otherwise a stored online user would trigger precheckOnlineOnServer again on every sync.
        sw_online_status.setOnCheckedChangeListener(null);
        sw_online_status.setChecked(userModel.isOnline());
        sw_online_status.setOnCheckedChangeListener(onlineChangeListener);
    }

    /**
     * Moves the switch with its listener attached, so a forced change reaches the server.
     */
    public void updateSwitchCheckedState(boolean checked) {
        sw_online_status.setChecked(checked);
    }

    /**
     * On: the prechecks and the taxi choice in MainActivity. Off: goes offline, naming the taxi it
     * was online with.
     */
    private CompoundButton.OnCheckedChangeListener onlineChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mainActivity.precheckOnlineOnServer();
            } else {
                UserModel userModel = mainActivity.getUserModel();
                // A null user or no online taxi falls back to an empty TaxiModel, so the offline
                // request is still sent rather than skipped.
                TaxiModel taxi = userModel == null || userModel.getOnlineTaxi() == null ? new TaxiModel() : userModel.getOnlineTaxi();
                mainActivity.onlineofflineRequestOnServer("N", taxi.getSelectedRunningType(), taxi);
            }
        }
    };

    /**
     * Called for every fragment view, bottom panels and tabs included, so the toolbar follows the
     * top of main_container rather than the fragment passed.
     */
    public void onCreateViewFragment(BaseFragment fragment) {
        // The fragment passed in is ignored; the state always comes from the stack top, so a
        // bottom panel or tab reporting its view does not change the title.
        BaseFragment top = mainActivity.getLatestFragment();
        boolean home = top == null;
        menuIcon.setProgress(home ? 0f : 1f);
        mainActivity.updateViewVisibitity(sw_online_status, home ? View.VISIBLE : View.GONE);

        SideMenuHelper sideMenuHelper = mainActivity.getSideMenuHelper();
        // Called with home, which is true only when no fragment is on top.
        sideMenuHelper.drawerLock(home);
        // Null top maps to tv_home, so the home entry is highlighted on the map; a fragment with
        // no entry returns null and the previous highlight stays.
        TextView menuItem = getSideMenuItem(sideMenuHelper, top);
        if (menuItem != null) {
            sideMenuHelper.setSelectedTextView(menuItem);
        }
        if (home) {
            tv_toolbar_title.setText(R.string.app_name);
        } else if (menuItem != null) {
            // Side-menu screens take their title from the menu entry's text, so the two always
            // match.
            tv_toolbar_title.setText(menuItem.getText());
        } else {
            // Every other screen gets its title from getTitle, with app_name when the type is not
            // listed.
            tv_toolbar_title.setText(getTitle(top));
        }

        // 0 means no right icon; Android never gives 0 as a resource id, so it is a safe marker.
        int rightIcon = 0;
        if (top instanceof ProfileFragment) {
            rightIcon = android.R.drawable.ic_menu_edit;
        } else if (top instanceof EditProfileFragment) {
            rightIcon = android.R.drawable.ic_menu_save;
        } else if (top instanceof MyVehiclesFragment) {
            rightIcon = android.R.drawable.ic_menu_add;
        }
        // The image is set only when there is one; otherwise the view is hidden below and keeps
        // its last image.
        if (rightIcon != 0) {
            iv_right_menu.setImageResource(rightIcon);
        }
        mainActivity.updateViewVisibitity(iv_right_menu, rightIcon != 0 ? View.VISIBLE : View.GONE);
    }

    public void onDestroyViewFragment(BaseFragment fragment) {
        // Recomputes from the stack top rather than from the fragment that is leaving.
        onCreateViewFragment(fragment);
    }

    /**
     * Checks run in order and the first instanceof match wins, so a subclass placed after its
     * parent would get the parent's entry.
     */
    private TextView getSideMenuItem(SideMenuHelper sideMenuHelper, BaseFragment top) {
        if (top == null) return sideMenuHelper.tv_home;
        if (top instanceof MyTripsFragment) return sideMenuHelper.tv_my_trips;
        if (top instanceof EarningsFragment) return sideMenuHelper.tv_earnings;
        if (top instanceof ProfileFragment) return sideMenuHelper.tv_profile;
        if (top instanceof WalletFragment) return sideMenuHelper.tv_wallet;
        if (top instanceof InvitesFragment) return sideMenuHelper.tv_invites;
        if (top instanceof OffersFragment) return sideMenuHelper.tv_offers;
        if (top instanceof SupportFragment) return sideMenuHelper.tv_support;
        if (top instanceof NotificationFragment) return sideMenuHelper.tv_notification;
        return null;
    }

    /**
     * Returns a string resource id for the screen type, falling back to app_name for any other
     * fragment.
     */
    private int getTitle(BaseFragment top) {
        if (top instanceof EditProfileFragment) return R.string.title_edit_profile;
        if (top instanceof HomeAddressFragment) return R.string.title_home_address;
        if (top instanceof UploadLicenseFragment) return R.string.title_driving_license;
        if (top instanceof AadharCardFragment) return R.string.title_aadhaar_card;
        if (top instanceof PanCardFragment) return R.string.title_pan_card;
        if (top instanceof MyVehiclesFragment) return R.string.title_my_vehicles;
        if (top instanceof AddVehicleFragment) return R.string.title_vehicle;
        if (top instanceof UploadDocumentFragment) return R.string.title_vehicle_documents;
        if (top instanceof VehicleRegistrationFragment) return R.string.title_vehicle_registration;
        if (top instanceof VehicleInsuranceFragment) return R.string.title_vehicle_insurance;
        if (top instanceof VehiclePermitFragment) return R.string.title_vehicle_permit;
        if (top instanceof VehiclePollutionFragment) return R.string.title_vehicle_pollution;
        if (top instanceof BookTaxiFragment) return R.string.title_book_taxi;
        if (top instanceof TripDetailsFragment) return R.string.title_trip_details;
        return R.string.app_name;
    }

    @Override
    public void onClick(View v) {
        BaseFragment top = mainActivity.getLatestFragment();
        switch (v.getId()) {
            case R.id.iv_menu:
                // On the home screen the left icon shows the bars and opens or closes the drawer;
                // on any other screen it shows the arrow and acts like the back key.
                if (top == null) {
                    mainActivity.getSideMenuHelper().handleDrawer();
                } else {
                    mainActivity.onBackPressed();
                }
                break;
            case R.id.iv_right_menu:
                // The fragment receives the toolbar's view, so its onClick must test for
                // R.id.iv_right_menu to tell this tap from its own buttons.
                if (top != null) {
                    top.onClick(v);
                }
                break;
        }
    }
}
