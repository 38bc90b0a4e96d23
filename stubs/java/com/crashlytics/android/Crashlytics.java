// Stand-in for the Crashlytics kit (crash reporting service that no registry serves): a kit that
// Fabric.with is handed, and that collects nothing.
package com.crashlytics.android;

public class Crashlytics {
}
