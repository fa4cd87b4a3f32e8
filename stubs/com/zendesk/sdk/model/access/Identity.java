// Stand-in for the Zendesk SDK 1.x identity: who asks for support.
package com.zendesk.sdk.model.access;

public interface Identity {
}
