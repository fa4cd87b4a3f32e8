// Stand-in for the Zendesk SDK 1.x request list screen: a plain screen that shows what the SDK was set up
// with; no requests are listed or sent.
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public class RequestActivity extends Activity {

    /**
     * The feedback configuration is ignored here; the SDK passes it on to the screen.
     */
    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        Intent intent = new Intent(context, RequestActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZendeskConfig config = ZendeskConfig.INSTANCE;
        String text;
        if (config.isInitialized()) {
            Identity identity = config.getIdentity();
            String name = identity instanceof AnonymousIdentity ? ((AnonymousIdentity) identity).getNameIdentifier() : null;
            text = "Support requests\nurl: " + config.getZendeskUrl() + "\napp id: " + config.getApplicationId()
                    + "\nname identifier: " + name;
        } else {
            text = "The Zendesk SDK is not initialised.";
        }
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        setContentView(view);
    }
}
