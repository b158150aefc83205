// Stand-in for React Native's WritableMap (react-android is not served): a map of values for JavaScript;
// JavaOnlyMap holds the values.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putMap(String key, ReadableMap value);
}
