package com.facebook.react.bridge;

/** Stand-in for React Native's Promise: a native method's answer to a JavaScript promise. */
public interface Promise {
    /**
     * Settles the JavaScript promise with this value.
     */
    void resolve(Object value);
}
