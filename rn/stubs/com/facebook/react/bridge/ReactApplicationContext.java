package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for React Native's ReactApplicationContext: the bridge's context. It knows the activity in front
 * (onHostResume) and the JavaScript side's modules, which the host program running the bridge registers with
 * setJSModule (React Native would make them proxies to its JavaScript engine).
 */
public class ReactApplicationContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules = new HashMap<Class<?>, Object>();
    /**
     * Null until onHostResume is first called; after that, the activity most recently resumed.
     */
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public <T extends JavaScriptModule> void setJSModule(Class<T> type, T module) {
        // One module per type; a later call replaces the earlier one.
        jsModules.put(type, module);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        // Null for a type that was never registered, so register a module before asking for it.
        return type.cast(jsModules.get(type));
    }
}
