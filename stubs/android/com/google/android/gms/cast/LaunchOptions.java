/*
 * Stand-in for Google Cast's LaunchOptions (not served at this API): whether launching a receiver
 * app that already runs on the stand-in device restarts it or joins it.
 */
package com.google.android.gms.cast;

public class LaunchOptions {
    private boolean relaunchIfRunning;

    public void setRelaunchIfRunning(boolean relaunchIfRunning) {
        this.relaunchIfRunning = relaunchIfRunning;
    }

    public boolean getRelaunchIfRunning() {
        return relaunchIfRunning;
    }
}
