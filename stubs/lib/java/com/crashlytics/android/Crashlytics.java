// Stand-in for Crashlytics (not served): the kit handed to Fabric.with; it does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
