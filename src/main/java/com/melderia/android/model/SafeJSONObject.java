/*
 * Wraps org.json's JSONObject so reads and writes never throw. Each override delegates to the
 * superclass and, on any exception, returns a fixed fallback instead. copy merges another object's
 * entries into this one through the overridden put.
 */
package com.melderia.android.model;

import java.util.Iterator;

import org.json.JSONObject;

public class SafeJSONObject extends JSONObject {
    public void copy(JSONObject src) {
        // An entry whose put fails is skipped silently, and keys already in this object are
        // overwritten by src's values.
        for (Iterator<String> iterator = src.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            try {
                Object value = src.get(key);
                this.put(key, value);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Object get(String key) {
        try {
            return super.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getInt(String key) {
        try {
            return super.getInt(key);
        } catch (Exception e) {
            // A missing or non-numeric value yields -1, which a caller cannot tell apart from a
            // stored -1.
            return -1;
        }
    }

    @Override
    public boolean getBoolean(String key) {
        try {
            return super.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public JSONObject put(String key, Object value) {
        try {
            super.put(key, value);
            return this;
        } catch (Exception e) {
            return this;
        }
    }
}
