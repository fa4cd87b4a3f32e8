/*
 * Builds a confirm dialog from string resource ids and inflates its layout on first show. A single
 * onClick handles both buttons and tells positive from negative by view id. SingleRoundDialog
 * reuses it without a title.
 */
package com.free.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.base.R;

/**
 * A confirm dialog with a title, a message and positive and negative buttons. Each button
 * dismisses the dialog and then tells the listener.
 */
public class RoundDialog extends CommonBaseSafeDialog implements View.OnClickListener {

    /**
     * These hold string resource ids, not text. A title of 0 is the no-title marker checked in
     * onCreate.
     */
    private final int title;
    private final int message;

    /**
     * Protected so subclasses can pass their own title and cancel flag. The cancelable flag
     * decides whether the back key can dismiss the dialog.
     */
    protected RoundDialog(Activity activity, int title, int message, boolean cancelable) {
        super(activity, R.style.dialog_untran);
        this.title = title;
        this.message = message;
        setCancelable(cancelable);
    }

    /**
     * Shows the dialog and returns it. A title of 0 leaves the title out.
     */
    public static RoundDialog showDialog(Activity activity, int title, int message, boolean cancelable) {
        RoundDialog dialog = new RoundDialog(activity, title, message, cancelable);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_round_dialog);
        TextView titleView = findViewById(R.id.dialog_title);
        if (title == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        findViewById(R.id.dialog_positive_btn).setOnClickListener(this);
        findViewById(R.id.dialog_negative_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the dialog is already gone even when no listener is set. Any view
        // other than the positive button counts as a negative click.
        dismiss();
        if (dialogButtonListener == null) {
            return;
        }
        if (v.getId() == R.id.dialog_positive_btn) {
            dialogButtonListener.onPositiveClick();
        } else {
            dialogButtonListener.onNegativeClick();
        }
    }
}
