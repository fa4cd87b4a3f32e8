/*
 * Message-only variant: it passes title 0 so RoundDialog hides the title, and cancelable true so
 * the back key closes it.
 */
package com.free.base.dialog;

import android.app.Activity;

/**
 * A RoundDialog with a message only, cancelable.
 */
public class SingleRoundDialog extends RoundDialog {

    private SingleRoundDialog(Activity activity, int message) {
        super(activity, 0, message, true);
    }

    public static SingleRoundDialog showDialog(Activity activity, int message) {
        SingleRoundDialog dialog = new SingleRoundDialog(activity, message);
        dialog.show();
        return dialog;
    }
}
