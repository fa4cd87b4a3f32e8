// Replacement for OkGo 2.x's GetRequest: an asynchronous OkHttp GET with a tag and per-request
// timeouts, whose result goes to a StringCallback on the main thread. A cancelled call reports
// nothing.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each execute call copies OkGo's shared client and overrides its timeouts only when they are
 * positive, so zero or negative values keep the shared ones. A URL that OkHttp rejects goes to
 * onError with a null call and response. A status that is not successful closes the body and
 * reports an IOException of "HTTP " plus the code.
 */
public class GetRequest {
    private final String url;
    private Object tag;
    private long connTimeOut;
    private long readTimeOut;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    public GetRequest readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        OkHttpClient.Builder builder = OkGo.getInstance().getOkHttpClient().newBuilder();
        if (connTimeOut > 0) {
            builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        }
        if (readTimeOut > 0) {
            builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        final Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (final IllegalArgumentException e) {
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null, e);
                }
            });
            return;
        }
        builder.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        deliver(call, response, response.body().string(), null);
                    } else {
                        response.close();
                        deliver(call, response, null, new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    deliver(call, response, null, e);
                }
            }

            private void deliver(final Call call, final Response response, final String body,
                    final Exception e) {
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) {
                            return;
                        }
                        if (e == null) {
                            callback.onSuccess(body, call, response);
                        } else {
                            callback.onError(call, response, e);
                        }
                    }
                });
            }
        });
    }
}
