/*
 * Start and finish notifications for an operation with a start and an end.
 */
package com.lanmetra.thechurchapp.api;

public interface LifecycleCallback {
	void onStart();
	void onFinish();
}
