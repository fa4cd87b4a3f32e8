// Replacement for a Firebase Realtime Database error: a read failed.
package com.google.firebase.database;

/**
 * Holds no code or message, unlike the SDK's error.
 */
public class DatabaseError {
}
