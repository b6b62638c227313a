package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

/**
 * Stand-in for React Native's ViewManager: makes the native view for a JavaScript element. createView gives the view
 * its React tag as its id, as React Native does.
 */
public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Null means this manager exports no direct events.
        return null;
    }

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        // The tag becomes the view id, so getId() can later serve as the target tag of the view's
        // events.
        view.setId(reactTag);
        return view;
    }
}
