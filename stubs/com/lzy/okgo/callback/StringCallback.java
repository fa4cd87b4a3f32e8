// Replacement for OkGo 2.x's StringCallback: receives a GET's body as a String, or the error,
// on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * No onBefore or onAfter hooks, unlike OkGo's AbsCallback.
 */
public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    /** Called for an IO failure or a non-2xx response; response is null when none arrived. */
    public void onError(Call call, Response response, Exception e) {
    }
}
