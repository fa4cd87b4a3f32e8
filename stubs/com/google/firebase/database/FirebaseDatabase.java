// Replacement for the Firebase Realtime Database entry point: references read the local backend over HTTP.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * Never fails before FirebaseApp is set up, unlike the SDK, which throws.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
