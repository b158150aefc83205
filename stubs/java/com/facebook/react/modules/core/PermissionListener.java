// Stand-in for React Native's PermissionListener (react-android is not served): receives the result of a
// permission request made through a PermissionAwareActivity.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
