// Replacement of the maker's library: a dialog showing an error message, its layout and view ids
// given by the subclass; the dismiss view closes it. setMsg may be called before each show().
package com.medy.retrofitwrapper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public abstract class WebRequestErrorDialog extends Dialog {

    private String msg;
    private TextView messageView;

    public WebRequestErrorDialog(Context context, String msg) {
        super(context);
        this.msg = msg;
    }

    public abstract int getMessageTextViewId();

    public abstract int getDismissBtnTextViewId();

    public abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResourceId());
        messageView = findViewById(getMessageTextViewId());
        findViewById(getDismissBtnTextViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setMsg(msg);
    }

    public void setMsg(String msg) {
        this.msg = msg;
        if (messageView != null) messageView.setText(msg);
    }
}
