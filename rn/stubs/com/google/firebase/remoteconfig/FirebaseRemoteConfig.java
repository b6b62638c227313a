package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, whose server can't be had: setDefaultsAsync reads the app's defaults xml
 * (entry/key/value), fetchAndActivate has nothing newer to fetch and keeps them, getString answers from them ("" for
 * a key they lack).
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<String, String>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaultsAsync(int resourceId) {
        // Replaces rather than merges: keys from an earlier call are dropped.
        defaults.clear();
        // Runs synchronously on the calling thread and reads the resource through the current
        // application.
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            // Text inside a key element sets the key, and text inside a later value element is
            // stored under it. A value seen before any key is skipped.
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlResourceParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText().trim());
                } else if (event == XmlResourceParser.END_TAG) {
                    // Any closing tag ends the current element, so text between elements is not
                    // taken as a key or value.
                    tag = null;
                }
            }
        } catch (Exception e) {
            // Missing or malformed xml fails the call, and the defaults have already been cleared
            // by then.
            throw new IllegalArgumentException("Remote Config defaults can't be read", e);
        } finally {
            parser.close();
        }
    }

    public void fetchAndActivate() {
        // no server: there is nothing newer than the defaults, which stay in force
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        // An absent key gives an empty string, never null.
        return value != null ? value : "";
    }
}
