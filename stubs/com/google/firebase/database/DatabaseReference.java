// Replacement for a Firebase Realtime Database reference: a single-value read is a GET of
// <firebase_database_url>/<path>.json on a background thread, delivered on the main thread to listeners
// that have not been removed meanwhile.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {

    private final String path;
    private final Set<ValueEventListener> listeners = Collections.synchronizedSet(new HashSet<ValueEventListener>());

    DatabaseReference(String path) {
        this.path = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        listeners.add(listener);
        // Every call makes a new HTTP read on its own thread; unlike the SDK, nothing is cached or
        // kept in sync.
        new Thread() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = FirebaseApp.read(path);
                } catch (Exception e) {
                    // a failed read leaves the body null
                }
                final String result = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!listeners.remove(listener)) {
                            return;
                        }
                        if (result != null) {
                            listener.onDataChange(new DataSnapshot(result));
                        } else {
                            listener.onCancelled(new DatabaseError());
                        }
                    }
                });
            }
        }.start();
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
