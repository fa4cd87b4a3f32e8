// Stand-in for the Zendesk SDK 1.x request updates: request id -> number of unread updates.
package com.zendesk.sdk.model.request;

import java.util.Map;

public class RequestUpdates {

    private final Map<String, Integer> requestsWithUpdates;

    public RequestUpdates(Map<String, Integer> requestsWithUpdates) {
        this.requestsWithUpdates = requestsWithUpdates;
    }

    public boolean hasUpdates() {
        return !requestsWithUpdates.isEmpty();
    }

    public Map<String, Integer> getRequestsWithUpdates() {
        return requestsWithUpdates;
    }
}
