// Stand-in for React Native's JavaScriptModule (react-android is not served): the marker of interfaces whose calls
// go to JavaScript.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
