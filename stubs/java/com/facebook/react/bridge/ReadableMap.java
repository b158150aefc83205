// Stand-in for React Native's ReadableMap (react-android is not served): a map of values passed from
// JavaScript; JavaOnlyMap holds the values.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    double getDouble(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    HashMap<String, Object> toHashMap();
}
