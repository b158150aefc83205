/*
 * React Native package that registers one native module, ReactPlatformBridge, and no view
 * managers.
 */
package com.lanmetra.thechurchapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public final class ReactPlatformPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Each call builds a new list with a new bridge bound to the given context.
        modules.add(new ReactPlatformBridge(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list means this package adds no native UI components.
        return kotlin.collections.CollectionsKt.emptyList();
    }
}
