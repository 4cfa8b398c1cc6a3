// Stand-in for the Crashlytics kit: crash reporting that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
