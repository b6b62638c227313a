package com.facebook.react.bridge;

/** Stand-in for React Native's Arguments: makes the maps and arrays sent to JavaScript. */
public class Arguments {
    /**
     * Each call returns a new, empty map.
     */
    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableArray createArray() {
        return new WritableArray();
    }
}
