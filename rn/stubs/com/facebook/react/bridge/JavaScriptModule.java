package com.facebook.react.bridge;

/** Stand-in for React Native's JavaScriptModule: the type of a module that lives on the JavaScript side. */
public interface JavaScriptModule {
}
