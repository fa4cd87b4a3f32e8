// Stand-in for Fabric: with() accepts the kits and starts nothing; no crash report is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    /**
     * Fabric initializes each kit passed here; this stub ignores both the context and the kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
