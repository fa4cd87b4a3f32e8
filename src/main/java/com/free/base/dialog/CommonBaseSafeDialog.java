/*
 * Dialog base that keeps its owning Activity to check at show time. It also holds a two-button
 * listener that subclasses call from their own click handling.
 */
package com.free.base.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog over an Activity that is only shown while that Activity is not finishing, so a late
 * show never throws for a window that is gone.
 */
public class CommonBaseSafeDialog extends Dialog {

    public interface DialogButtonListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private final Activity activity;
    protected DialogButtonListener dialogButtonListener;

    public CommonBaseSafeDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    public void setDialogButtonListener(DialogButtonListener dialogButtonListener) {
        this.dialogButtonListener = dialogButtonListener;
    }

    @Override
    public void show() {
        // When the Activity is finishing, the call is dropped without a trace, so the caller holds
        // a dialog that isShowing reports as not shown.
        if (!activity.isFinishing()) {
            super.show();
        }
    }
}
