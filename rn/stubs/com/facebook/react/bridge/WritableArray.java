package com.facebook.react.bridge;

import java.util.ArrayList;

/** Stand-in for React Native's WritableArray: an array sent to JavaScript, kept in plain Java here. */
public class WritableArray {
    private final ArrayList<Object> values = new ArrayList<Object>();

    public void pushMap(WritableMap map) {
        values.add(map);
    }

    public ArrayList<Object> toArrayList() {
        // Returns a copy: changing the list leaves the array unchanged. The maps inside are the
        // same objects.
        return new ArrayList<Object>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
