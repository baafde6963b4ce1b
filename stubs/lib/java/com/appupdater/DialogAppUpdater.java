// Replacement of the maker's library: the update prompt; "Update" opens the app's store page.
package com.appupdater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class DialogAppUpdater extends AlertDialog {

    public DialogAppUpdater(final Context context, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "Update", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    context.startActivity(intent);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "Later", (OnClickListener) null);
    }
}
