// Stand-in for the strongSwan fork's CertificateUtils: the real member imports the app's bundled CA
// into the local store. No certificate exists in this tree, so nothing is imported.
package org.strongswan.android.security;

import android.content.Context;

public class CertificateUtils {
    /**
     * The context argument is never read.
     */
    public static void importMyCertificate(Context context) {
        // Nothing to import: no CA certificate ships with the app.
    }
}
