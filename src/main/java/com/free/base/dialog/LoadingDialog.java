/*
 * Progress dialog whose message text is bound only when its layout is inflated.
 */
package com.free.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.free.base.R;

/**
 * A modal progress dialog with a message.
 */
public class LoadingDialog extends Dialog {

    private String message;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Call this before the first show. onCreate copies the message into the view once, so a later
     * call does not change the visible text.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_loading_dialog);
        ((TextView) findViewById(R.id.loading_message)).setText(message);
    }
}
