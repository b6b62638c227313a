/*
 * Takes resources and system services from the base Context but sends activity and
 * JavaScript-module lookups to the bridge context it was made with. A view built from it therefore
 * sees the activity from the latest onHostResume and the modules registered with setJSModule.
 */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;

/** Stand-in for React Native's ThemedReactContext: the context native views are made with, tied to the bridge's. */
public class ThemedReactContext extends ContextWrapper {
    private final ReactApplicationContext reactApplicationContext;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        this.reactApplicationContext = reactApplicationContext;
    }

    public Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    /**
     * Returns null for a type never registered, because the bridge context's map lookup finds
     * nothing and casting null gives null.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return reactApplicationContext.getJSModule(type);
    }
}
