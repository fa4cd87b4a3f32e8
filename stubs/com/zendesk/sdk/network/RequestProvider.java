// Stand-in for the Zendesk SDK 1.x request provider: asks GET <url>/requests/updates.json (url as given to
// ZendeskConfig.init, here the local backend) on a background thread; the answer {"<request id>": count, ...}
// reaches the callback on the main thread, any failure (or a call before init) onError.
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zendesk.sdk.model.request.RequestUpdates;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestProvider {

    private static final OkHttpClient client = new OkHttpClient();

    public void getUpdatesForDevice(final ZendeskCallback<RequestUpdates> callback) {
        new Thread() {
            @Override
            public void run() {
                Map<String, Integer> updates = null;
                try {
                    updates = readUpdates();
                } catch (Exception e) {
                    // a failed read leaves the updates null
                }
                final Map<String, Integer> result = updates;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(new RequestUpdates(result));
                        } else {
                            callback.onError(new ErrorResponse() {
                            });
                        }
                    }
                });
            }
        }.start();
    }

    private static Map<String, Integer> readUpdates() throws IOException {
        if (!ZendeskConfig.INSTANCE.isInitialized()) {
            throw new IOException("Zendesk is not initialised");
        }
        String url = ZendeskConfig.INSTANCE.getZendeskUrl() + "/requests/updates.json";
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            Map<String, Integer> updates = JSON.parseObject(response.body().string(), new TypeReference<Map<String, Integer>>() {
            });
            if (updates == null) {
                throw new IOException("empty answer from " + url);
            }
            return updates;
        } finally {
            response.close();
        }
    }
}
