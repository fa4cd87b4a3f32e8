// Stand-in for the AdMob SDK's AdActivity, shared with the Audience Network stand-in: a plain full-screen
// placeholder ("Ad" and a "Close" button) that tells the interstitial which opened it when it finishes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdActivity extends Activity {
    private static Runnable pending;
    private Runnable onClose;

    /** Opens the placeholder screen; onClose runs when it finishes. */
    public static void start(Context context, Class<? extends AdActivity> screen, Runnable onClose) {
        pending = onClose;
        Intent intent = new Intent(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onClose = pending;
        pending = null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(this);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        root.addView(label);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close);
        setContentView(root);
    }

    @Override
    public void finish() {
        if (onClose != null) {
            onClose.run();
            onClose = null;
        }
        super.finish();
    }
}
