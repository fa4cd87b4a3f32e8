// Stand-in for the Zendesk SDK 1.x callback: one of the two methods is called on the main thread.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
