package com.facebook.react.bridge;

/** Stand-in for React Native's NativeModule: a module JavaScript reaches under its name. */
public interface NativeModule {
    /**
     * The name JavaScript uses to look this module up.
     */
    String getName();
}
