// Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid is not served): the push token made from the
// app's instance id.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
