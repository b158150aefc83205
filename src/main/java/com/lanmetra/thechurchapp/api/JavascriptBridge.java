/*
 * Runs scripts in a WebView and sends each result, tagged with a caller name, back to a listener.
 * The interface names come from the listener when it is built. Scripts evaluated under one of
 * those names are wrapped in JSON.parse. release removes those interfaces from the WebView and
 * drops both references, so results that arrive later are ignored.
 */
package com.lanmetra.thechurchapp.api;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lanmetra.util.FormatUtil;

/**
 * Manages javascript on a webview
 */
public class JavascriptBridge {
	
	public interface JavascriptResultListener {
		void onResult(String result, String name);
		String[] getInterfaceNames();
	}
	
	private JavascriptResultListener listener = null;
	/**
	 * Set only when both the WebView and the listener were given; otherwise indexOfName always
	 * returns -1.
	 */
	private String[] names = null;
	private WebView webView = null;
	
	public JavascriptBridge(WebView webView, JavascriptResultListener listener) {
		this.webView = webView;
		this.listener = listener;
		if(webView != null && listener != null) {
			names = listener.getInterfaceNames();
		}		
	}
	
	/**
	 * Linear search that returns the first matching position, or -1 when there is no match or
	 * there are no names.
	 */
	private int indexOfName(String name) {
		int ret = -1;
		if(names == null) {
			return ret;
		}
		for(int i = 0; i < names.length; i++) {
			if(FormatUtil.stringsEqual(names[i], name)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Clears out all javascript interfaces and removes any 
	 * references to listener/webview
	 */
	public void release() {
		if(listener != null && webView != null) {
			for(int i = 0; i < names.length; i++) {
				webView.removeJavascriptInterface(names[i]);
			}
		}
		listener = null;
		webView = null;
	}
	
	public void evaluateScript(String script, final String name) {
		if(webView != null && script != null) {
			String modifiedScript = script;
			// Example: for a registered name, script "x" runs as "JSON.parse(x)"; for any other
			// name it runs as is.
			if(indexOfName(name) != -1) {
				modifiedScript = String.format("JSON.parse(%s)", modifiedScript);
			}
			
			webView.evaluateJavascript(modifiedScript, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String result) {
					// Checked when the result arrives, because release may have cleared the
					// listener by then.
					if(listener != null) {
						listener.onResult(result, name);
					}
				}
			});
		}
	}
}
