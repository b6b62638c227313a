/*
 * Keeps every put value in one insertion-ordered map. Each put method boxes its value and stores
 * it under the key. Putting a key again replaces the earlier value but keeps the key's first
 * place, and toString prints the entries in that order.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for React Native's WritableMap: a map sent to JavaScript, kept in plain Java here. */
public class WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }

    /**
     * The copy is a new HashMap, so changing it leaves this map alone, but its iteration order no
     * longer follows the put order.
     */
    public HashMap<String, Object> toHashMap() {
        return new HashMap<String, Object>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
