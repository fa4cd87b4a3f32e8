// Stand-in for the Audience Network SDK's Ad: the common type of the placeholder ads passed to listeners.
package com.facebook.ads;

public interface Ad {
}
