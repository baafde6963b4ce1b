/*
 * Shows one image, read from a path given before the views are built, in a dialog whose window
 * fills the screen. initializeComponent reads imagePath once to start a Glide load into
 * iv_profile, with a progress bar shown until the load ends either way. setupDialog sizes and
 * styles the window, and the close icon, the back key or an outside tap dismisses it.
 */
package com.driver.ui.main.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;

/**
 * Shows the driver's photo over the whole screen, with a close button.
 */
public class FullScreenProfileDialog extends AppBaseDialogFragment {

    private ImageView iv_profile, iv_close;
    private ProgressBar pb_image;
    private String imagePath;

    /**
     * Only takes effect if called before initializeComponent runs, because the path is read once
     * there; a later call changes nothing on screen.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_full_screen_profile;
    }

    @Override
    public void initializeComponent() {
        iv_profile = (ImageView) getView().findViewById(R.id.iv_profile);
        iv_close = (ImageView) getView().findViewById(R.id.iv_close);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        iv_close.setOnClickListener(this);

        // The progress bar is hidden in both listener callbacks, so it goes away on success and on
        // failure (the path may be one that already failed to load on the profile screen).
        updateViewVisibitity(pb_image, View.VISIBLE);
        // The placeholder drawable shows while the request runs, dontAnimate drops Glide's
        // fade-in, and DiskCacheStrategy.ALL keeps both the source and the resized image on disk,
        // so opening the same path again can skip the network.
        Glide.with(this).load(imagePath).placeholder(R.drawable.profile).dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        // Returning false leaves the failure to Glide's normal handling of the
                        // target instead of marking it as handled here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        // Returning false lets Glide put the drawable into iv_profile itself;
                        // returning true would tell Glide the listener had set it, and the image
                        // would not appear.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_profile);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Window features are only accepted before content is added, so this must stay ahead of
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent background removes the default dialog frame, so only the inflated layout
        // draws.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Inflating with a null parent drops the layout root's own size attributes; the window
        // size comes from the params set below.
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.BadeDialogStyle;
        lp.gravity = Gravity.CENTER;
        // MATCH_PARENT for both height and width makes the window cover the screen, unlike the
        // dialogs that wrap their height.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Back and a touch outside the window both dismiss, the same as the close icon.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }
}
