package com.facebook.react.uimanager;

import android.view.View;

/** Stand-in for React Native's SimpleViewManager: a view manager of a view without children from JavaScript. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
