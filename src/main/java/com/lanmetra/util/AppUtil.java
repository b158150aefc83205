/*
 * Static helpers that connect screens to app-wide state reached through TheChurchApp: the
 * application context, the current activity, and the default and no-backup preferences. They
 * launch other apps by intent (email chooser, dialer, browser), show toasts and alerts, and build
 * the action bar and overflow entries for now playing, chat with its unread badge, favorites,
 * set-as-home and rows loaded by AppMenuHandler. Menu work follows an order: addAppMenuItems
 * creates the favorites and set-as-home items hidden, updateFavoritesMenuItems later sets their
 * visibility and title, and saveBadgeAndRefreshMenu stores the unread count before invalidating
 * the menu so setupOptionsMenu reads the new number. Install identifiers are created once and then
 * kept in preferences.
 */
package com.lanmetra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmetra.thechurchapp.ApplicationConfig;
import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandler;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandlerRegistry;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesStatus;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesType;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.widgets.BadgeDrawable;
import com.lanmetra.widgets.TCAShareActionProvider;
import com.lanmetra.widgets.appMenu.AppMenuHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class AppUtil
{	
	// //////////////////////////////////////////////////////////
	// Public Methods / Interface / Abstract
	// //////////////////////////////////////////////////////////
	
	public static void trackEvent(String event)
	{
		AppUtil.trackEventInContext(TheChurchApp.getAppContext(), event);		
	}
	
	public static void trackEventInContext(Context context, String event)
	{
	}
	
	public static void saveChatBadgeNumber(int numUnread)
	{
		// The count lives in the default preferences under "savedChatBadgeNumber", the same key
		// getChatBadgeNumber reads; apply() writes to disk in the background, but the in-memory
		// value is visible to readers at once.
		SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
		editor.putInt("savedChatBadgeNumber", numUnread);
		editor.apply();
	}
	
	public static int getChatBadgeNumber()
	{
		// Returns 0 when no count has ever been saved, so a fresh install shows an empty badge.
		return TheChurchApp.getDefaultPreferences().getInt("savedChatBadgeNumber", 0);
	}
	
	public static void saveBadgeAndRefreshMenu(int numUnread)
	{
		// Saving comes first because the menu rebuild triggered below reads the count back through
		// getChatBadgeNumber inside setupOptionsMenu; with no current activity the count is only
		// stored and appears on the next menu build.
		saveChatBadgeNumber(numUnread);
		
		if (TheChurchApp.getCurrentActivity() != null)
			TheChurchApp.getCurrentActivity().invalidateOptionsMenu();
	}
	
	/**
	 * Null title or body simply leaves that extra out; the context is cast to Activity, so a
	 * non-activity context fails the cast inside the try and ends in the toast below, like any
	 * failure to start the chooser.
	 */
	public static void sendEmail(Context context, String title, String body)
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_SEND);
		  	if (title != null)
		  		i.putExtra(Intent.EXTRA_SUBJECT, title);
		  	if (body != null)
		  		i.putExtra(Intent.EXTRA_TEXT, body);
		  	i.setType("plain/text");
			((Activity)context).startActivity(Intent.createChooser(i, context.getString(R.string.email_chooser)));
		}
		catch(Exception e)
		{
			showToast(context, "Could not launch email application");
			Log.e("AppUtil", "Could not send email", e);
		}		
	}
	
	public static void showToast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void showAppToast(String text)
	{
		// Uses the application context so a toast can be shown when no activity is at hand.
		Toast.makeText(TheChurchApp.getAppContext().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text)
	{
		showAppToast(text);
	}

	/**
	 * Shows the toast in debug builds only (ApplicationConfig.DEBUG).
	 */
	public static void debugToast(Context context, String text)
	{
		if (ApplicationConfig.DEBUG)
			showToast(context, text);
	}

	public static void showAlert(Activity activity, String title, String message)
	{
		// The OK button has a null listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	public static void shareEmail(Context context, String subject, String body)
	{
		sendEmail(context, subject, body);
	}

	public static void shareByEmail(Context context, String subject, String body)
	{
		sendEmail(context, subject, body);
	}

	/**
	 * Rebuilds the action items each time it runs: every item is looked up by id before being
	 * added or removed, so repeated calls during menu preparation do not create duplicates.
	 */
	public static void setupOptionsMenu(Menu menu, Context context)
	{
		// check to see if the ActionBar is suppressed for this instance of the activity
		boolean suppressActionBar = false;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.getIntent() != null) {
				String suppressActionBarExtra = activity.getIntent().getStringExtra("suppress_actionbar");
				// Any value of the extra, even an empty string, suppresses the action items; only
				// a missing extra lets the menu be built.
				suppressActionBar = (suppressActionBarExtra != null);
			}
		}
		
		if (suppressActionBar)
			return;
		
		// Now playing is wanted while something plays and also when a saved playlist exists, so it
		// survives between sessions.
		boolean hasMedia = MediaItem.getInstance().isInPlaybackState() || MediaItem.getInstance().hasSavedPlaylist();
		
		final MenuItem nowPlayingButton = menu.findItem(R.id.nowPlayingButton);
		
		// add "Now Playing" button when media content exists
		if (nowPlayingButton == null && hasMedia)
		{
			// Order 0 places now playing before the chat item, which is added with order 1.
			MenuItem nowPlayingItem = menu.add(Menu.NONE, R.id.nowPlayingButton, 0, R.string.nowplaying_button);;
			nowPlayingItem.setIcon(R.drawable.title_bar_now_playing);
			nowPlayingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}		
		// hide "Now Playing" button when new activity is activated
		else if(nowPlayingButton != null && !hasMedia) 
		{
			menu.removeItem(R.id.nowPlayingButton);
		}				

		MenuItem chatButton = menu.findItem(R.id.menuitem_chat);

		// add "Chat" button when the chat module is enabled.		
		boolean chatIsEnabled = ApplicationInstance.getRootInstance().isChatEnabled() &&
				                !AppUtil.isAssociatedWithChat(context);
		if (chatButton == null && chatIsEnabled)
		{
			MenuItem chatItem = menu.add(Menu.NONE, R.id.menuitem_chat, 1, R.string.button_chat);
			chatItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// The icon is wrapped in a BadgeDrawable so the unread count can be drawn over it by
			// the block below.
			chatItem.setIcon(new BadgeDrawable(R.drawable.icon_bar_chat));
			chatButton = chatItem;
		}		
		// hide "Chat" button when the chat module is disabled.
		else if(chatButton != null && !chatIsEnabled)
		{
			menu.removeItem(R.id.menuitem_chat);
		}				
		
		// update the number of unread messages indicator on the chat item.
		if (chatIsEnabled && chatButton.getIcon() instanceof BadgeDrawable) {
			BadgeDrawable drawable = (BadgeDrawable) chatButton.getIcon();
			drawable.setCount(AppUtil.getChatBadgeNumber());
		}

		// Only BaseActivity screens have a theme builder, so the menu is styled there and left as
		// is for other contexts.
		if (context instanceof BaseActivity)
		{
			BaseActivity activity = (BaseActivity)context;
			ThemeUtils.ThemeBuilder theme = activity.getThemeBuilder();
			theme.setStyle(Menu.NONE);
			theme.setMenu(menu);
			theme.apply();
		}			
	}
	
	public static void updateFavoritesMenuItems(Menu menu)
	{
		// Both items share the same conditions: the apps favorites handler must be
		// READY_FOR_ACTION and favorites enabled on the root instance; an item missing from the
		// menu is skipped.
		ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
		FavoritesHandlerRegistry registry = FavoritesHandlerRegistry.getInstance();
		FavoritesHandler handler = registry.getHandler(FavoritesType.APPS);
		MenuItem itemAddRemove = menu.findItem(R.id.menuitem_favorites_addremove);
		if (itemAddRemove != null) {
			boolean showAddRemove = false;
			// The current app needs an app key that differs, ignoring case, from the root key; the
			// title then reads remove when the app is already a favorite and add otherwise.
			if (handler.state == FavoritesStatus.READY_FOR_ACTION &&
					ApplicationInstance.getRootInstance().isFavoritesEnabled() &&
					instance.appKey != null &&
					!instance.appKey.equalsIgnoreCase(ApiManager.getRootAppKey())) {
				itemAddRemove.setTitle(handler.hasResource(instance)? R.string.favorites_action_remove : R.string.favorites_action_add);
				showAddRemove = true;
			}
			
			itemAddRemove.setVisible(showAddRemove);
		}
		
		MenuItem itemSetAsHome = menu.findItem(R.id.menuitem_set_as_home);
		if (itemSetAsHome != null) {
			boolean showSetAsHome = false;
			if (handler.state == FavoritesStatus.READY_FOR_ACTION &&
					ApplicationInstance.getRootInstance().isFavoritesEnabled()) {
				// Set-as-home also requires canBecomeHome, so an app that passes the favorites
				// checks can still have this item hidden.
				if (instance.appKey != null &&
						!instance.appKey.equalsIgnoreCase(ApiManager.getRootAppKey()) &&
						instance.canBecomeHome()) {
					showSetAsHome = true;
				}
			}
			
			itemSetAsHome.setVisible(showSetAsHome);
		}
	}
	
	/**
	 * Fills the overflow menu with a disabled title header, one item per row from AppMenuHandler's
	 * "kebab_menu" feed, then the favorites toggle and set-as-home items.
	 */
	public static void addAppMenuItems(Menu menu, Context context)
	{
		// avoid duplicate menu items when rotating
		if (menu.findItem(R.id.kebab_menu_title) != null)
            return;
		
		AppMenuHandler handler = new AppMenuHandler();
		handler.feedCacheKey = "kebab_menu";
		// Rows are read straight after loadData returns; when it leaves rows null or empty, only
		// the header and the favorites items are added.
		handler.loadData();
		
		if (menu.findItem(R.id.kebab_menu_title) == null) 
		{
			String title = ApplicationInstance.getCurrentInstance().getTitle();
			MenuItem itemApp = menu.add(Menu.NONE, R.id.kebab_menu_title, 0, title);
			itemApp.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			// Disabled so the app title shows as a header that cannot be clicked.
			itemApp.setEnabled(false);
		}
		
		// additional menu items
		int id = 1;
		if (handler.rows != null && handler.rows.size() > 0) 
		{
			ArrayList<TableRow> rows = handler.rows;
			for (final TableRow row : rows) 
			{				
				SharingData sharingData = row.getSharingData();
				if (sharingData != null)
				{
					// Row skipped here does not consume an id; with rows A (empty share), B and C,
					// B gets id 1 and C gets id 2.
					if (!sharingData.hasContent()) continue;

					if (menu.findItem(id) == null) 
					{
						MenuItem item = menu.add(Menu.NONE, id, id, row.getName());
						
						item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        TCAShareActionProvider shareActionProvider = new TCAShareActionProvider(context);
						// The share provider is attached through MenuItemCompat, then
						// setupMenuItem hands it the row's sharing data.
						androidx.core.view.MenuItemCompat.setActionProvider(item, shareActionProvider);

						TCAShareActionProvider.setupMenuItem(context, item, sharingData, null);
					}
				} 
				else 
				{
					if (menu.findItem(id) == null) 
					{
						MenuItem item = menu.add(Menu.NONE, id, id, row.getName());
        				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
						item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
						{
							@Override
							public boolean onMenuItemClick(MenuItem item)
							{
								// Rows without a NavigationHandler still report the click as
								// handled but do nothing.
								if (row.getHandler() instanceof NavigationHandler)
								{
						    		NavigationHandler navigationHandler = (NavigationHandler) row.getHandler();
						    		navigationHandler.navigate(getAppContext());
					        	}
                                return true;
							}
						});
					}
				}
				id += 1;
			}
		}
		
		// favorites
        if (menu.findItem(R.id.menuitem_favorites_addremove) == null) 
        {
        	// Created hidden with order equal to the counter after the loop, so it follows the row
        	// items; with two rows added the counter is 3, favorites gets order 3 and set-as-home
        	// order 4.
        	MenuItem item = menu.add(Menu.NONE, R.id.menuitem_favorites_addremove, id, R.string.favorites_action_add);
        	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        	item.setVisible(false);
        	item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        	{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					// fetch the parent app
					ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
				
			    	// fetch the favorites handler for apps
					FavoritesHandlerRegistry reg = FavoritesHandlerRegistry.getInstance();
					// Membership is checked at click time, so one item adds or removes depending
					// on the current state.
					FavoritesHandler handler = reg.getHandler(FavoritesType.APPS);
			    	
			    	// add or remove the app from favorites
			    	if (!handler.hasResource(instance))
			    		handler.add(instance);
			    	else
			    		handler.remove(instance);                        
					return true;
				}
        	});
        }
        
        // set as home
        if (menu.findItem(R.id.menuitem_set_as_home) == null) 
        {
        	// Also starts hidden; updateFavoritesMenuItems decides later whether it appears.
        	MenuItem item = menu.add(Menu.NONE, R.id.menuitem_set_as_home, id + 1, R.string.favorites_action_set_as_home);
          	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
          	item.setVisible(false);
          	item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
          	{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
			    	// fetch the parent app
			    	ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
			    	
			    	// set as home app if applicable
			    	if (instance.canBecomeHome())
			    		instance.dispatchPromptForSetAsHome();
					return true;
				}
          	});
        }          
		
	}
	
	public static void cleanupNotificationChannels() {
		// Notification channels exist only from API 26, so earlier versions return at once.
		if(Build.VERSION.SDK_INT < 26) {
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager) TheChurchApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The "sap" channel is always deleted; "sapPushNotifications" is kept only when its
		// importance is IMPORTANCE_HIGH and deleted for any other importance.
		mNotificationManager.deleteNotificationChannel("sap");
		NotificationChannel pushChannel = mNotificationManager.getNotificationChannel("sapPushNotifications");
		if(pushChannel != null && pushChannel.getImportance() != NotificationManager.IMPORTANCE_HIGH)
			mNotificationManager.deleteNotificationChannel("sapPushNotifications");
	}
	
	public static void restoreLauncherTask()
	{
		// Finds the first app task whose base intent carries the launcher category and moves it to
		// the front; if none matches, only an error is logged.
		final ActivityManager activityManager = (ActivityManager) TheChurchApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            Log.e("AppUtil", "ActivityManager unavailable");
            return;
        }
        
        try {
        	// iterate over the current app tasks and find the launcher task
            final List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasks) 
            {   
            	final ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                final Intent baseIntent = taskInfo.baseIntent;
                final Set<String> categories = baseIntent.getCategories();
                if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                	// Returns straight after the first match, so later launcher tasks are left
                	// alone.
                	appTask.moveToFront();
                	return;
                }
            }
            
            Log.e("AppUtil", "Could not restore launcher task");
        	
        }
        catch (Exception e)
        {
        	Log.e("AppUtil", e.getLocalizedMessage());
        }
	}
	
	/** The number's digits, keeping the leading plus of an international number. */
	public static String getDialableNumber(String number)
	{
		// Keeps a leading plus (after trimming) and every digit, dropping all else: "+1 (800)
		// 555-0100" gives "+18005550100"; a plus further in is dropped; number must not be null.
		return (number.trim().startsWith("+") ? "+" : "") + number.replaceAll("\\D", "");
	}

	public static void dialPhone(Context context, String number)
	{
		String cleaned = getDialableNumber(number);
		try
		{
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call,
			// so no call permission is needed.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + cleaned));
			context.startActivity(callIntent);
		}
		catch (Exception e)
		{
			showToast(context, context.getString(R.string.error_cannot_place_call));
			Log.e("AppUtil", "Call failed to " + cleaned, e);
		}
	}

	public static void callPhoneNumber(Context context, String number)
	{
		dialPhone(context, number);
	}

	public static void launchBrowser(Context context, String url)
	{
		openUrl(context, url);
	}

	public static void openInBrowser(Context context, String url)
	{
		openUrl(context, url);
	}

	public static void launchBrowser(Context context, URL url)
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
            // A null URL fails inside this try as well, so it also ends in the browser toast.
            i.setData(Uri.parse(url.toExternalForm()));
            context.startActivity(i);
		}
		catch(Exception e)
		{
			showToast(context, "Could not launch browser");
			Log.e("AppUtil", "Intent calling external browser failed", e);
		}
	}
	
	public static void openUrl(Context context, String url)
	{
		// create the URL object
		URL parsedUrl = null;
		try {
			// A malformed string is only logged and leaves parsedUrl null, which launchBrowser
			// then turns into the "Could not launch browser" toast.
			parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
			Log.e("AppUtil", "Malformed URL", e);
		}
		
		launchBrowser(context, parsedUrl);		
	}
	
	/**
	 * Checks to see if Google Play Services are installed.
	 * @param context
	 * @return true if Play Services are installed and available otherwise false.
	 */
	public static boolean isPlayServicesAvailable(Context context) {
		int resultCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		// Zero is the Play Services success code; any other result, such as missing or outdated,
		// counts as unavailable.
		return (0 == resultCode);
	}
	
	public static void showKeyboard(EditText editText, Context context)
	{
		if (editText == null)
			return;
		
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it; a null field is ignored.
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}	
	
	public static void hideKeyboard(Context context)
	{
		if (!(context instanceof Activity))
			return;
		
		// The decor view's window token identifies the activity's window to the input method
		// manager; non-activity contexts and windowless activities are ignored.
		Activity activity = (Activity)context;
		View view = null;
		if (activity.getWindow() != null)
			view = activity.getWindow().getDecorView();
		
		if (view == null)
			return;
		
		InputMethodManager imm = (InputMethodManager)TheChurchApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static void refreshSupportActionBar()
	{
		// Only AppCompat activities are refreshed; for any other current activity, or none,
		// nothing happens.
		if (TheChurchApp.getCurrentActivity() instanceof androidx.appcompat.app.AppCompatActivity) {
			androidx.appcompat.app.AppCompatActivity baseActivity = (androidx.appcompat.app.AppCompatActivity)TheChurchApp.getCurrentActivity();
			baseActivity.supportInvalidateOptionsMenu();
		}		
	}
	
	public static void openChat()
	{
		// Returns when the chat provider instance has chat disabled or when no "chat" handler can
		// be created; otherwise navigates from the current activity.
		if (!ApplicationInstance.getChatProviderInstance().isChatEnabled())
			return;
		 
		NavigationHandler chatHandler = NavigationHandler.CreateHandler("chat", (String) null);
        if(chatHandler != null) 
        {
        	chatHandler.setExtraWithRootAppAssociation();
        	chatHandler.setExtraWithChatAssociation();
        	chatHandler.navigate(TheChurchApp.getCurrentActivity());
        }			
	}
	
	/**
	 * Dispatches any triggers that exist on the current application instance.
	 */
	public static void dispatchTriggersWhenReady() 
	{
		// Triggers run at once when MainActivity is current; otherwise a one-shot lifecycle
		// callback waits for the next MainActivity resume.
		if (TheChurchApp.getCurrentActivity() instanceof MainActivity) 
		{
			ApplicationInstance.getCurrentInstance().dispatchTriggers();
		}
		else
		{
			Application.ActivityLifecycleCallbacks handler = new Application.ActivityLifecycleCallbacks()
			{
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

				@Override
				public void onActivityStarted(Activity activity) {}

				@Override
				public void onActivityResumed(Activity activity) 
				{
					if (activity instanceof MainActivity) 
					{
						ApplicationInstance.getCurrentInstance().dispatchTriggers();
						// Unregistering inside the callback makes the dispatch happen once rather
						// than on every later resume.
						TheChurchApp.getInstance().unregisterActivityLifecycleCallbacks(this);
					}
				}

				@Override
				public void onActivityPaused(Activity activity) {}

				@Override
				public void onActivityStopped(Activity activity) {}

				@Override
				public void onActivitySaveInstanceState(Activity activity,Bundle bundle) {}
				
				@Override
				public void onActivityDestroyed(Activity activity) {}				
			};
			
			TheChurchApp.getInstance().registerActivityLifecycleCallbacks(handler);
		}		
	}
	
	/**
	 * Returns null unless the context is an activity whose intent holds a non-empty
	 * "associated_appkey" extra with an existing instance for that key; the activity's intent must
	 * not be null.
	 */
	public static ApplicationInstance getAssociatedInstance(Context context)
	{
		if (!(context instanceof Activity))
			return null;
		
		Activity sourceActivity = (Activity)context;
		String associatedAppKey = sourceActivity.getIntent().getStringExtra("associated_appkey");
	    if (!StringUtils.isNotEmpty(associatedAppKey))
	    	return null;

	    if (!ApplicationInstance.hasInstanceForKey(associatedAppKey))
	    	return null;
	    
		return ApplicationInstance.getInstance(associatedAppKey);		
	}
	
	public static boolean isAssociatedWithChat(Context context)
	{
		if (!(context instanceof Activity))
			return false;
		
		Activity sourceActivity = (Activity)context;
		// Any non-empty value counts; the value itself is not examined.
		String associatedChat = sourceActivity.getIntent().getStringExtra("associated_chat");
	    if (!StringUtils.isNotEmpty(associatedChat))
	    	return false;
	    
		return true;		
	}
 
	public static Date getNow()
	{
		// Current time from a fresh Calendar; getNowMillis, now and getTimestamp all derive from
		// it.
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime();
	}
	
	public static long getNowMillis()
	{
		return getNow().getTime();
	}

	public static Date now()
	{
		return getNow();
	}

	/**
	 * @return the seconds since 1970
	 */
	public static long getTimestamp()
	{
		// Integer division truncates, so 12,999 ms becomes 12 seconds.
		return getNowMillis() / 1000;
	}

	/**
	 * Returns the install uid, made and kept on first use.
	 */
	public static String getOrCreateUID()
	{
		// The stored value is created once and returned on every later call, so callers share one
		// id per install.
		String uid = getAppInstallUid();
		if (uid == null)
		{
			// nextLong modulo Long.MAX_VALUE lies within plus or minus (MAX - 1), so its absolute
			// value is 0 to MAX - 1 and adding 1 gives 1 to MAX; the id is therefore always
			// positive, which getAppInstallUid requires.
			long newUid = Math.abs(new Random().nextLong() % Long.MAX_VALUE) + 1;
			// commit() writes synchronously, so the id is on disk before it is returned.
			TheChurchApp.getDefaultPreferences().edit().putLong("app_install_uid", newUid).commit();
			uid = String.valueOf(newUid);
		}
		return uid;
	}
	
	public static String getAppInstallUid()
	{
		SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
		long uid = prefs.getLong("app_install_uid", 0L);
		// Zero is the default for a missing key, so only positive values count as a stored id.
		if (uid > 0)
			return String.valueOf(uid);
		else
			return null;
	}
	
	public static String getUserInstallId()
	{
		// The id is kept in the no-backup preferences; a value found in the default preferences is
		// moved there and removed from the old store.
		SharedPreferences noBackupPrefs = TheChurchApp.getNoBackupPreferences();		
		String userInstallId = noBackupPrefs.getString("user_install_id", null);
		if (userInstallId == null) {
			SharedPreferences defaultPrefs = TheChurchApp.getDefaultPreferences();
			userInstallId = defaultPrefs.getString("user_install_id", null);
			defaultPrefs.edit().remove("user_install_id").commit();
			noBackupPrefs.edit().putString("user_install_id", userInstallId).commit();
		}
		
		// Runs when neither store had an id; a random UUID is created and saved, so later calls
		// return the same string.
		if (userInstallId == null) {
			userInstallId = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = noBackupPrefs.edit();
			editor.putString("user_install_id", userInstallId);
			editor.commit();
		}
		
		return userInstallId;
	}
	
	/**
	* Returns the resource stored in the resource file. Returns the float as a primitive,
	* or 1 if the resource is not a float.
	*
	* @param resId Identifier for the resource that is asked for
	*/
	public static float getResourceFloat(int resId) {
		TypedValue value = new TypedValue();
		Resources res = TheChurchApp.getAppContext().getResources();
		// Passing true resolves resource references to their final value before the type is
		// checked.
		res.getValue(resId, value, true);
		float result = 1;
		// Any resource that is not a float, such as a dimension or an integer, yields the default
		// of 1.
		if (value.type == TypedValue.TYPE_FLOAT) {
			result = value.getFloat();
		}
		return result;
	}
    
    /**
     * Refreshes the Security provider if needed (to support newer TLS protocols).
     */
    public static void updateSecurityProvider(Context context)
    {
        // ProviderInstaller is only tried when Play Services are available; a failure is logged
        // and the app continues with the current provider.
        if (AppUtil.isPlayServicesAvailable(context)) {
            try {
                com.google.android.gms.security.ProviderInstaller.installIfNeeded(context);
            } catch (Exception e) {
                Log.e("SecurityException", "Could not update Security Provider.");
            }
        }
    }
	
	public static Context getAppContext()
	{
		return TheChurchApp.getAppContext();
	}

	public static Context getContext()
	{
		return getAppContext();
	}

	public static String getApplicationPackageName()
	{
		return getAppContext().getPackageName();
	}

	public static String getSDKVersion()
	{
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getVersionName()
	{
		try
		{
			// Version name of this package, or null when the package info cannot be found.
			return getAppContext().getPackageManager().getPackageInfo(getApplicationPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("AppUtil", "Package info not found", e);
			return null;
		}
	}

	public static void setMarginStart(ViewGroup.MarginLayoutParams marginLayoutParams, int marginStart)
	{
		// A null params object is ignored; start and end margins follow the layout direction
		// instead of fixed left and right.
		if(marginLayoutParams == null) {
			return;
		}

		marginLayoutParams.setMarginStart(marginStart);
	}

	public static void setMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams, int marginEnd)
	{
		if(marginLayoutParams == null) {
			return;
		}

		marginLayoutParams.setMarginEnd(marginEnd);
	}
}
