// Stand-in for the Audience Network SDK's AudienceNetworkActivity: the same placeholder screen as the AdMob
// stand-in's AdActivity, under the name apps declare for Audience Network interstitials.
package com.facebook.ads;

import com.google.android.gms.ads.AdActivity;

public class AudienceNetworkActivity extends AdActivity {
}
