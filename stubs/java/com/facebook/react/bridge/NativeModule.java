// Stand-in for React Native's NativeModule (react-android is not served): a Java module that JavaScript would
// reach by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
