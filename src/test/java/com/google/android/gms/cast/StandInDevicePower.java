package com.google.android.gms.cast;

/**
 * Test helper: switches the stand-in Cast device off and on. While it is off, connecting to it fails.
 */
public class StandInDevicePower {

    public static void setReachable(CastDevice device, boolean reachable) {
        // Stays as set until changed, so a test should switch the device back on.
        Receiver.of(device).reachable = reachable;
    }
}
