/*
 * Runs a wallet recharge inside a full-screen WebView dialog and hands the payment result back to
 * the fragment that opened it. initializeComponent configures the WebView, registers a JavaScript
 * bridge and loads the recharge page with the amount and the driver id. When the callback page
 * finishes loading, injected script passes that page's body text to the bridge. The bridge
 * forwards it only if callbackPageShown is still true, then wraps it in a WebRequest and delivers
 * it to the target fragment on the UI thread.
 */
package com.driver.ui.main.dialog.paytmpayment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserModel;
import com.medy.retrofitwrapper.WebRequest;

public class PaytmPaymentDialog extends AppBaseDialogFragment {

    private static final String TAG = PaytmPaymentDialog.class.getSimpleName();

    private WebView web_view;
    /**
     * Sent as the amount query parameter, so setWalletRechargeAmount must run before
     * initializeComponent loads the page or the request goes out with "0".
     */
    private String walletRechargeAmount = "0";
    /** True only while the callback page is the one shown, the one page whose text is the result. */
    private volatile boolean callbackPageShown;


    public void setWalletRechargeAmount(String walletRechargeAmount) {
        this.walletRechargeAmount = walletRechargeAmount;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_paytm_payment;
    }

    @Override
    public void initializeComponent() {
        web_view = getView().findViewById(R.id.web_view);
        // Settings and the bridge are installed before startPayment so the first page load already
        // has JavaScript and the handler in place.
        setupWebViewsettings();
        startPayment();
    }

    private void setupWebViewsettings() {
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setSupportMultipleWindows(true);
        web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_view.getSettings().setDomStorageEnabled(true);
        // Page scripts reach this object as window.RESPONSE_HANDLER, which is the name the
        // injected script in onPageFinished calls.
        web_view.addJavascriptInterface(new ResponseHandleInterface(), ResponseHandleInterface.NAME);
        web_view.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only a failed host lookup closes the dialog with a toast; any other load error
                // leaves it open on whatever the WebView is showing.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    showCustomToast("Internet not available");
                    dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clearing the flag at every page start means a bridge call made during a later
                // navigation is ignored until that page finishes and is matched again.
                callbackPageShown = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // the callback page carries the payment result as its body text
                callbackPageShown = url.equals("https://api.taxi-backend.example/taxiii/apis/driver/v1/wallet_callback");
                // The match is exact, so a query string or a trailing slash on the callback
                // address leaves the flag false and no result is read.
                if (callbackPageShown) {
                    // The bridge method runs off the UI thread, which is why the flag it reads is
                    // volatile.
                    view.loadUrl("javascript:window." + ResponseHandleInterface.NAME + ".handleResponse(document.getElementsByTagName('body')[0].innerText);");
                }
            }
        });
    }

    private void startPayment() {
        try {
            // If getUserModel throws, or no valid user exists, nothing is loaded and the dialog
            // stays blank.
            UserModel userModel = getMyApplication().getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }
            // Values are inserted with %s exactly as given; for example, amount "250" and driver
            // id "17" give amount=250&userid=17.
            String url = String.format("https://api.taxi-backend.example/taxiii/apis/driver/v1/wallet_recharge?amount=%s&userid=%s",
                    walletRechargeAmount, userModel.getDriver_id());
            web_view.loadUrl(url);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.BadeDialogStyle;
        lp.gravity = Gravity.CENTER;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // The back button closes the dialog, but touches outside it do not.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    class ResponseHandleInterface {
        public static final String NAME = "RESPONSE_HANDLER";

        @JavascriptInterface
        public void handleResponse(String message) {
            // Another page's script gets no answer through here.
            if (!callbackPageShown) {
                return;
            }
            // When isValidString rejects the text, the dialog just closes and no result reaches
            // the target fragment.
            if (isValidString(message)) {
                handleWalletRechargeResponse(message);
            } else {
                PaytmPaymentDialog.this.dismiss();
            }
        }
    }

    /**
     * Wraps the raw callback text in a WebRequest with id 39, marked completed with HTTP code 200,
     * so the target fragment can parse it through its usual onWebRequestResponse path. The dialog
     * is attached as an extra under its simple class name.
     */
    public void handleWalletRechargeResponse(String message) {
        String url = "https://api.taxi-backend.example/taxiii/apis/driver/v1/wallet_recharge?amount=%s&userid=%s";
        WebRequest webRequest = new WebRequest(39, url);
        webRequest.isDebug = true;
        webRequest.onRequestCompleted(null, 200, message);
        webRequest.printRequestFullLog();
        webRequest.addExtra(PaytmPaymentDialog.class.getSimpleName(), this);
        // The result is delivered only when the target fragment is an AppBaseFragment with a valid
        // activity; otherwise it is dropped and the dialog stays open.
        if (getTargetFragment() != null && getTargetFragment() instanceof AppBaseFragment) {
            final AppBaseFragment appBaseFragment = (AppBaseFragment) getTargetFragment();
            if (appBaseFragment.isValidActivity()) {
                // The handoff is posted to the UI thread because this is reached from the
                // WebView's bridge thread.
                appBaseFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appBaseFragment.onWebRequestResponse(webRequest);
                    }
                });
            }
        }
    }
}
