// Stand-in for the Zendesk SDK 1.x provider store: hands out the request provider.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.RequestProvider;

public class ProviderStore {

    public RequestProvider requestProvider() {
        return new RequestProvider();
    }
}
