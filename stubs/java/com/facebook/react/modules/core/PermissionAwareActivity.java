// Stand-in for React Native's PermissionAwareActivity (react-android is not served): an activity that requests
// permissions for a module and hands the result to its listener.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
