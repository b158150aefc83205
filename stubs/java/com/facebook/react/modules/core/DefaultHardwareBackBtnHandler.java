// Stand-in for React Native's DefaultHardwareBackBtnHandler (react-android is not served): the activity's own
// back handling, used when JavaScript does not handle a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
