/*
 * Hosts a WebView that shows either inline HTML passed in the intent extras or the URL in the
 * intent data, and turns tapped links into native actions. onCreate binds the WebView to a client
 * whose callbacks forward to the private shouldOverrideUrlLoading, onPageFinished and
 * onReceivedError methods. It then reads the intent, applies the modifiers, sets the title, loads
 * the content and wires the bottom bar, in that order. The flag fields are shared state: modifiers
 * and internalBrowser link parameters write them, and updateInternalBrowser applies them to the
 * bars and reloads the page. Each tapped URL goes through an ordered chain of matchers, and the
 * WebView loads it itself only when no matcher claims it.
 */
package com.lanmetra.thechurchapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.NetUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * BrowserActivity handles secondary HTML content. It accepts the following modifiers:
 * 
 * hideNavBar - hides the top navigation bar
 * showTabBar - shows the bottom tab bar
 * showBrowserBar - shows the bottom browser bar with back, forward, refresh, and action buttons
 * 
 * lanmetra://internalBrowser links take a &link= value, which is opened through the
 * navigation handlers, and also accept the following parameters:
 * 
 * &interceptBackButton=            When true, hitting the back button closes the internal browser
 * &hideNavBar=						When true, the nav bar is hidden
 * &showTabBar=						When true, the tab bar is shown at the bottom of the activity
 * &showBrowserBar=					Shows the bottom browser bar with back, forward, refresh, and action buttons
 * &clickOpensExternalBrowser=		When true, the link is opened in the external browser
 * &title=							Changes the title of the window to whatever you type after title=
 * 
 */
public class BrowserActivity extends StatefulActivity {

	private static final int LAYOUT = R.layout.browser;

	private static final String TAG = "BrowserActivity";

	// Instantiate variables for working with values passed in from handler
	private WebView webView;
	/**
	 * Filled by getHandlerData: originalUrl from the intent's data URI, pageTitle and pageContent
	 * from its "title" and "content" extras; all stay null when the intent carries no data.
	 */
	private String originalUrl;
	private String pageTitle;
	private String pageContent;
	
	/**
	 * Layout flags read by updateInternalBrowser. setupModifiers can only turn flags on, while an
	 * internalBrowser link can set each to 0 or 1; a parameter missing from the link keeps the
	 * flag's current value.
	 */
	private boolean hideNavBar = false;
	private boolean showTabBar = true;
	private boolean showBrowserBar = false;
	private boolean clickOpensExternalBrowser = false;
	private boolean isInterceptingBack = false;

	/**
	 * History URL given to inline HTML in loadContent; onReceivedError recognizes it as a failing
	 * URL and reloads pageContent instead of showing an error.
	 */
	private static final String HISTORY_URL = "http://dynamic-content/";

	private static final String PROBLEM_CONTENT = "<p>&#8220;Have this attitude in yourselves which was also in Christ Jesus&#8230;,&#8221; (Philippians 2:5).</p>"
			+ "<p>What is your attitude as you face a new day? \u00c2 Decide now what it will be. \u00c2 \u00c2 \u00c2 That&#8217;s right, right now. \u00c2 Don&#8217;t wait on the circumstances of the moment to determine your attitude&#8211;the unexpected pop quiz, dealing with an unreasonable supervisor, indifferent coworkers, strained relationships, and other endless possibilities. \u00c2 Over such things you have absolutely no control. \u00c2 The one thing that remains for you, and only you, to control is your attitude. \u00c2 In an out-of-control world it is the one thing you can<br />predetermine.</p>"
			+ "<p>Predetermine your attitude right now. \u00c2 Don&#8217;t wait!</p>"
			+ "<br />  <a rel=\"nofollow\" href=\"http://feeds.wordpress.com/1.0/gocomments/sample-blog.example/79/\"><img alt=\"\" border=\"0\" src=\"http://stats.wordpress.com/b.gif?host=sample-blog.example&amp;blog=18812377&amp;post=79&amp;subd=sampleblog&amp;ref=&amp;feed=1\" width=\"1\" height=\"1\" />";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LAYOUT);

		// The order matters: webView must be bound before setupModifiers, which may reload it, and
		// before loadContent. getHandlerData must run before setPageTitle and loadContent, which
		// read the fields it fills.
		setWebView();
		getHandlerData();
		setupModifiers();
		setPageTitle();
		loadContent();
		setupListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through WebView history only when back is not intercepted and
		// there is a page to return to. When intercepted, closeIfInterceptingBack finishes the
		// activity and returns true, so the event still falls through to the superclass. Because
		// of the && chain, closeIfInterceptingBack runs only for the back key.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !closeIfInterceptingBack() && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled =  super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The app-wide menu is added only when this activity is not hosted as a subtab; returning
		// true lets the menu show either way.
		if (!isChildOfSubtabs()) {
			ApplicationStructure.populateMenu(menu);
		}

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// Every selection is handed to ApplicationStructure, and true is returned whatever the
		// superclass decided.
		ApplicationStructure.menuItemSelected(item, this);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		TheChurchApp.registerPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		TheChurchApp.registerResume(this);
		// Reapplies the flag state to the bars on every resume, which also reloads the current
		// page.
		updateInternalBrowser();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Determine if we're actually leaving the
		// application (or if the system is just killing this activity)
		if (this.isFinishing()) {
			TheChurchApp.applicationMightClose();
		}
	}

	/**
	 * Called last in onCreate because the listeners use webView. The back and forward buttons are
	 * enabled from the WebView's history each time refreshToolbar runs.
	 */
	private void setupListeners() {
		LinearLayout browserBar = (LinearLayout) findViewById(R.id.browser_bar);
		ImageButton backButton = (ImageButton) findViewById(R.id.browser_back);
		ImageButton forwardButton = (ImageButton) findViewById(R.id.browser_forward);
		ImageButton refreshButton = (ImageButton) findViewById(R.id.browser_refresh);
		ImageButton actionButton = (ImageButton) findViewById(R.id.browser_actions);

		refreshToolbar();

		webView.setOnTouchListener(getWebViewOnTouchListener());
		backButton.setOnClickListener(getBackOnClickListener());
		forwardButton.setOnClickListener(getForwardOnClickListener());
		refreshButton.setOnClickListener(getRefreshOnClickListener());
		actionButton.setOnClickListener(getActionsOnClickListener());
	}

	private android.view.View.OnClickListener getActionsOnClickListener() {
		return new View.OnClickListener() {

			public void onClick(View view) {
				showActionsDialog();
			}
		};
	}

	private android.view.View.OnClickListener getRefreshOnClickListener() {
		return new View.OnClickListener() {

			public void onClick(View view) {
				webView.reload();
			}
		};
	}

	private android.view.View.OnClickListener getForwardOnClickListener() {
		return new View.OnClickListener() {

			public void onClick(View view) {
				webView.goForward();
				refreshToolbar();
			}
		};
	}

	private android.view.View.OnTouchListener getWebViewOnTouchListener() {
		return new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent motionEvent) {
				refreshToolbar();
				// Returning false leaves the touch unconsumed, so the WebView still scrolls and
				// follows links; the touch only serves as a cue to update the buttons.
				return false;
			}
		};
	}

	private android.view.View.OnClickListener getBackOnClickListener() {
		return new View.OnClickListener() {

			public void onClick(View view) {
				webView.goBack();
				refreshToolbar();
			}
		};
	}

	/**
	 * Hands the URL to any app that can view the given MIME type through an ACTION_VIEW intent.
	 */
	private void launchUsingNativeIntent(String url, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);

		intent.setDataAndType(uri, type);
		startActivity(intent);
	}

	private boolean launchedMP3(String url) {
		boolean didLaunch = false;

		if (url.contains(".mp3")) {
			launchUsingNativeIntent(url, "audio/mp3");
			didLaunch = true;
		}

		return didLaunch;
	}
	
	private boolean launched3GP(String url) {
		boolean didLaunch = false;

		if (url.contains(".3gp")) {
			launchUsingNativeIntent(url, "video/3gp");
			didLaunch = true;
		}

		return didLaunch;
	}
	
	private boolean launchedMP4(String url) {
		boolean didLaunch = false;

		if (url.contains(".mp4")) {
			launchUsingNativeIntent(url, "video/mp4");
			didLaunch = true;
		}

		return didLaunch;
	}
	
	private boolean launchedHandler(String url) {
		boolean didLaunch = false;
		
		// Use regular expressions to grab out
		// the parameters from the url.
		String pattern = "lanmetra://([a-zA-Z 0-9]+)\\?link=([.[^&]]+)&?(.*)";
		// Inside the character class, [.[^&]] is the union of a literal dot and every non-&
		// character, so the link group takes everything up to the first &.
		Pattern handlerPattern = Pattern.compile(pattern,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = handlerPattern.matcher(url);

		// If there is a match, create a navigation item
		if (matcher.matches()) {
			String name = matcher.group(1);
			String link = matcher.group(2);
			String params = matcher.group(3);
						
			// Retrieve the optional parameters from the link and
			// grab the parameters into a hashmap that we can pass along
			// to create the navigation item
			HashMap<String, String> parameters = getHashMapFromUrlParameters(params);

			// Loads the handler on top of this activity, passing "BrowserActivity" as the caller
			// name.
			NavigationItem navigationItem = createNavigationItem(name, name, link, parameters);
			NavigationHandler.loadHandler("BrowserActivity", navigationItem.getNavigationHandler(), this);
			
			didLaunch = true;
		}

		return didLaunch;
	}	
	
	/**
	 * Splits "a=1&b=2" into {a=1, b=2}. A null or empty input gives an empty map; a repeated name
	 * keeps its last value; in "a=b=c" only "b" is kept as the value of "a".
	 */
	private HashMap<String, String> getHashMapFromUrlParameters(String params) {
		HashMap<String, String> hash = new HashMap<String, String>();
		
		if (!LangUtil.isEmpty(params)) {
			String[] paramsArr = params.split("&");									

			for(int i = 0; i < paramsArr.length; i++) {
				String[] nameValuePair = paramsArr[i].split("=");
				// Parameters without a value are stored with an empty value
				hash.put(nameValuePair[0], nameValuePair.length > 1 ? nameValuePair[1] : "");
			}
		}
		return hash;
	}

	/**
	 * Only a URL that is exactly the phone prefix followed by digits matches; the number passed on
	 * is whatever remains after the prefix replacement.
	 */
	private boolean launchedTelephoneHandler(String url) {
		boolean didLaunch = false;

		String pattern = "subsplash://phone\\?number=[0-9]+";
		final Pattern telPhone = Pattern.compile(pattern,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = telPhone.matcher(url);

		if (matcher.matches()) {
			String number = url.replace("lanmetra://phone?number=", "");
			AppUtil.callPhoneNumber(this, number);
			didLaunch = true;
		}

		return didLaunch;
	}

	/**
	 * The subject, address and body groups are greedy and matched in that fixed order. Each is
	 * URL-decoded before it goes into the send intent, and the user picks the mail app from a
	 * chooser.
	 */
	private boolean launchedEmailHandler(String url) {
		boolean didLaunch = false;

		String pattern = "subsplash://email\\?subject=(.+)&address=(.+@.+\\..+)&body=(.+)";
		final Pattern email = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = email.matcher(url);

		if (matcher.matches()) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { URLDecoder.decode(matcher.group(2)) });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, URLDecoder.decode(matcher.group(1)));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, URLDecoder.decode(matcher.group(3)));
			emailIntent.setType("plain/text");

			String chooserMessage = getString(R.string.email_chooser);
			startActivity(Intent.createChooser(emailIntent, chooserMessage));
			didLaunch = true;
		}

		return didLaunch;
	}
	
	/**
	 * Returns group 1 when the whole URL matches the pattern, otherwise defaultValue. The pattern
	 * must capture at least one group for a match to be used.
	 */
	private String getParameterValue(String url, String pattern, String defaultValue) {
		Pattern handlerPattern = Pattern.compile(pattern,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = handlerPattern.matcher(url);

		String value = defaultValue;
		
		if (matcher.matches() && matcher.groupCount() > 0) {
			value = matcher.group(1);
		}
		
		return value;
	}
	
	/**
	 * The default is turned into "1" or "0" so that a match and a miss are both parsed the same
	 * way: "...&hideNavBar=0" gives false, and an absent name gives the default. A value that
	 * fails to parse is logged and the default kept.
	 */
	private boolean getBooleanParameterValue(String url, String pattern, boolean defaultValue) {		
		boolean value = defaultValue;
		try {
			String defaultInt = (defaultValue ? "1" : "0");
			String valueStr = getParameterValue(url, pattern, defaultInt);
			int valueInt = new Integer(valueStr);
			value = (valueInt != 0);
		}
		catch (NumberFormatException e) {
			Log.e(TAG, e.toString());			
		}
		
		return value;
	}
	
	/**
	 * The leading ".+" means the name must follow at least one character, and only a single 0 or 1
	 * digit is accepted; the other boolean getters below share this form and default to the
	 * current field value.
	 */
	private boolean getHideNavBarParameter(String url) {
		String pattern = ".+hideNavBar=([0-1])&*.*";	
		return getBooleanParameterValue(url, pattern, hideNavBar);
	}
	
	private boolean getShowTabBarParameter(String url) {
		String pattern = ".+showTabBar=([0-1])&*.*";	
		return getBooleanParameterValue(url, pattern, showTabBar);
	}	
	
	private boolean getShowBrowserBarParameter(String url) {
		String pattern = ".+showBrowserBar=([0-1])&*.*";	
		return getBooleanParameterValue(url, pattern, showBrowserBar);
	}
	
	private boolean getClickOpensExternalBrowserParameter(String url) {
		String pattern = ".+clickOpensExternalBrowser=([0-1])&*.*";	
		return getBooleanParameterValue(url, pattern, clickOpensExternalBrowser);
	}	
	
	/**
	 * Falls back to the title bar's current title. The value is then URL-decoded, so
	 * "title=My+Page%21" becomes "My Page!".
	 */
	private String getTitleParameter(String url) {
		String pattern = ".+title=([.[^&]]+)&*.*";
		String title = getParameterValue(url, pattern, getTitleBar().getTitle());
		return URLDecoder.decode(title);
	}
	
	
	private boolean getIsInterceptingBackParameter(String url) {
		String pattern = ".+interceptBackButton=([0-1])&*.*";	
		return getBooleanParameterValue(url, pattern, isInterceptingBack);
	}
	
	/**
	 * Reapplies the flags while keeping the current title.
	 */
	private void updateInternalBrowser() {
		updateInternalBrowser(getTitleBar().getTitle());	
	}
	
	/**
	 * Applies all three bars from the flags: the browser bar inside this layout, the tab bar on
	 * the current application instance and the title bar. The page is then reloaded.
	 */
	private void updateInternalBrowser(String title) {
		
		LinearLayout browserBar = (LinearLayout) findViewById(R.id.browser_bar);
		browserBar.setVisibility(showBrowserBar ? View.VISIBLE : View.GONE);

		ApplicationInstance.getCurrentInstance().setTabVisibility(showTabBar ? View.VISIBLE : View.GONE);
		getTitleBar().setVisibility(!hideNavBar ? View.VISIBLE : View.GONE);
		getTitleBar().setTitle(title);		
		
		reloadBrowser();
	}
	
	/**
	 * Handles the internalBrowser form, which reconfigures this activity instead of opening a new
	 * one. All flags and the title are read from the whole URL before the bars are updated. Only
	 * after that is the decoded link launched.
	 */
	private boolean launchedInternalBrowserHandler(String url) {
		boolean didLaunch = false;

		// Use regular expressions to grab out
		// the parameters from the url.
		String pattern = "subsplash://internalBrowser\\?link=([.[^&]]+)&?(.*)";
		Pattern handlerPattern = Pattern.compile(pattern,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = handlerPattern.matcher(url);

		// If there is a match, create a navigation item
		if (matcher.matches()) {
			String link = matcher.group(1);
			
			// Retrieve the settings for the browser
			hideNavBar = getHideNavBarParameter(url);
			// Each parameter is looked up anywhere in the URL, so its position among the others
			// does not matter.
			showTabBar = getShowTabBarParameter(url);
			showBrowserBar = getShowBrowserBarParameter(url);
			clickOpensExternalBrowser = getClickOpensExternalBrowserParameter(url);
			isInterceptingBack = getIsInterceptingBackParameter(url);
			String title = getTitleParameter(url);
			
			updateInternalBrowser(title);
			launchLink(link);
			didLaunch = true;
		}

		return didLaunch;
	}

	/**
	 * Decodes the link once more and drops an empty link or "about:blank" (in any letter case).
	 * The flag chooses an external or internal browser handler, and that name is used both as item
	 * name and handler type.
	 */
	private void launchLink(String myLink) {
		String link = URLDecoder.decode(myLink);

		if (!LangUtil.isEmpty(link) && !link.toLowerCase().equals("about:blank")) {
			String name = clickOpensExternalBrowser ? "externalBrowser" : "internalBrowser";			
			NavigationItem navigationItem = createNavigationItem(name, name, link, null);
			NavigationHandler.loadHandler("BrowserActivity", navigationItem.getNavigationHandler(), this);
		}
	}

	private boolean didLaunchNatively(String url) {
		boolean didLaunch = false;
		
		didLaunch = launchedTelephoneHandler(url) ||
					launchedEmailHandler(url) ||
					launchedInternalBrowserHandler(url) ||
					launchedHandler(url) ||
					launchedMP3(url) ||
					launchedMP4(url) ||
					launched3GP(url);

		return didLaunch;
	}
	
	/**
	 * Only logs whether URLUtil considers the URL valid; callers in this class ignore the returned
	 * value.
	 */
	private boolean checkURLValidity(String url) {
		boolean value = URLUtil.isValidUrl(url);

		String validText = (value) ? "valid" : "not valid!";		
		String logText = url + " is " + validText;
		Log.i(TAG, logText);
		
		return value;
	}
	
	private boolean shouldOverrideUrlLoading(WebView view, String url) {
		checkURLValidity(url);
		AppUtil.debugToast(this, "Loading URL");
		
		// True tells the WebView the URL was handled here and must not be loaded; false lets the
		// WebView load it normally.
		return this.didLaunchNatively(url);
	}

	private void onPageFinished(WebView view, String url) {		
		// The page's own title is used only when the intent supplied no title.
		if (LangUtil.isBlank(pageTitle)) {
			setTitle(view.getTitle());
		}

		showContent();

		// Make sure there is scrollability
		view.requestFocus(View.FOCUS_DOWN);
	}

	private void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
		// The inline HTML's history entry may fail to load on return visits; its content is
		// reloaded from pageContent rather than reported as an error.
		if (HISTORY_URL.equals(failingUrl)) {
			webView.loadData(pageContent, "text/html", "utf-8");
		} else {
			// Handle the error            		
			String errorText = getString(R.string.error_sorry);
			String t = errorText + " " + description;
			Toast.makeText(this, t,	Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The anonymous client only forwards to the activity's private callbacks, so navigation logic
	 * stays in this class.
	 */
	private WebViewClient getWebViewClient() {
		final BrowserActivity activity = this;

		WebViewClient retval = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView destinationWebView,
					String url) {
				return activity.shouldOverrideUrlLoading(destinationWebView, url);                
			}

			@Override
			public void onPageFinished(WebView destinationWebView, String url) {
				activity.onPageFinished(destinationWebView, url);
			}

			@Override
			public void onReceivedError(WebView destinationWebView, int errorCode, String description, String failingUrl) {
				activity.onReceivedError(destinationWebView, errorCode, description, failingUrl);
			}
		};

		return retval;
	}

	private void setWebView() {
		webView = (WebView) findViewById(R.id.browser_webview);
		// JavaScript must be on for pages that rely on scripts; the client set below intercepts
		// every link the page navigates to.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);      

		webView.setWebViewClient(getWebViewClient());

		webView.requestFocus(View.FOCUS_DOWN);
	}

	private void getHandlerData() {
		Intent i = getIntent();

		// Without a data URI an error is shown and the fields stay null; the later steps in
		// onCreate still run.
		if (i.getData() == null) {
			this.showError(getString(R.string.error_webview_error));
		} else {
			originalUrl = i.getData().toString();
			pageTitle = i.getExtras().getString("title");
			pageContent = i.getExtras().getString("content");
		}
	}
	
	/**
	 * The "modifier" extra is a whitespace-separated list read in any letter case, such as
	 * "hideNavBar showBrowserBar", which sets both flags. Unknown words are ignored, and the bars
	 * are updated only when the extra is non-empty.
	 */
	private void setupModifiers() {
		String modifier = getIntent().getExtras().getString("modifier");

		if (modifier != null && !modifier.equals("")) {
			String[] params = modifier.split("\\s+");

			for (int i = 0; i < params.length; i++) {
				String param = params[i].toLowerCase();

				if (param.equals("hidenavbar")) {
					// Hides the navigation bar
					hideNavBar = true;
				} else if (param.equals("showtabbar")) {
					// Shows the tab bar
					showTabBar = true;
				} else if (param.equals("showbrowserbar")) {
					// Shows the bottom browser bar with
					// back, forward, refresh, and action buttons
					showBrowserBar = true;
				}
			}			
			
			updateInternalBrowser();
		}
	}
	
	/**
	 * The supplied title wins; otherwise the raw URL serves as the title until onPageFinished can
	 * replace it with the page's title.
	 */
	private void setPageTitle() {
		if (LangUtil.isNotBlank(pageTitle)) {
			setTitle(pageTitle);
		} else {
			setTitle(originalUrl);
		}
	}

	private void loadContent() {
		// Inline HTML takes priority over the URL and is loaded under HISTORY_URL so its history
		// entry can be recognized later.
		if (LangUtil.isNotBlank(pageContent)) {			
			webView.loadDataWithBaseURL(null, pageContent, "text/html", "utf-8",
					BrowserActivity.HISTORY_URL);
			showContent();
		} else {
			checkURLValidity(originalUrl);
			webView.loadUrl(originalUrl);  
		}
	}
	
	/**
	 * Builds a non-subtab navigation item whose default handler is resolved from handlerType and
	 * fed the link as its feed URI; each extra, when given, is copied into the handler.
	 */
	private NavigationItem createNavigationItem(String name, String handlerType, String link, HashMap<String, String> extras) {
		NavigationItem navigationItem = new NavigationItem(false);
		navigationItem.setName(name);
		navigationItem.getDefaultHandler().resolveType(handlerType);
		navigationItem.getDefaultHandler().setSubtabHandler(false);
		navigationItem.getDefaultHandler().setFeedUri(link);
				
		if (extras != null) {
			Iterator<Map.Entry<String, String>> iter = extras.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				navigationItem.getDefaultHandler().setExtra(entry.getKey(), entry.getValue());
			}
		}
				
		return navigationItem;
	}		

	private void showActionsDialog() {
		String[] actions = { "Open in Browser", "Mail Link to this Page", "Post Link to Twitter", "Post Link to Facebook" };
		AlertDialog.Builder storyDialog = new AlertDialog.Builder(this);

		storyDialog.setTitle("Actions");
		storyDialog.setItems(actions, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				Context context = BrowserActivity.this;
				
				// whichButton is the index into the actions array, so the cases must stay in the
				// array's order. Cases 2 and 3 only show a debug toast.
				switch (whichButton) {

				case 0:
					// Launch Browser:
					AppUtil.launchBrowser(context, webView.getUrl());
					break;
				case 1:
					// Mail link to this page:
					AppUtil.shareEmail(context, context.getString(R.string.email_share_subject), webView.getUrl());
					break;
				case 2:
					// Post Link to Twitter					
					AppUtil.debugToast(context, "Post Link to Twitter");
					break;
				case 3:
					// Post Link to Facebook
					AppUtil.debugToast(context, "Post Link to Facebook");
					break;
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel */
			}
		});

		storyDialog.show();
	}

	/**
	 * Looks the buttons up again on each call and enables each only when the WebView has history
	 * in that direction.
	 */
	private void refreshToolbar() {
		ImageButton backButton = (ImageButton) findViewById(R.id.browser_back);
		ImageButton forwardButton = (ImageButton) findViewById(R.id.browser_forward);

		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
	}

	private void checkConnectivity() {
		if (NetUtil.isConnected()) {
		}
	}
	
	/**
	 * When back is intercepted, the activity finishes instead of stepping back through history;
	 * the result tells onKeyDown that it closed.
	 */
	private boolean closeIfInterceptingBack() {
		boolean didClose = false;
		
		if (isInterceptingBack) {
			didClose = true;
			this.finish();
		}
		
		return didClose;
	}
	
	/**
	 * updateInternalBrowser can run before webView is bound, so the null check keeps that case
	 * from failing.
	 */
	private void reloadBrowser() {
		if (webView != null) {
			webView.reload(); 
		}
	}
}
