// Stand-in for React Native's ViewManager (react-android is not served): the type of the native view managers a
// ReactPackage makes; no view is ever created from JavaScript here.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
}
