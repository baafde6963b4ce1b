package com.driver.ui.main.sidemenu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.support.SupportFragment;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private View open(int menuItem) {
        main = fx.startMain();
        fx.tap(main.findViewById(menuItem));
        return main.getLatestFragment().getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String title() {
        return text(main.findViewById(R.id.toolbar), R.id.tv_toolbar_title);
    }

    /** The notification rows shown, without the load-more row (type 404). */
    private static int rows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) != 404) rows++;
        return rows;
    }

    private String titleAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        fx.settle(50);
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.tv_title);
    }

    @Test
    public void notificationsPageByTheLastIdShown() {
        fx.readyDriver();
        fx.uploadDocuments();
        fx.uploadDocuments(); // eleven notifications now, a page holds ten
        JsonArray newest = fx.data(fx.get("get_notification/0")).getAsJsonArray();

        RecyclerView list = open(R.id.ll_notification).findViewById(R.id.recycler_view);
        fx.waitFor("the first page", () -> rows(list) == 10);
        assertEquals(newest.get(0).getAsJsonObject().get("title").getAsString(), titleAt(list, 0));
        titleAt(list, 9);
        fx.waitFor("the page before the last id", () -> rows(list) == 11);
        assertEquals("Welcome", titleAt(list, 10));
    }

    @Test
    public void supportOpensUnderItsTitle() {
        fx.readyDriver();
        open(R.id.ll_support);
        assertTrue(main.getLatestFragment() instanceof SupportFragment);
        assertEquals("Support", title());
    }

    @Test
    public void invitesShareTheReferralCode() {
        String code = fx.readyDriver().getReferral_code();
        View invites = open(R.id.ll_invites);
        assertEquals(code, text(invites, R.id.tv_referral_code));
        fx.tap(invites.findViewById(R.id.tv_invite));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void offersOpenUnderTheirTitle() {
        fx.readyDriver();
        open(R.id.ll_offers);
        assertTrue(main.getLatestFragment() instanceof OffersFragment);
        assertEquals("Offers", title());
    }
}
