/*
 * Opens the notifications, invites, support and offers screens from the side menu and checks what
 * each shows. The notification list is paged: a first page of ten, then older rows loaded once the
 * last row is reached. Invites pass the referral code to the system share sheet. Every open call
 * starts a new MainActivity, taps the menu item and returns the top fragment's view, so each test
 * opens its first screen that way.
 */
package com.driver.ui.main.sidemenu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.support.SupportFragment;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.driver.AppFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The side menu's notifications (paged by the last id shown), support, invites (the referral
 * code shared through the system share sheet) and offers screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuScreensTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private MainActivity main;

    /**
     * Starts a new activity each time and stores it in main; title and later taps use that
     * activity.
     */
    private View open(int menuItem) {
        main = fx.startMain();
        fx.tap(main.findViewById(menuItem));
        return main.getLatestFragment().getView();
    }

    private String title() {
        return text(main.findViewById(R.id.toolbar), R.id.tv_toolbar_title);
    }

    @Test
    public void notificationsPageByTheLastIdShown() {
        fx.readyDriver();
        fx.uploadDocuments();
        fx.uploadDocuments(); // eleven notifications now, a page holds ten
        // Page 0 is read straight from the server so that its first title can be compared with the
        // list's first row.
        JsonArray newest = fx.data(fx.get("get_notification/0")).getAsJsonArray();

        View screen = open(R.id.ll_notification);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The first page fills ten rows, and the eleventh notification is held back.
        fx.waitFor("the first page", () -> AppFixture.rows(screen) == 10);
        assertEquals(newest.get(0).getAsJsonObject().get("title").getAsString(), fx.textAt(list, 0, R.id.tv_title));
        // The text is discarded; reaching the tenth row is what makes the list ask for the next
        // page.
        fx.textAt(list, 9, R.id.tv_title);
        fx.waitFor("the page before the last id", () -> AppFixture.rows(screen) == 11);
        // The oldest notification, "Welcome", arrives alone on the second page.
        assertEquals("Welcome", fx.textAt(list, 10, R.id.tv_title));
    }

    @Test
    public void invitesShareTheReferralCode() {
        String code = fx.readyDriver().getReferral_code();
        View invites = open(R.id.ll_invites);
        assertEquals(code, text(invites, R.id.tv_referral_code));
        fx.tap(invites.findViewById(R.id.tv_invite));
        // The share sheet is started as an ACTION_CHOOSER that wraps an ACTION_SEND intent
        // carrying the referral code in its text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void supportAndOffersOpenUnderTheirTitles() {
        fx.readyDriver();
        open(R.id.ll_support);
        assertTrue(main.getLatestFragment() instanceof SupportFragment);
        assertEquals("Support", title());
        // The second screen is opened from the same activity, with no new start, and the toolbar
        // title follows the top fragment.
        fx.tap(main.findViewById(R.id.ll_offers));
        assertTrue(main.getLatestFragment() instanceof OffersFragment);
        assertEquals("Offers", title());
    }
}
