// Replacement for Firebase Remote Config settings: the only setting, developer mode, changes nothing here.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            // The flag is not kept, so these settings cannot report developer mode as the SDK's
            // do.
            return new FirebaseRemoteConfigSettings();
        }
    }
}
