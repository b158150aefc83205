/*
 * Callbacks for loading an application instance: start, success, and failure with its load
 * context.
 */
package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.util.ApplicationInstance;

public interface ApplicationLoadListener {
	void onLoadStarted(ApplicationInstance app);
	void onLoadComplete(ApplicationInstance app);
	void onLoadFailed(ApplicationInstance app, AppLoadContext context, Exception e);
}
