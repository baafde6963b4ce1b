/*
 * Checks the wallet screen against the server's wallet record and runs a recharge through its web
 * payment page. balance formats the server's amount the way the screen writes it. The test opens
 * the wallet, expects an empty amount to be refused, then enters 100. payTheWayAWebViewWould plays
 * the web view's part: it fetches the page, posts its form, fires onPageFinished and hands the
 * page text to the app's JavaScript handler. The unpaid answer must leave the screen and the
 * server balance as they were.
 */
package com.driver.ui.main.sidemenu.wallet;

import android.webkit.WebView;
import android.widget.EditText;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.dialog.paytmpayment.PaytmPaymentDialog;
import com.utilities.ServerUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet from the side menu shows the server's balance; a recharge goes through the payment
 * page in a web view, whose unpaid answer comes back to the wallet as request 39 and leaves the
 * balance as it was; an empty amount opens no payment.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private MainActivity main;

    /** The wallet the server holds, as the screen writes it. */
    private String balance() {
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale; for
        // example -12.5 becomes "₹ -12.50".
        return "₹ " + String.format(Locale.ROOT, "%.2f", fx.data(fx.get("get_driver_wallet_detail")).getAsJsonObject().get("wallet_amount").getAsDouble());
    }

    private String shown(int id) {
        return AppFixture.text(main.getLatestFragment().getView(), id);
    }

    @Test
    public void walletShowsTheServersBalanceAndARechargeAnsweredUnpaidLeavesIt() throws Exception {
        fx.readyDriver();
        main = fx.startMain();
        fx.ride("I", "end_trip"); // the commission is taken from the wallet the app holds as 0
        String balance = balance();
        fx.tap(main.findViewById(R.id.ll_wallet));
        fx.waitFor("the balance", () -> shown(R.id.tv_wallet_amount).equals(balance));
        // The commission taken on end_trip leaves the balance negative, so it starts with "₹ -".
        assertTrue(balance.startsWith("₹ -"));
        assertEquals(balance, "₹ " + fx.app.getUserModel().getWallet().getWallet_amountText());

        EditText amount = main.getLatestFragment().getView().findViewById(R.id.et_amount);
        fx.tap(main.findViewById(R.id.tv_add_money));
        assertEquals(main.getString(R.string.enter_valid_amount_msg), AppFixture.dialogMessage());
        // An empty amount opens the error dialog and adds no payment dialog, which is looked up by
        // its class's simple name as the fragment tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(PaytmPaymentDialog.class.getSimpleName()));

        amount.setText("100");
        fx.tap(main.findViewById(R.id.tv_add_money));
        PaytmPaymentDialog payment = (PaytmPaymentDialog) main.getSupportFragmentManager().findFragmentByTag(PaytmPaymentDialog.class.getSimpleName());
        WebView web = payment.getDialog().findViewById(R.id.web_view);
        payTheWayAWebViewWould(web);
        // The dialog is awaited until it is no longer added, then the result dialog is read.
        fx.waitFor("the payment closed", () -> !payment.isAdded());

        assertTrue(AppFixture.dialogMessage().contains("not recharged"));
        assertEquals(balance, shown(R.id.tv_wallet_amount));
        assertEquals(balance, balance());
    }

    /** The web view's part: loads the page, submits its form, reports the finished callback page and runs the app's script on its text. */
    private static void payTheWayAWebViewWould(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // The shadow only records the loaded URL and fetches nothing, so the test requests the
        // page itself.
        String url = shadow.getLastLoadedUrl();
        assertTrue(url.startsWith("https://"));
        String page = http(ServerUrl.map(url), null);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find());
        StringBuilder form = new StringBuilder();
        // Each name and value pair of an input is appended in page order as name=value, joined by
        // &, with values sent as found and not URL-encoded.
        Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (input.find()) form.append(form.length() == 0 ? "" : "&").append(input.group(1)).append('=').append(input.group(2));
        // The form action is resolved against the page URL, so a relative action still gives a
        // full callback address.
        String callback = new URL(new URL(url), action.group(1)).toString();
        // Tags are stripped with a regex so only the page's text reaches the handler.
        String text = http(ServerUrl.map(callback), form.toString()).replaceAll("<[^>]*>", "");
        // Calling onPageFinished with the callback URL makes the app's client load its script,
        // seen next as a javascript: URL.
        shadow.getWebViewClient().onPageFinished(web, callback);
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));
        Object handler = shadow.getJavascriptInterface("RESPONSE_HANDLER");
        // handleResponse is found and invoked by reflection on the registered object;
        // setAccessible lets the call pass even when its class is not public.
        Method handle = handler.getClass().getMethod("handleResponse", String.class);
        handle.setAccessible(true);
        handle.invoke(handler, text);
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With a form, setDoOutput makes the request a POST with a urlencoded body; with null, a
        // plain GET is made.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // The whole body is read and decoded as UTF-8; readAllBytes needs Java 9 or later.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
