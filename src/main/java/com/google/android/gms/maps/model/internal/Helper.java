/*
 * Declares an empty interface; RemoteStub holds a static field of this type.
 */
package com.google.android.gms.maps.model.internal;

public interface Helper {
}
