// Stand-in for the Crashlytics kit: a Kit that does nothing; no crash reporting service is contacted.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
