/*
 * Wraps the Zendesk SDK. initZendesk sets it up from string resources with an anonymous identity.
 * checkRequestUpdates asks for support-request updates for this device and posts an EmptyMarker on
 * the EventBus when any exist. openRequestList opens the SDK's request list screen. The first two
 * work through ZendeskConfig.INSTANCE.
 */
package free.pro.proxys.vpn.support;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.RequestUpdates;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.marker.EmptyMarker;

import org.greenrobot.eventbus.EventBus;

public class SupportHelper {

    public static void checkRequestUpdates() {
        try {
            // Callback errors are ignored, and exceptions thrown while starting the call are
            // caught and printed.
            ZendeskConfig.INSTANCE.provider().requestProvider().getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
                @Override
                public void onSuccess(RequestUpdates requestUpdates) {
                    handleUpdates(requestUpdates);
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                }

                private void handleUpdates(RequestUpdates requestUpdates) {
                    try {
                        // Posts a single EmptyMarker however many requests changed. Per-request
                        // update counts are only logged.
                        if (requestUpdates != null && requestUpdates.hasUpdates()) {
                            for (String ticketId : requestUpdates.getRequestsWithUpdates().keySet()) {
                                Logger.d("Request %s has %d updates", ticketId, requestUpdates.getRequestsWithUpdates().get(ticketId));
                            }
                            EventBus.getDefault().post(new EmptyMarker());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initZendesk(Context context) {
        ZendeskConfig.INSTANCE.init(context.getApplicationContext(), context.getString(R.string.com_zendesk_sdk_url),
                context.getString(R.string.com_zendesk_sdk_identifier), context.getString(R.string.com_zendesk_sdk_clientIdentifier));
        // The name joins a fixed prefix, the country code at init time and a fixed version string
        // with hyphens. A later country change is not reflected until initZendesk runs again.
        ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder().withNameIdentifier("UnblockMaster" + "-" + ServerConfig.getInstance().getCountryCode() +
                "-" + "1.6.5").build());
    }

    public static void openRequestList(Context context) {
        RequestActivity.startActivity(context, null);
    }
}
