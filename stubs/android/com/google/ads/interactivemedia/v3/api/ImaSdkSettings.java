package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the Google IMA SDK (old 3.x API) settings: keeps the UI language the app sets.
 */
public class ImaSdkSettings {
    private String language = "en";

    public void setLanguage(String language) {
        this.language = language;
    }
}
