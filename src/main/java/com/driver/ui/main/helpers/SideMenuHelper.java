/*
 * Drives the main activity's navigation drawer. It looks up the drawer, header and menu views
 * once, sets the panel's width and fills the header from the activity's user model. Each menu row
 * click leads to a fragment change, the home screen or a logout prompt, and the drawer closes
 * after every click. The home switch is shown only for online users; when the user toggles it, "Y"
 * or "N" goes to the activity's enableGoToHomeServer. setSelectedTextView keeps a single menu
 * label marked as selected.
 */
package com.driver.ui.main.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.model.UserModel;
import com.driver.model.request_model.HomeEnableRequestModel;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.OffersFragment;
import com.driver.ui.main.sidemenu.earnings.EarningsFragment;
import com.driver.ui.main.sidemenu.invites.InvitesFragment;
import com.driver.ui.main.sidemenu.my_trips.MyTripsFragment;
import com.driver.ui.main.sidemenu.notification.NotificationFragment;
import com.driver.ui.main.sidemenu.profile.ProfileFragment;
import com.driver.ui.main.sidemenu.support.SupportFragment;
import com.driver.ui.main.sidemenu.wallet.WalletFragment;
import com.kyleduo.switchbutton.SwitchButton;
import com.models.DeviceScreenModel;

public class SideMenuHelper implements View.OnClickListener {
    private static final String TAG = "SideMenuHelper";

    MainActivity mainActivity;
    DrawerLayout drawer_layout;
    NavigationView navigation_view_left;// side menu panel
    ImageView iv_user_image;
    TextView tv_user_name, tv_user_phone;
    LinearLayout ll_home, ll_my_trips, ll_earnings, ll_profile, ll_support, ll_logout, ll_wallet, ll_invites, ll_offers, ll_notification;
    /**
     * Menu labels matching the ll_* rows; setSelectedTextView switches their selected state.
     */
    public TextView tv_home, tv_my_trips, tv_earnings, tv_profile, tv_support, tv_logout, tv_wallet, tv_invites, tv_offers, tv_notification;

    /**
     * All views are looked up during construction, so the activity's content view must already be
     * set; a missing row would make setOnClickListener throw.
     */
    public SideMenuHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        initializeComponent();
    }

    private ProgressBar pb_image;
    /**
     * The menu label currently marked selected; null until setSelectedTextView is first called.
     */
    public TextView sel_text_view;

    private SwitchButton sw_home_status;
    private CardView cv_home_layout;


    private void initializeComponent() {
        drawer_layout = (DrawerLayout) mainActivity.findViewById(R.id.drawer_layout);

        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@android.support.annotation.NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@android.support.annotation.NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@android.support.annotation.NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        navigation_view_left = (NavigationView) mainActivity.findViewById(R.id.navigation_view_left);
        pb_image = (ProgressBar) mainActivity.findViewById(R.id.pb_image);

        iv_user_image = (ImageView) mainActivity.findViewById(R.id.iv_rider_image);

        tv_user_name = (TextView) mainActivity.findViewById(R.id.tv_user_name);
        // The view with id tv_user_email is the one that shows the formatted phone number.
        tv_user_phone = (TextView) mainActivity.findViewById(R.id.tv_user_email);
        ll_home = (LinearLayout) mainActivity.findViewById(R.id.ll_home);
        ll_my_trips = (LinearLayout) mainActivity.findViewById(R.id.ll_my_trips);
        ll_earnings = (LinearLayout) mainActivity.findViewById(R.id.ll_earnings);
        ll_profile = (LinearLayout) mainActivity.findViewById(R.id.ll_profile);
        ll_support = (LinearLayout) mainActivity.findViewById(R.id.ll_support);
        ll_logout = (LinearLayout) mainActivity.findViewById(R.id.ll_logout);
        ll_wallet = (LinearLayout) mainActivity.findViewById(R.id.ll_wallet);

        ll_invites = (LinearLayout) mainActivity.findViewById(R.id.ll_invites);
        ll_offers = (LinearLayout) mainActivity.findViewById(R.id.ll_offers);
        ll_notification = (LinearLayout) mainActivity.findViewById(R.id.ll_notification);

        sw_home_status = (SwitchButton) mainActivity.findViewById(R.id.sw_home_status);
        cv_home_layout = (CardView) mainActivity.findViewById(R.id.cv_home_layout);

        tv_home = (TextView) mainActivity.findViewById(R.id.tv_home);
        tv_my_trips = (TextView) mainActivity.findViewById(R.id.tv_my_trips);
        tv_earnings = (TextView) mainActivity.findViewById(R.id.tv_earnings);
        tv_profile = (TextView) mainActivity.findViewById(R.id.tv_profile);
        tv_support = (TextView) mainActivity.findViewById(R.id.tv_support);
        tv_wallet = (TextView) mainActivity.findViewById(R.id.tv_wallet);
        tv_invites = (TextView) mainActivity.findViewById(R.id.tv_invites);
        tv_offers = (TextView) mainActivity.findViewById(R.id.tv_offers);
        tv_logout = (TextView) mainActivity.findViewById(R.id.tv_logout);
        tv_notification = (TextView) mainActivity.findViewById(R.id.tv_notification);

        ll_home.setOnClickListener(this);
        ll_my_trips.setOnClickListener(this);
        ll_earnings.setOnClickListener(this);
        ll_profile.setOnClickListener(this);
        ll_support.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        ll_invites.setOnClickListener(this);
        ll_offers.setOnClickListener(this);
        ll_notification.setOnClickListener(this);

        // Sizing and the profile fill come last because they use the views found above.
        adjustNavigationViewWidth();
        setUpProfile();
    }

    public void setUpToggleButton() {

        // With no user model the switch is left as it is.
        UserModel userModel = mainActivity.getUserModel();
        if (userModel == null) {
            return;
        }
        // The listener is removed while the switch is synced to the stored state, so this
        // setChecked does not post a home-enable request; it is re-attached afterwards so only
        // user toggles reach the server.
        sw_home_status.setOnCheckedChangeListener(null);
        if (userModel.isHomeEnabled()) {
            sw_home_status.setChecked(true);
        } else {
            sw_home_status.setChecked(false);
        }
        sw_home_status.setOnCheckedChangeListener(switchChangeListener);
    }

    /**
     * Turns the switch state into "Y" or "N" and hands the request to the activity, which does the
     * server call.
     */
    private CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            HomeEnableRequestModel homeEnableRequestModel = new HomeEnableRequestModel();
            if (isChecked) {
                homeEnableRequestModel.home_enable = "Y";
            } else {
                homeEnableRequestModel.home_enable = "N";
            }
            mainActivity.enableGoToHomeServer(homeEnableRequestModel);
        }
    };

    /**
     * Public, so it can be called again after the user model changes to refresh the header; it
     * returns early if the activity is finishing or has no user.
     */
    public void setUpProfile() {

        if (mainActivity.isFinishing()) {
            return;
        }
        if (mainActivity.getUserModel() == null) {
            return;
        }
        UserModel userModel = mainActivity.getUserModel();


        String phone = userModel.getFormattedPhoneText();
        String fname = userModel.getFirstname();
        String lname = userModel.getLastname();
        // A null phone or name leaves the earlier text in place; the name is written only when
        // both parts are present, so first "A" with last null keeps the old name.
        if (phone != null) {
            tv_user_phone.setText(phone);
        }
        if (fname != null && lname != null) {
            tv_user_name.setText(fname + " " + lname);
        }

        // The home card and switch appear only for online users; when offline the card is hidden
        // and the switch is not synced.
        if (userModel.isOnline()) {
            mainActivity.updateViewVisibitity(cv_home_layout, View.VISIBLE);
            setUpToggleButton();
        } else {
            mainActivity.updateViewVisibitity(cv_home_layout, View.GONE);
        }

        // The photo loads only when both the image object and its URL are non-null; otherwise
        // iv_user_image and pb_image are left unchanged.
        if (userModel.getDriver_image() != null) {
            String imgUrl = userModel.getDriver_image().getImage();
            if (imgUrl != null) {
                Glide.with(mainActivity).
                        load(imgUrl).
                        placeholder(R.drawable.profile).
                        dontAnimate().
                        listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                mainActivity.updateViewVisibitity(pb_image, View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                mainActivity.updateViewVisibitity(pb_image, View.GONE);
                                return false;
                            }
                        })
                        .into(iv_user_image);
            }
        }
    }

    private void adjustNavigationViewWidth() {
        // The panel width comes from the shared DeviceScreenModel instance, and the height is
        // forced to fill the drawer.
        DeviceScreenModel screenModel = DeviceScreenModel.getInstance();
        int navigationWidth = screenModel.getNavigationViewWidth();
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigation_view_left.getLayoutParams();
        params.width = navigationWidth;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The params are set again so the drawer lays the panel out with the new width.
        navigation_view_left.setLayoutParams(params);
    }

    /**
     * Acts as a toggle: an open drawer is closed, and a closed one opens the left panel.
     */
    public void handleDrawer() {
        if (closeDrawer()) {
            return;
        }
        drawer_layout.openDrawer(navigation_view_left);
    }

    /**
     * Returns true only when it actually closed an open left panel; closeDrawers closes every
     * drawer in the layout.
     */
    public boolean closeDrawer() {
        boolean isDrawerOpen = drawer_layout.isDrawerOpen(navigation_view_left);
        if (isDrawerOpen) {
            drawer_layout.closeDrawers();
            return true;
        }
        return false;
    }

    /**
     * true unlocks the drawer so it can be swiped; false locks it closed so it can't be swiped
     * open.
     */
    public void drawerLock(boolean enable) {
        drawer_layout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onClick(View v) {
        // Home rebuilds the main screen through the activity rather than opening a fragment; ids
        // not listed do nothing but still close the drawer.
        switch (v.getId()) {
            case R.id.ll_home:
                mainActivity.setupScreen();
                break;
            case R.id.ll_my_trips:
                addMyTripsFragment();
                break;
            case R.id.ll_earnings:
                addEarningsFragment();
                break;
            case R.id.ll_profile:
                addProfileFragment();
                break;
            case R.id.ll_wallet:
                addWalletFragment();
                break;
            case R.id.ll_invites:
                addInvitesFragment();
                break;
            case R.id.ll_offers:
                addOffersFragment();
                break;
            case R.id.ll_support:
                addSupportFragment();
                break;
            case R.id.ll_logout:
                doLogout();
                break;
            case R.id.ll_notification:
                addNotificationFragment();
                break;

        }
        closeDrawer();
    }

    private void addNotificationFragment() {
        NotificationFragment fragment = new NotificationFragment();
        // Every menu screen uses the same changeFragment arguments, differing only in the
        // fragment, with right_in and left_out animations.
        mainActivity.changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    /**
     * Unselects the previous label and selects the new one. The argument must be non-null because
     * setSelected is called on it directly. Passing the current label again leaves it selected.
     */
    public void setSelectedTextView(TextView selected_text_view) {

        if (sel_text_view != null) {
            sel_text_view.setSelected(false);

        }
        sel_text_view = selected_text_view;
        sel_text_view.setSelected(true);
    }


    /**
     * Logout only opens the activity's confirmation dialog, passing the message plus the cancel
     * and confirm labels; nothing is cleared here.
     */
    private void doLogout() {
        mainActivity.showLogoutDialog(mainActivity.getString(R.string.logout_msg),
                mainActivity.getString(R.string.text_cancel),
                mainActivity.getString(R.string.text_side_menu_logout));
    }

    private void addOffersFragment() {
        OffersFragment offersFragment = new OffersFragment();
        mainActivity.changeFragment(offersFragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    private void addInvitesFragment() {
        InvitesFragment invitesFragment = new InvitesFragment();
        mainActivity.changeFragment(invitesFragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }


    public void addWalletFragment() {
        WalletFragment walletFragment = new WalletFragment();
        mainActivity.changeFragment(walletFragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    public void addProfileFragment() {
        ProfileFragment profileFragment = new ProfileFragment();
        mainActivity.changeFragment(profileFragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    private void addSupportFragment() {
        SupportFragment supportFragment = new SupportFragment();
        mainActivity.changeFragment(supportFragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    public void addEarningsFragment() {


        EarningsFragment earningsFragment = new EarningsFragment();
        mainActivity.changeFragment(earningsFragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    private void addMyTripsFragment() {
        MyTripsFragment myTripsFragment = new MyTripsFragment();
        mainActivity.changeFragment(myTripsFragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
    }

    private void shareApp() {

        String shareTitle = mainActivity.getString(R.string.app_name);
        String shareBody = "Hey! Download the " + shareTitle + " App, and sell and purchase item, https://play.google.com/store/apps/details?id=" + mainActivity.getPackageName();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        try {
            mainActivity.startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (ActivityNotFoundException ex) {
            mainActivity.showErrorMsg(mainActivity.getString(R.string.no_App_found_please_install_app_from_playstore_msg));
        }
    }
}
