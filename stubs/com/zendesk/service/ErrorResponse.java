// Stand-in for the Zendesk SDK 1.x error: a call failed.
package com.zendesk.service;

/**
 * No methods, unlike the SDK's reason and status getters.
 */
public interface ErrorResponse {
}
