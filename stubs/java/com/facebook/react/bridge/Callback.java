// Stand-in for React Native's Callback (react-android is not served): a JavaScript function handed to a module
// method; the caller's own implementation receives the arguments.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
