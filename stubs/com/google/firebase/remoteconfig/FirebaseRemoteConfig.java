// Replacement for Firebase Remote Config: fetch() reads the JSON object <firebase_database_url>/remote_config.json
// from the local backend on a background thread; activateFetched() makes those values the ones getString returns.
package com.google.firebase.remoteconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private volatile Map<String, String> fetched;
    private volatile Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * The settings are dropped here; the SDK applies them.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Each fetch reads the backend anew; the SDK serves a cached fetch until it expires,
        // twelve hours by default.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject json = JSON.parseObject(FirebaseApp.read("remote_config"));
                    Map<String, String> values = new HashMap<>();
                    for (String key : json.keySet()) {
                        values.put(key, json.getString(key));
                    }
                    fetched = values;
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }.start();
        return source.getTask();
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
