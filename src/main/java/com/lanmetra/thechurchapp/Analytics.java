/*
 * Records which pages are visited in a session, the session's start and stop times and a launch
 * count, all in the app's shared preferences, and sends them only when the next session starts.
 * logEvent adds to a stored event list, stopSessionAt and storeLatestPause record times, and
 * startSession reports the previous session before it clears the log and resets the times. The
 * report is an XML document built by writeXml and posted by an asynchronous HttpRequestTask. This
 * object is the task's delegate, and its callbacks record failure or update the app-lock flag from
 * the response body.
 */
package com.lanmetra.thechurchapp;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.AppUtil;
import com.lanmetra.util.AsyncDelegate;
import com.lanmetra.util.HttpRequestBuilder;
import com.lanmetra.util.HttpRequestTask;
import com.lanmetra.util.LogUtil;
import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.ObjectSerializer;
import com.lanmetra.util.XmlUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xmlpull.v1.XmlSerializer;

/* 
 * Analytics.java
 *
 * The Analytics class is used to create a log of which pages were visited within
 * the app, how long the app was open, and how many times the app was launched.
 * The data is not sent to the dashboard upon being recorded; instead, it
 * is collected until the next time the app is launched--only then is the data
 * actually compiled and sent.
 * 
 */

public class Analytics implements AsyncDelegate {
	
	private static final String TAG = "Analytics";
	
    /** The Constant REPORT_TASK. */
    private static final String REPORT_TASK = "analytics_log_post";
    
    /** The Constant SESSION_START_KEY. */
    public static final String SESSION_START_KEY = "analytics_session_start";
    
    /** The Constant SESSION_STOP_KEY. */
    public static final String SESSION_STOP_KEY = "analytics_session_end";
    
    /**
     * Written by storeLatestPause and read by getLatestPause, which returns 0 when nothing has
     * been stored; nothing else in this class uses it.
     */
    public static final String SESSION_LAST_PAUSE_KEY = "analytics_last_pause";
    
    /** The Constant LAUNCHES_KEY. */
    public static final String LAUNCHES_KEY = "analytics_launch_count";
    
    /** The Constant EVENT_HISTORY_KEY. */
    public static final String EVENT_HISTORY_KEY = "analytics_event_history";
    
    /**
     * Element names for the report built by writeXml; APP_ALIAS_TAG is written twice, once under
     * the root and once inside the history element.
     */
    private static final String ANALYTICS_TAG = "log";
    
    private static final String APP_ALIAS_TAG = "app";
    
    private static final String APP_UID_TAG = "uid";
    
    private static final String APP_LAUNCHES_TAG = "launches";
    
    private static final String PLATFORM_NAME_TAG = "platform";
    
    private static final String PLATFORM_VERSION_TAG = "platformsdk";
    
    private static final String APP_VERSION_TAG = "version";
    
    private static final String DEVICE_TAG = "deviceinfo";
    
    private static final String EVENTS_TAG = "pages";
    
    private static final String EVENT_TAG = "page";
    
    private static final String HISTORY_TAG = "history"; 
    
    private static final String DURATION_TAG = "duration";
    
    private static final String HANDLER_TAG = "handler";
	
	private static final String LINK_TAG = "link";
	
	private static final String TIMESTAMP_TAG = "date";
    
    private static final String PLATFORM_NAME = "android";
	
	private static final String PLATFORM_VERSION = AppUtil.getSDKVersion();
	
	/**
	 * Endpoint that receives the form-encoded XML report as a POST built by HttpRequestBuilder.
	 */
	private static final String ANALYTICS_LOG_URL = "http://dashboard.analytics-host.example/analytics/receiver.php";
    
    /** The last report failed. */
    boolean lastReportFailed;
    
    /**
     * Start session.
     */
    public void startSession() {
    	Date storedStart = AppUtil.now();
    	int launches = this.getAppLaunches();
    	LogUtil.d(TAG, "launches=" + launches);
    	// A count of zero means no earlier session has stored data, so there is nothing to report.
    	if(launches > 0) {
    		// Must run before clearEventLog and the start/stop writes below, because writeXml
    		// reads those values; the XML string is built synchronously here, before the HTTP task
    		// runs.
    		reportPreviousSession();
    	} // else it is our first launch, so don't attempt to report
    	clearEventLog();
    	SharedPreferences prefs = TheChurchApp.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SESSION_START_KEY, storedStart.getTime());
        // Resetting stop to 0 makes getStoredDuration return 0 for this session unless
        // stopSessionAt is called later.
        editor.putLong(SESSION_STOP_KEY, 0);
        // This method does its own increment, so calling incrementApplicationLaunches as well
        // would count this launch twice.
        editor.putInt(LAUNCHES_KEY, launches+1);
        editor.commit();
    }
    
    /**
     * Stop session.
     *
     * @param timestamp the stop time
     */
    public void stopSessionAt(long timestamp) {
    	SharedPreferences prefs = TheChurchApp.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // Should be epoch milliseconds, like the start value from Date.getTime, or the duration
        // computed at the next launch is meaningless.
        editor.putLong(SESSION_STOP_KEY, timestamp);
        editor.commit();
    }
    
    public void storeLatestPause() {
    	SharedPreferences prefs = TheChurchApp.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SESSION_LAST_PAUSE_KEY, AppUtil.getTimestamp());
        editor.commit();
    }
    
    public long getLatestPause() {
    	return TheChurchApp.getSharedPreferences().getLong(SESSION_LAST_PAUSE_KEY, 0);
    }
    
    /**
     * Increment applications launches.
     */
    public void incrementApplicationLaunches() {
    	SharedPreferences prefs = TheChurchApp.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // A read-modify-write on the stored count; a missing key counts as 0, so the first call
        // stores 1.
        editor.putInt(LAUNCHES_KEY, getAppLaunches() + 1);
        editor.commit();
    }
    
    /**
     * Log event.
     *
     * @param tag the tag
     */
    public void logEvent(String tag) {
    	// A null handler makes AnalyticsEvent store empty handler type and URL strings.
    	this.logEvent(null, tag);
    }
    
    /**
     * Log event.
     *
     * @param handler the handler
     * @param tag the tag
     */
    public void logEvent(NavigationHandler handler, String tag) {
    	AnalyticsEvent event = new AnalyticsEvent(handler, tag);
    	LogUtil.d(TAG, "Logged event: " + tag);
    	SharedPreferences prefs = TheChurchApp.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // The whole list is deserialized, extended and reserialized on every call, so each call
        // costs more as the session log grows.
        ArrayList<AnalyticsEvent> log = getStoredEvents();
        log.add(event);
        String storedObject = "";
        try {
			// On IOException storedObject stays empty, and that empty string replaces the stored
			// history below.
			storedObject = ObjectSerializer.serialize(log);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
        editor.putString(EVENT_HISTORY_KEY, storedObject);
        editor.commit();
    }
    
    /**
     * Clear event log.
     */
    public void clearEventLog() {
    	SharedPreferences prefs = TheChurchApp.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EVENT_HISTORY_KEY, "");
        editor.commit();
    }
    
    /**
     * Report previous session.
     *
     * @return true, if successful
     */
    private boolean reportPreviousSession() {
    	boolean hasReported = false;
    	// When either check stops the report, startSession still clears the log afterwards, so
    	// that session's events are not sent.
    	if(ApplicationStructure.getSharedStructure().notLoaded()) {
    		Log.e(TAG, "Analytics not sent because structure not loaded");
    	} else if (ApplicationStructure.getSharedStructure().didFailToLoad()) {
    		Log.e(TAG, "Analytics not sent because app launched with errors");
    	} else {
    		try {
				// The whole XML document goes in a single form field named content; if writeXml
				// failed, its placeholder text is sent instead.
				UrlEncodedFormEntity entity = NetworkUtil.singlePairEntity("content", this.writeXml());
				HttpRequestBuilder request = new HttpRequestBuilder(ANALYTICS_LOG_URL, entity);
				HttpRequestTask task = new HttpRequestTask(REPORT_TASK, this);
				task.execute(request.getRequest());
				// True only means the request was handed to the task; whether it arrived is
				// reported later through onTaskCompleted or onTaskFailed.
				hasReported = true;
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.toString());
			}
    	}
    	return hasReported;
    }
    
    /**
     * Gets the stored events.
     *
     * @return the stored events
     */
    @SuppressWarnings("unchecked")
	private ArrayList<AnalyticsEvent> getStoredEvents() {
    	ArrayList<AnalyticsEvent> log = null;
    	// A missing key yields null; a null result or an IOException both fall through to the
    	// empty list created below.
    	String rawStorage = TheChurchApp.getSharedPreferences().getString(EVENT_HISTORY_KEY, null);
    	try {
			log = (ArrayList<AnalyticsEvent>) ObjectSerializer.deserialize(rawStorage);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
    	if(log==null) log = new ArrayList<AnalyticsEvent>();
    	return log;
    }
    
    /**
     * Gets the stored duration.
     *
     * @return the stored duration
     */
    private long getStoredDuration() {
    	SharedPreferences prefs = TheChurchApp.getSharedPreferences();
    	long start = prefs.getLong(SESSION_START_KEY, 0);
    	long stop = prefs.getLong(SESSION_STOP_KEY, 0);
    	long duration = 0;
    	// Both times must be set and in order; for example start 10000 and stop 12999 give 2999
    	// ms, and the integer division by 1000 yields 2 seconds before rounding.
    	if(stop > 0 && start > 0 && stop >= start) {
    		duration = Math.round((stop - start)/1000);
    	}
    	return duration;
    }
    
    /**
     * Gets the app launches.
     *
     * @return the app launches
     */
    public int getAppLaunches() {
    	return TheChurchApp.getSharedPreferences().getInt(LAUNCHES_KEY, 0);
    }
    
    /**
     * Write xml.
     *
     * @return the string
     */
    private String writeXml(){
    	XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
	    String out;
	    ArrayList<AnalyticsEvent> data = getStoredEvents();
	    // The same fixed alias is written in both alias elements of the report.
	    String alias = "exampleapp";
	    
	    String uid = AppUtil.getOrCreateUID();
	    // Read before startSession stores the incremented count, so this is the number of launches
	    // up to and including the session being reported.
	    String launches = getAppLaunches()+"";
	    String version = AppUtil.getVersionName();
	    String duration = getStoredDuration()+"";
	    
	    try {
	    	serializer.setOutput(writer);
	    	// Declares UTF-8 encoding and a standalone document.
	    	serializer.startDocument("UTF-8", true);
	    	serializer.startTag("", ANALYTICS_TAG);
	    	serializer.startTag("", APP_ALIAS_TAG).text(alias).endTag("", APP_ALIAS_TAG);
	    	serializer.startTag("", APP_UID_TAG).text(uid).endTag("", APP_UID_TAG);
	    	serializer.startTag("", APP_LAUNCHES_TAG).text(launches).endTag("", APP_LAUNCHES_TAG);
	    	serializer.startTag("", PLATFORM_NAME_TAG).text(PLATFORM_NAME).endTag("", PLATFORM_NAME_TAG);
	    	serializer.startTag("", PLATFORM_VERSION_TAG).text(PLATFORM_VERSION).endTag("", PLATFORM_VERSION_TAG);
	    	// The history element groups the session's version, duration in seconds and the list
	    	// of page events.
	    	serializer.startTag("", HISTORY_TAG);
	    	serializer.startTag("", APP_ALIAS_TAG).text(alias).endTag("", APP_ALIAS_TAG);
	    	serializer.startTag("", APP_VERSION_TAG).text(version).endTag("", APP_VERSION_TAG);
	    	serializer.startTag("", DURATION_TAG).text(duration).endTag("", DURATION_TAG);
	    	serializer.startTag("", EVENTS_TAG);
	    	for(AnalyticsEvent event : data) {
	    		String handler = event.getHandlerType();
	    		String link = event.getHandlerUrl();
	    		// The event's millisecond timestamp is divided by 1000 and rounded, so 1500 ms
	    		// becomes 2.
	    		String date = String.valueOf(event.getTimestampSeconds());
		    	serializer.startTag("", EVENT_TAG);
		    	serializer.startTag("", HANDLER_TAG).text(handler).endTag("", HANDLER_TAG);
		    	serializer.startTag("", LINK_TAG).text(link).endTag("", LINK_TAG);
		    	serializer.startTag("", TIMESTAMP_TAG).text(date).endTag("", TIMESTAMP_TAG);
		    	serializer.endTag("", EVENT_TAG);
	    	}
	    	serializer.endTag("", EVENTS_TAG);
	    	serializer.endTag("", HISTORY_TAG);
	    	serializer.endTag("", ANALYTICS_TAG);
	    	serializer.endDocument();
	    	// Any exception from serializing or formatting returns the placeholder string instead
	    	// of XML.
	    	out = XmlUtil.formatXml(writer.toString());
	    } catch (Exception e) {
	    	Log.e(TAG, e.toString());
	    	out = "Write XML Failed";
	    }
	    return out;
    }

	/* (non-Javadoc)
	 * @see com.lanmetra.util.AsyncDelegate#onTaskFailed(java.lang.String)
	 */
	@Override
	public void onTaskFailed(String identifier) {
		// Only sets the flag; this class does not retry the report.
		lastReportFailed = true;
	}

	/* (non-Javadoc)
	 * @see com.lanmetra.util.AsyncDelegate#onTaskCompleted(java.lang.String, java.lang.Object)
	 */
	@Override
	public void onTaskCompleted(String identifier, Object result) {
		lastReportFailed = false;
		// The task result is cast to an HttpResponse; every successful response sets the lock
		// state, to true when the body contains APP_LOCK_SYMBOL and to false otherwise.
		HttpResponse response = (HttpResponse) result;
		String contents = NetworkUtil.getResponseBody(response);
		boolean locked = contents.contains(TheChurchApp.APP_LOCK_SYMBOL);
		TheChurchApp.setAppIsLocked(locked);
	}
}
