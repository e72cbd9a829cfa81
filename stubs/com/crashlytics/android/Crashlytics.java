// Stand-in for Crashlytics, a crash-reporting service: a kit for Fabric.with that reports nothing.
package com.crashlytics.android;

/**
 * Has no members, unlike the real kit.
 */
public class Crashlytics {
}
