// Stand-in for React Native's Arguments (react-android is not served): makes the maps handed to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
