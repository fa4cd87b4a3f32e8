// Stand-in for strongSwan's LocalCertificateKeyStoreProvider: a JCA provider the app registers at
// start. No certificate store is built here, so it offers no services.
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        // strongSwan's provider also puts a KeyStore.LocalCertificateStore entry; with no put()
        // here, asking for that KeyStore type through this provider fails.
        super("LocalCertificateKeyStoreProvider", 1.0, "Stand-in for strongSwan's local certificate store");
    }
}
