// Stand-in for the Firebase app holder: keeps the application context that FirebaseInitProvider hands over,
// and reads <firebase_database_url>/<path>.json (a string resource) from the local backend.
package com.google.firebase;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FirebaseApp {

    private static Context context;
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Only keeps the context; the SDK's initializeApp also reads the app's options and sets up its
     * components.
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    /** Blocking GET of <firebase_database_url>/<path>.json; the body on HTTP 200, else an exception. */
    public static String read(String path) throws IOException {
        // A blocking REST read that the SDK lacks; its database client keeps its own live
        // connection instead.
        if (context == null) {
            throw new IOException("Firebase is not initialised");
        }
        int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
        String url = context.getString(id) + "/" + path + ".json";
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
