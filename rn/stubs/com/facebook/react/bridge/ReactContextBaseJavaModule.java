package com.facebook.react.bridge;

import android.app.Activity;

/** Stand-in for React Native's ReactContextBaseJavaModule: a native module that holds the bridge's context. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    /**
     * Asks the context on every call, so it follows onHostResume and can be null before the first
     * one.
     */
    public final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }
}
