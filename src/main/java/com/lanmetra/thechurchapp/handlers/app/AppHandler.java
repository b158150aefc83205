/*
 * Resolves an app key into an action, and also builds the prompts that lead back to that action.
 * Gson fills the exposed fields. navigate() reads the inherited command field and does one of four
 * things: asks for fine location permission, registers the matching ApplicationInstance for push,
 * makes that instance the default and favorite, or opens the app by key. The two prompt methods
 * each build a showcase with a confirm item and a "Not now" item. The confirm item holds a fresh
 * AppHandler with the same key and a command, so tapping it runs navigate() again on that handler.
 */
package com.lanmetra.thechurchapp.handlers.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.handlers.common.NavigationItemStates;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.PushRegistration;
import com.lanmetra.util.StringUtils;
import com.lanmetra.widgets.showcase.PromptHandler;
import com.lanmetra.widgets.showcase.ShowcaseContentHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A clickable app.
 */
public class AppHandler extends NavigationHandler {

	/**
	 * navigate() compares these values against the inherited command field, and the prompt methods
	 * set them on the handler behind each confirm button.
	 */
	public static final String COMMAND_ENABLE_LOCATION = "enableLocation";
	public static final String COMMAND_SET_AS_HOME = "setAsHome";
	public static final String COMMAND_ENABLE_PUSH_NOTIFICATIONS = "enablePushNotifications";

	private static final String TAG = "AppHandler";

	/***********
	 * CONFIG SETTINGS
	 ***********/
	
	/** The id of the app to launch. */
	@Expose
	@SerializedName("appkey")
	public String appKey = null;

	/**
	 * The item states for the action.
	 */
	@Expose
	public NavigationItemStates states;

	/** Indicates that the AppHandler is for the root/home app. */
	@Expose
	@SerializedName("is_home")
	public boolean isHome;

	/************
	 * CONSTRUCTORS
	 ************/

	public AppHandler()
	{
		// The key constructor calls this one first, so every instance reports the App type and the
		// "app" handler name.
		type = HandlerType.App;
		handlerName = "app";
	}

	/**
	 * Public constructor. Constructs a new instance of the AppHandler and
	 * sets the appkey variable to the app key passed in.
	 * @param appKey The app key of the app to launch.
	 */
	public AppHandler(String appKey)
	{
		this();
		this.appKey = appKey;
	}
	
	public String getPushTokenUrl() {
		return pushTokenUrl;
	}
	
	public void setPushTokenUrl(String url) {
		this.pushTokenUrl = url;
	}
	/**
	 * Stays null until it is set, and supportsPushNotifications() returns false while it is null.
	 */
	public String pushTokenUrl;
	
	@Override
	public void navigate(Context context, int pending, int pendingCode)
	{
		// The three commands are checked in order, and equals is called on the constant, so a null
		// command is safe here and falls through to opening the app by key. The pending and
		// pendingCode arguments are not read.
		if(COMMAND_ENABLE_LOCATION.equals(command))
		{
			TheChurchApp.requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		else if (COMMAND_ENABLE_PUSH_NOTIFICATIONS.equals(command))
		{
			// Nothing happens unless the key maps to an ApplicationInstance that is already known
			// and that instance reports push support.
			if (appKey != null && ApplicationInstance.hasInstanceForKey(appKey)) {
				ApplicationInstance instance = ApplicationInstance.getInstance(appKey);
				if (instance.supportsPushNotifications()) {
					PushRegistration.registerForPush(ApplicationInstance.getInstance(appKey));
				}
			}
			
		}
		else if (COMMAND_SET_AS_HOME.equals(command))
		{
			// As with push, this only proceeds when the key resolves to a known instance that
			// allows becoming home.
			if (appKey != null && ApplicationInstance.hasInstanceForKey(appKey)) {
				ApplicationInstance instance = ApplicationInstance.getInstance(appKey);
				if (instance.canBecomeHome()) {
					ApiManager.setDefaultAndFavorite(instance);
				}
			}
		}
		else if (appKey != null)
		{
			// If the app key matches the currently loaded app key, just navigate back to home
			// Searching is case-insensitive!
			if ( appKey.equalsIgnoreCase(ApplicationInstance.getCurrentInstance().getAppKey()) )
			{
				// The comparison ignores case, so an appKey of "abc" matches a current key of
				// "ABC" and only returns home inside the running app.
				NavigationHandler.navigate("home", null, TheChurchApp.getAppContext());
			}
			else
			{
				// This overwrites the field itself, so "xyz" becomes "XYZ" for every later use of
				// this handler.
				appKey = appKey.toUpperCase();
				// Together these flags start the app in a new task and clear the existing one, so
				// the current back stack is dropped.
				MainActivity.startApp(appKey, context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		}
	}

	/**
	 * Returns false in this class, so the matching check in supportsPushNotifications() always
	 * passes unless a subclass overrides it.
	 */
	public boolean isLaunchedFromNetworkApp() {
		return false;
	}

	@Override
	public boolean hasData()
	{
		return true;
	}
	public boolean supportsPushNotifications() {
		// All four conditions must hold. The Play Services lookup is the last operand, so it runs
		// only when the API is not disabled and a push token URL is set.
		return !ApiManager.getDisabledFlag() && !isLaunchedFromNetworkApp() && getPushTokenUrl() != null && AppUtil.isPlayServicesAvailable(TheChurchApp.getAppContext());
	}
	/**
	 * Returns null in this class, and both prompts pass that value on as their display options.
	 */
	public DisplayOptions getDisplayOptions() {
		return null;
	}
	/**
	 * Confirming creates a handler with the push command for the same key. "Not now" has no
	 * handler attached.
	 */
	public void dispatchPromptForPushNotification()
	{
		ShowcaseContentHandler showcaseHandler = new ShowcaseContentHandler();
		showcaseHandler.title = "Don't miss anything";
		// getTitle() comes from the base handler and names the app in the prompt text.
		showcaseHandler.body = String.format("Enable notifications to receive updates from %s", getTitle());
		ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
		NavigationItem enable = new NavigationItem();
		enable.title = "Turn on notifications";
		AppHandler appHandler = new AppHandler();
		appHandler.appKey = appKey;
		appHandler.command = COMMAND_ENABLE_PUSH_NOTIFICATIONS;
		enable.setNavigationHandler(appHandler);
		NavigationItem later = new NavigationItem();
		later.title = "Not now";
		items.add(enable);
		items.add(later);
		showcaseHandler.items = items;
		ImageSet imageSet = new ImageSet();
		ImageSet.ImageSpec spec = new ImageSet.ImageSpec();
		float density = TheChurchApp.getAppContext().getResources().getDisplayMetrics().density;
		// The artwork size is 89 times the screen density, cut down to whole pixels. For example,
		// a density of 3.0 gives 267 and a density of 1.5 gives 133. The same number is used for
		// both dimensions in the URL and for the spec.
		int size = (int)(89.0f *  density);
		// Locale.US keeps the %d values in ASCII digits whatever the device locale.
		spec.url = StringUtils.secureUrl("AppHandler", String.format(Locale.US, "https://artwork.images.example/images/cdn/%s/%d/%d/ios/circle.png", appKey, size, size));
		spec.width = size;
		spec.height = size;
		imageSet.add(spec);
		showcaseHandler.images = imageSet;
		showcaseHandler.displayOptions = getDisplayOptions();
		PromptHandler promptHandler = new PromptHandler(showcaseHandler);


		// The prompt is shown on the activity that is current when this runs.
		promptHandler.navigate(TheChurchApp.getCurrentActivity());
	}
	/**
	 * Builds the same prompt as the push version, but the confirm handler carries the set-as-home
	 * command.
	 */
	public void dispatchPromptForSetAsHome()
	{
		ShowcaseContentHandler showcaseHandler = new ShowcaseContentHandler();
		showcaseHandler.title = "Your home";
		// The text joins this handler's title with the root instance's title.
		showcaseHandler.body = String.format("%s will be set as your home for %s. It will automatically open when the app launches.", getTitle(), ApplicationInstance.getRootInstance().getTitle());
		ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
		NavigationItem enable = new NavigationItem();
		enable.title = "OK, continue";
		AppHandler appHandler = new AppHandler();
		appHandler.appKey = appKey;
		appHandler.command = COMMAND_SET_AS_HOME;
		enable.setNavigationHandler(appHandler);
		NavigationItem later = new NavigationItem();
		later.title = "Not now";
		items.add(enable);
		items.add(later);
		showcaseHandler.items = items;
		ImageSet imageSet = new ImageSet();
		ImageSet.ImageSpec spec = new ImageSet.ImageSpec();
		float density = TheChurchApp.getAppContext().getResources().getDisplayMetrics().density;
		int size = (int)(89.0f *  density);
		spec.url = StringUtils.secureUrl("AppHandler", String.format(Locale.US, "https://artwork.images.example/images/cdn/%s/%d/%d/ios/circle.png", appKey, size, size));
		spec.width = size;
		spec.height = size;
		imageSet.add(spec);
		showcaseHandler.images = imageSet;
		showcaseHandler.displayOptions = getDisplayOptions();
		PromptHandler promptHandler = new PromptHandler(showcaseHandler);
		promptHandler.navigate(TheChurchApp.getCurrentActivity());
	}

}
