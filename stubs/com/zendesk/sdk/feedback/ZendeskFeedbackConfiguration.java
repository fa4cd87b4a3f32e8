// Stand-in for the Zendesk SDK 1.x feedback configuration: nothing is configured.
package com.zendesk.sdk.feedback;

/**
 * No subject, tags or additional info, unlike the SDK's.
 */
public interface ZendeskFeedbackConfiguration {
}
