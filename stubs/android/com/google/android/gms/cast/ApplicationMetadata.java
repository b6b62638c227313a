/*
 * Stand-in for Google Cast's ApplicationMetadata (not served at this API): which receiver app runs
 * on the stand-in device. CastController only logs it.
 */
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String applicationId;
    private final String name;

    ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + " (" + applicationId + ")";
    }
}
