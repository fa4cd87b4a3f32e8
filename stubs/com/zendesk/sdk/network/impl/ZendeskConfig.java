// Stand-in for the Zendesk SDK 1.x configuration: remembers the support URL, ids and identity it is given;
// no Zendesk service is contacted (the URL points at the local backend).
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    private String url;
    private String applicationId;
    private Identity identity;

    /**
     * The context and OAuth client id are dropped here; the SDK uses both.
     */
    public void init(Context context, String url, String applicationId, String oauthClientId) {
        this.url = url;
        this.applicationId = applicationId;
    }

    public boolean isInitialized() {
        return url != null;
    }

    public String getZendeskUrl() {
        return url;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }

    public ProviderStore provider() {
        return new ProviderStore();
    }
}
