/*
 * Hosts a WebView browser screen that is driven by a BrowserHandler. initializeContent reads the
 * handler's content URI and the activity's intent extras, then applies modifiers, wires the
 * browser-bar buttons and loads either inline HTML as a base64 data URL or the handler URL with
 * headers from HeaderRegistry. Every navigation the page starts passes through
 * shouldOverrideUrlLoading, which tries a chain of launchers for custom schemes, media files,
 * PDFs, mail, sms, tel and callback URIs before the WebView may load it. Load and auth errors feed
 * back into the handler and into the isErrorActive and needsReloadForAuth flags, which decide
 * whether loadContent reloads. A page can request its location through a callback URI; the result
 * returns to the page as a JavaScript call.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.GestureHandler;
import com.lanmetra.thechurchapp.api.JavascriptBridge;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.LocationUtil;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that implements a browser view.
 */
public class BrowserFragment extends HandlerFragment implements GestureHandler.ContentGestureListener {

    // *****************************************************************************************
    // Constants
    // *****************************************************************************************

    private static final String SHOW_BROWSER_BAR = "showBrowserBar";
    /**
     * Used as the log tag, as the origin passed to NavigationHandler.loadHandler and as the tag
     * for the StringUtils parse helpers.
     */
    private final static String TAG = "BrowserFragment";

    /**
     * Default value of getLinkParameter; launchLink ignores it, and onBackKeyPressed loads it to
     * blank the page when it leaves history navigation.
     */
    private static final String WEBVIEW_BLANK = "about:blank";

    // *****************************************************************************************
    // Fields
    // *****************************************************************************************

    protected JavascriptBridge jsManagerCompat = null;
    /**
     * Created in setupListeners and released in removeListeners; its touch reports refresh the
     * enabled state of the back and forward buttons.
     */
    private GestureHandler gestureManager = null;
    /**
     * Both come from the activity intent extras "title" and "content". A non-blank pageContent
     * makes loadContent render it instead of originalUrl.
     */
    private String pageTitle, pageContent;

    // user
    private boolean hideNavBar = false;
    /**
     * Decides whether the browser_bar view is shown. It is set from the handler name, from handler
     * showBrowserControls, from the "showbrowserbar" modifier or from a showBrowserBar=0/1 URL
     * parameter.
     */
    private boolean showBrowserBar = false;
    /**
     * Set by setErrorActive and cleared when loadContent loads the URL again; while true,
     * showContent does nothing and showLoading always runs.
     */
    private boolean isErrorActive = false;
    /**
     * When true, a back press finishes the activity instead of stepping back through WebView
     * history.
     */
    private boolean isInterceptingBack = false;

    // error handling
    protected boolean initialLoadComplete = false;
    /**
     * Set on an auth error, or while the handler is validating auth, so the next loadContent
     * reloads even after the first page has finished.
     */
    private boolean needsReloadForAuth = false;

    /**
     * Subclasses set this to stop onPageFinished from copying the document title onto the screen
     * title.
     */
    protected boolean suppressWebViewTitle = false;
    /**
     * At most one location request is pending at a time. handleCallbackWithContent starts no new
     * one while this is non-null, and the callback clears it before answering the page.
     */
    private LocationUtil.LocationCallback currentLocationCallback = null;

    /**
     * originalUrl is the URL loadContent requests. pageUrl is the page currently loading;
     * onPageStarted updates it and onReceivedError uses it to drop errors from other URLs.
     */
    protected String originalUrl;
    protected String pageUrl;
    private WebView webView;

    /**
     * Chooses whether launchLink opens links with the "externalBrowser" or the "internalBrowser"
     * handler type; an omitted URL parameter keeps the previous value.
     */
    private boolean clickOpensExternalBrowser = false;

    // Required default constructor
    public BrowserFragment() {}

    public BrowserFragment(NavigationHandler handler) {
        super(handler);
    }

    // *****************************************************************************************
    // My Methods
    // *****************************************************************************************

    private boolean closeIfInterceptingBack() {
        // Returns true once the activity is finishing, so onBackKeyPressed skips the history step.
        if (isInterceptingBack) {
            getActivity().finish();
            return true;
        }

        return false;
    }

    /**
     * Creates a new action item.
     * @param name    The display name.
     * @param type    The action type name.
     * @param data    The data for the action.
     * @param params  The parameters for the action.
     * @return     The new action item.
     */
    private NavigationItem createNavigationItem(String name, String type, String data, HashMap<String, String> params) {
        // The handler is built from type and data, then every params entry is copied onto it as an
        // extra; a null params map leaves it with no extras.
        NavigationItem result = new NavigationItem(false);

        // set the name
        result.setName(name);

        // get the action
        result.setNavigationHandler(NavigationHandler.CreateHandler(type, data));

        // check for params
        if (params != null) {
            // Extras are applied in HashMap iteration order, so no order among them can be relied
            // on; keys are unique, so no extra is set twice.
            for (Map.Entry<String, String> entrySet : params.entrySet()) {
                String key = entrySet.getKey();
                String value = entrySet.getValue();
                NavigationHandler action = ((NavigationItem)result).getNavigationHandler();
                action.setExtra(key, value);
            }
        }

        // return the result
        return result;
    }

    /**
     * Every callback reaches the fragment through a WeakReference, so the WebView client does not
     * keep it alive. Once the fragment is gone, callbacks return early, and
     * shouldOverrideUrlLoading returns false, letting the WebView load the URL itself.
     */
    private WebViewClient createWebViewClient() {
        final WeakReference<BrowserFragment> fragmentReference = new WeakReference<>(this);

        return new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                BrowserFragment fragment = fragmentReference.get();
                if (fragment == null)
                    return;
                fragment.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                BrowserFragment fragment = fragmentReference.get();
                if (fragment == null)
                    return;
                fragment.onPageStarted(view, url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                BrowserFragment fragment = fragmentReference.get();
                if (fragment == null)
                    return;
                // The older error callback carries no headers, so null is passed; onReceivedError
                // then finds no Content-Length for an auth error.
                fragment.onReceivedError(view, errorCode, description, null, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
            {
                BrowserFragment fragment = fragmentReference.get();
                if (fragment == null)
                    return;
                fragment.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                BrowserFragment fragment = fragmentReference.get();
                if (fragment == null)
                    return;
                // HTTP status failures take the same path as network errors, using the status code
                // as errorCode, so HeaderRegistry.isAuthError can classify it and the response
                // headers supply Content-Length.
                fragment.onReceivedError(view, errorResponse.getStatusCode(), errorResponse
                        .getReasonPhrase(), errorResponse.getResponseHeaders(), request
                        .getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error)
            {
                // Any SSL error cancels that load, and the fragment is not told, so none of the
                // error handling in onReceivedError runs for it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                BrowserFragment fragment = fragmentReference.get();
                if (fragment == null)
                    return false;
                // Returning true stops the WebView loading the URL; that happens when a launcher
                // took it or when it matches isLanmetraURI.
                return fragment.shouldOverrideUrlLoading(view, url);
            }

        };
    }

    /**
     * Answers only CURRENT_LOCATION requests whose callback has a name. It builds "name(args)"
     * from the callback's arg list and runs it in the page. Example: args [LAT, LNG, ERROR] with
     * location 1.5, 2.5 and no error gives "name(1.5,2.5,null)"; with no location and error
     * "denied" it gives "name(0,0,\"denied\")".
     */
    private void executeJSForCurrentLocation(BrowserHandler.RequestItem currentRequest, Location location, String errorMessage) {
        if ( currentRequest == null || currentRequest.id != BrowserHandler.RequestItem.RequestId.CURRENT_LOCATION || currentRequest.callback == null || !StringUtils.isNotEmpty(currentRequest.callback.name) )
            return;

        String callbackJS = "";

        for ( BrowserHandler.CallbackArg arg : currentRequest.callback.args ) {
            // LAT and LNG fall back to "0" when location is null; an unknown arg name adds an
            // empty string but keeps its comma slot.
            String argJS = "0";
            switch (arg.name) {
                case LAT:
                    if ( location != null )
                        argJS = Double.toString( location.getLatitude() );
                    break;
                case LNG:
                    if ( location != null )
                        argJS = Double.toString( location.getLongitude() );
                    break;
                case ERROR:
                    // The message is wrapped in double quotes to form a JS string literal; a null
                    // message becomes the JS literal null.
                    argJS = errorMessage != null ? String.format("\"%s\"", errorMessage) : "null";
                    break;
                default:
                    argJS = "";
                    break;
            }

            // add commas at end if needed
            argJS = String.format("%s%s%s", callbackJS, argJS, (currentRequest.callback.args.indexOf(arg) != currentRequest.callback.args.size() - 1) ? "," : "");

            // The running string is rebuilt on each pass as earlier text, then this arg, then a
            // comma unless indexOf puts this arg at the last index.
            callbackJS = argJS;
        }

        // now execute the js callback
        String javascript = String.format( "%s(%s)", currentRequest.callback.name, callbackJS );
        // jsManagerCompat is created in setupWebView and nulled in onDestroy; the null listener
        // means the script's result is not read.
        jsManagerCompat.evaluateScript(javascript, null);
    }

    private View.OnClickListener getActionsOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionsDialog();
            }
        };
    }

    private View.OnClickListener getBackOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After moving back, the toolbar is refreshed so the enabled state of both buttons
                // follows the new history position.
                webView.goBack();
                refreshToolbar();
            }
        };
    }

    /**
     * Reads group 1 of the pattern. A missing parameter defaults to the current value encoded as
     * "1" or "0", so the current value is kept. Any non-zero integer gives true, and a non-numeric
     * value is logged and also keeps currentValue. Example: "x?hideNavBar=1&y" yields "1", which
     * gives true.
     */
    private boolean getBooleanParameterValue(String url, String parameter, boolean currentValue) {
        try {
            String valueString = getParameterValue(url, parameter, currentValue ? "1" : "0");
            return (new Integer(valueString) == 0) ? false : true;
        } catch (NumberFormatException e) {
            Log.e(TAG, e.toString());
            return currentValue;
        }
    }

    private boolean getClickOpensExternalBrowserParameter(String url) {
        // Each boolean pattern needs at least one character before the name and captures a single
        // digit, 0 or 1, after it.
        return getBooleanParameterValue(url, ".+clickOpensExternalBrowser=([0-1])&*.*", clickOpensExternalBrowser);
    }

    private boolean getCloseParameter(String url) {
        // The default is false, so a URL without close=1 never closes the activity.
        return getBooleanParameterValue(url, ".+close=([0-1])&*.*", false);
    }

    private View.OnClickListener getForwardOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
                refreshToolbar();
            }
        };
    }

    /**
     * Reads values from the handler and the activity intent.
     */
    private void getHandlerData() {
        // originalUrl is reset first so that a handler with no content URI leads to showError
        // rather than reusing a URL from an earlier load.
        BrowserHandler browser = (BrowserHandler)handler;
        // Get link
        originalUrl = null;
        
    	if (handler != null && browser.getContentUri() != null) {
    		originalUrl = browser.getContentUri().toString();
        } 
        
    	if (originalUrl == null) {
            showError();
        } else {
			if (!isActivityContextAlive())
				return;

            // check for offline URL
            if (NetUtil.isOfflinePath(originalUrl)) {
                // Offline paths are turned into a URI string with NetUtil.toUri before loading.
                originalUrl = NetUtil.toUri(originalUrl).toString();
            }
            Log.d(TAG, "Original URL: " + originalUrl);

            // get the bundle extras
			Bundle extras = getActivity().getIntent().getExtras();

            // get the title and content
            if (extras != null) {
                // The extras belong to the hosting activity's intent, so the title and content are
                // read again every time the handler data is read.
                pageTitle = extras.getString("title");
                pageContent = extras.getString("content");
            }

            // do we need to show the bar?
            ActionHandler ai = handler;
            // A handler name containing "showBrowserBar" turns the bar on; showBrowserControls can
            // only turn it on, never off.
            showBrowserBar = ai != null && ai.getHandlerName() != null && ai.getHandlerName().contains(SHOW_BROWSER_BAR);
            if (browser.showBrowserControls) {
                showBrowserBar = true;
            }
        }
    
    }

    /**
     * Splits on "&" and then on "=". A key with no "=" maps to "", only the piece after the first
     * "=" is kept, and a repeated key keeps its last value. Example: "a=1&b" gives {a:"1", b:""};
     * empty input gives an empty map.
     */
    private HashMap<String, String> getHashMapFromUrlParameters(String parameters) {
        HashMap<String, String> result = new HashMap<String, String>();

        // check for even empty strings
        if (!LangUtil.isEmpty(parameters)) {

            // analyze it
            String[] params = parameters.split("&");
            for (int i = 0; i < params.length; i++) {
                String[] keyvalues = params[i].split("=");
                result.put(keyvalues[0], keyvalues.length > 1 ? keyvalues[1] : "");
            }
        }

        // return the result
        return result;
    }

    private boolean getHideNavBarParameter(String url) {
        return getBooleanParameterValue(url, ".+hideNavBar=([0-1])&*.*", hideNavBar);
    }

    private boolean getIsInterceptingBackParameter(String url) {
        return getBooleanParameterValue(url, ".+interceptBackButton=([0-1])&*.*", isInterceptingBack);
    }

    private String getLinkParameter(String url) {
        // The class [.[^&]] captures a run of characters other than '&'. The about:blank default
        // makes launchLink do nothing when no link is given.
        return getParameterValue(url, ".+link=([.[^&]]+)&*.*", WEBVIEW_BLANK);
    }

    private View.OnClickListener getRefreshOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        };
    }

    private boolean getShowBrowserBarParameter(String url) {
        return getBooleanParameterValue(url, ".+showBrowserBar=([0-1])&*.*", showBrowserBar);
    }

    private String getTitleParameter(String url) {
        // The title is URL-decoded; when absent the result is "".
        return URLDecoder.decode(getParameterValue(url, ".+title=([.[^&]]+)&*.*", ""));
    }

    private boolean isLanmetraURI(String uri) {
        // Matches the whole string, ignoring case. shouldOverrideUrlLoading uses it to keep the
        // WebView off such URIs even when no launcher handled them.
        Pattern p = Pattern.compile("lanmetra://(.*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(uri);
        if (m.matches())
            return true;

        return false;
    }

    /**
     * Launches a link in an internal or external browser.
     * @param link      The link to open.
     */
    private void launchLink(String link) {

        // decode the link
        link = URLDecoder.decode(link);
        // Empty links and about:blank in any letter case are ignored.
        if (!LangUtil.isEmpty(link) && !link.toLowerCase().equals(WEBVIEW_BLANK)) {
            // create a new action handler
            String handlerType;
            if (clickOpensExternalBrowser) {
                handlerType = "externalBrowser";
            } else {
                handlerType = "internalBrowser";
            }

            // create the fragment
            NavigationItem item = createNavigationItem(handlerType, handlerType, link, null);
            // The item is always built, but it is loaded only while the activity is alive.
            if (isActivityContextAlive())
                NavigationHandler.loadHandler(TAG, item.getNavigationHandler(), getActivity());
        }
    }

    private void launchUsingNativeIntent(String data, String type) {
        if (!isActivityContextAlive())
            return;
        // ACTION_VIEW with an explicit MIME type lets the system pick a media app for the file.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(data), type);
        getActivity().startActivity(intent);
    }

    private boolean launched3GP(String url) {
        // The extension may appear anywhere in the URL, including the query, for this check and
        // the matching .mp3 and .mp4 checks.
        if (url.contains(".3gp")) {
            launchUsingNativeIntent(url, "video/3gp");
            return true;
        }

        return false;
    }

    protected Class getCallbackClass(Uri uri) {
        if ( uri != null && "browser".equals(uri.getScheme()) && "callback".equals(uri.getHost()) ) {
            return BrowserHandler.CallbackContent.class;
        }
        return null;
    }

    /**
     * The default null leaves the bridge with no result listener; subclasses override it to
     * receive script results.
     */
    protected JavascriptBridge.JavascriptResultListener getJSManagerCompatDelegate() {
        return null;
    }

    private boolean launchedCallbackUri(String url) {
        Uri uri = Uri.parse(url);
        Class callbackClass = getCallbackClass(uri);

        if ( callbackClass != null ) {
            // The last path segment carries URL-safe base64 JSON, which is decoded and parsed into
            // callbackClass. A blank segment declines so that later launchers still run.
            String base64Data = uri.getLastPathSegment();

            if ( LangUtil.isBlank(base64Data) )
                return false;

            BrowserHandler.CallbackContent callbackContent = null;
            try {
                byte[] decodedData = Base64.decode(base64Data, Base64.URL_SAFE);
                String jsonString = new String(decodedData);

                callbackContent = (BrowserHandler.CallbackContent) new GsonBuilder().create().fromJson(jsonString, callbackClass);
            }
            catch ( Exception e ) {}

            // A decode or parse failure leaves callbackContent null, so handleCallbackWithContent
            // returns false and the URL falls through to later launchers.
            return handleCallbackWithContent(callbackContent);
        }

        return false;
    }

    private boolean launchedChromeIntent(String uri) {
        // Captures the browser_fallback_url value lazily, up to the next ';', decodes it and loads
        // it here unless it is already the current URL. The method returns true whenever a
        // fallback was found, so the intent URL itself is never loaded.
        String sec = "intent://(.+);S.browser_fallback_url=(.+?);(.*)";
        Pattern p = Pattern.compile(sec, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(uri);
        String fallback = null;
        // The pattern fixes groupCount at 3, so a match always has group 2.
        if (m.matches() && m.groupCount() >= 2)
            fallback = URLDecoder.decode(m.group(2));
        String currentURL = webView.getUrl();
        if (fallback != null && !fallback.equals(currentURL))
            webView.loadUrl(fallback);

        return fallback != null;
    }

    private boolean launchedEmailHandler(String uri) {
        String sec = "subsplash://email\\?subject=(.+)&address=(.+@.+\\..+)&body=(.+)";
        Pattern p = Pattern.compile(sec, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(uri);
        if (!m.matches())
            return false;
        // create the intent to send an e-mail
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        // add the recipients
        String recipient = URLDecoder.decode(m.group(2));
        String[] recipients = {recipient};
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

        // add the subject
        String subject = URLDecoder.decode(m.group(1));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        // add the body string
        String body = URLDecoder.decode(m.group(3));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        intent.setType("plain/text");

        // get the chooser text
        String title = getString(R.string.email_chooser);

        // start the activity
        if (isActivityContextAlive())
            getActivity().startActivity(Intent.createChooser(intent, title));

        return true;
    }

    private boolean launchedHandler(String uri) {
        // The type is letters, digits and spaces, the link runs up to the first '&', and the rest
        // becomes extras. Example: "...://audio?link=a%2Fb&x=1" gives type "audio", link "a/b" and
        // params {x:"1"}. internalBrowser URIs never reach here because an earlier launcher takes
        // them.
        String sec = "lanmetra://([a-zA-Z 0-9]+)\\?link=([.[^&]]+)&?(.*)";
        Pattern p = Pattern.compile(sec, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(uri);
        if (!m.matches())
            return false;
        // Returns true even with no activity, so the WebView still doesn't load the custom URI.
        if (!isActivityContextAlive())
            return true;
        // Create action item
        String type = m.group(1);
        String link = URLDecoder.decode(m.group(2));

        HashMap<String, String> params = getHashMapFromUrlParameters(m.group(3));
        NavigationItem item = createNavigationItem(type, type, link, params);

        // load it
        NavigationHandler.loadHandler(TAG, item.getNavigationHandler(), getActivity());

        return true;
    }

    private boolean launchedInternalBrowserHandler(String uri) {
        // Checked before launchedHandler in didLaunchNatively, which is why this more specific
        // form wins.
        String sec = "lanmetra://internalBrowser\\?(.*)";
        Pattern p = Pattern.compile(sec, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(uri);
        if (!m.matches())
            return false;
        if (!isActivityContextAlive())
            return true;
        // check for the close parameter
        if(getCloseParameter(uri)) {
            // close=1 finishes the activity before any other parameter is read.
            getActivity().finish();
            return true;
        }

        // get the link parameter
        String link = getLinkParameter(uri);

        // get the hideNavBar parameter
        hideNavBar = getHideNavBarParameter(uri);
        // The toolbar is themed and toggled only when the wanted visibility differs from the
        // action bar's current state, which requires an AppCompatActivity with a support action
        // bar.
        boolean nav = !hideNavBar;

        // update top bar
        if (nav != ((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);

            if (nav) {
                // show the new toolbar
                getThemeBuilderForTopBar().apply();
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();

            } else {

                // hide the new toolbar
                ThemeUtils.ThemeBuilder builder = getThemeBuilderForTopBar();
                // Before hiding, the top bar is themed with no image, a black background and white
                // text.
                builder.setBackgroundImage(null);
                builder.setBackgroundColor(Color.BLACK);
                builder.setTextColor(Color.WHITE);
                builder.apply();

                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            }
        }

        // Get the showBrowserBar parameter
        showBrowserBar = getShowBrowserBarParameter(uri);

        // get the clickOpensExternalBrowser paramember
        clickOpensExternalBrowser = getClickOpensExternalBrowserParameter(uri);

        // get the isInterceptingBack parameter
        isInterceptingBack = getIsInterceptingBackParameter(uri);

        // handle updating browser settings
        updateInternalBrowser(getTitleParameter(uri));

        // launch the desired link
        launchLink(link);

        // Always true once matched. Each omitted boolean parameter keeps its previous value, so
        // settings carry over from one internalBrowser URI to the next.
        return true;
    }

    private boolean launchedMP3(String url) {
        if (url.contains(".mp3")) {
            launchUsingNativeIntent(url, "audio/mp3");
            return true;
        }

        return false;
    }

    private boolean launchedMP4(String url) {
        if (url.contains(".mp4")) {
            launchUsingNativeIntent(url, "video/mp4");
            return true;
        }

        return false;
    }

    private boolean launchedMailToScheme(String url) {
        if (url.startsWith("mailto:")) {
            // MailTo.parse splits out the recipient, subject, cc and body, which are copied into a
            // text/plain send intent.
            MailTo mt2 = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt2.getTo() });
            i.putExtra(Intent.EXTRA_SUBJECT, mt2.getSubject());
            i.putExtra(Intent.EXTRA_CC, mt2.getCc());
            i.putExtra(Intent.EXTRA_TEXT, mt2.getBody());

            // With no context the method returns false, so the URL falls through to the remaining
            // launchers and the WebView.
            Context context = getContext();
            if (context != null) {
                context.startActivity(i);
                return true;
            }
        }
        return false;
    }

    private boolean launchedPDFHandler(String url) {
        // PDF detection is left to NavigationHandler.isPDF; a match opens through the "pdf"
        // navigation type and counts as handled even with no activity.
        if (NavigationHandler.isPDF(Uri.parse(url) )) {
            if (isActivityContextAlive())
                NavigationHandler.navigate("pdf", url, getActivity());
            return true;
        }
        return false;
    }

    private boolean launchedSapURI(String url) {
        Uri uri = Uri.parse(url);
        // URIs that HeaderRegistry recognises as either kind are turned into an action; a null
        // action declines.
        if (!HeaderRegistry.isSapUri(uri) && !HeaderRegistry.isLanmetraUri(uri))
            return false;

        ActionHandler action = ActionHandler.createSapActionItem(uri);
        if (action == null)
            return false;

        if (action instanceof BrowserHandler) {
            BrowserHandler browserHandler = (BrowserHandler) action;
            // An internal-style BrowserHandler with a content URI replaces this fragment's handler
            // and reloads in place. getHandlerData re-reads the URL and flags, while
            // initialLoadComplete=false and pageUrl=originalUrl make loadContent load it and keep
            // errors for that URL from being filtered out.
            if (browserHandler.style == BrowserHandler.BrowserStyle.Internal && browserHandler.contentUri != null) {
                // if the new action is an internal browser, load it in this fragment
                handler = browserHandler;
                ((BrowserHandler) handler).setFragment(this);
                getHandlerData();
                initialLoadComplete = false;
                pageUrl = originalUrl;
                loadContent();
                return true;
            }
        }

        // Other navigation handlers, including non-internal BrowserHandlers, navigate in the
        // activity instead.
        if (action instanceof NavigationHandler) {
            if (isActivityContextAlive())
                ((NavigationHandler) action).navigate(getActivity());
            return true;
        }

        return false;
    }

    private boolean launchedSmsScheme(String url) {
        if (url.startsWith("sms:")) {
            // ACTION_SENDTO with the sms: URI hands the address to a messaging app.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            Context context = getContext();
            if (context != null) {
                context.startActivity(sendIntent);
                return true;
            }
        }
        return false;
    }

    private boolean launchedTelScheme(String url) {
        if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            Context context = getContext();
            if (context != null) {
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private boolean launchedTelephoneHandler(String uri) {
        // Only digits are accepted after number=.
        String pattern = "subsplash://phone\\?number=[0-9]+";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(uri);
        if (!m.matches())
            return false;
        if (isActivityContextAlive()) {
            // get the number
            String number = uri.replace("lanmetra://phone?number=", "");
            AppUtil.callPhoneNumber(getActivity(), number);
        }
        return true;
    }

    private boolean launchedYouTubeUrl(String uri) {
        // try to pick off the video ID
        String youTubePattern = "vnd.youtube:([^\\?]+)?.*";
        Pattern p = Pattern.compile(youTubePattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(uri);
        if (!m.matches())
            return false;
        Intent player = new Intent(Intent.ACTION_VIEW);
        player.setData(Uri.parse(uri));
        if (isActivityContextAlive())
            getActivity().startActivity(player);
        return true;
    }

    /**
     * There are three outcomes: inline content, a URL load, or nothing. Nothing happens when the
     * first page has finished, no error or auth reload is pending and the WebView has a URL, so
     * calling initializeContent again doesn't reload.
     */
    private void loadContent() {
        String buildUrl = null;
        if (LangUtil.isNotBlank(pageContent)) {
            // Base64 flag 0 is DEFAULT; the content is shown at once, without waiting for
            // onPageFinished.
            String base64 = Base64.encodeToString(pageContent.getBytes(), 0);
            buildUrl = String.format("data:text/html;charset=utf-8;base64,%s", base64);
            webView.loadUrl(buildUrl);
            showContent();

        } else if (!initialLoadComplete || isErrorActive || needsReloadForAuth
                || webView.getUrl() == null) {
            // reset these every time we load
            isErrorActive = false;
            needsReloadForAuth = false;
            Log.i(TAG, "Loading url in webView: " + originalUrl);
            // Headers come from the handler's connection options; with no handler the URL loads
            // with a null header map.
            Map<String, String> headers = null;
            if (handler != null)
                headers = HeaderRegistry.buildHeaders(handler.getHttpURLConnectionOptions());

            webView.loadUrl(originalUrl, headers);
        }
    }

    /**
     * By default the HttpAuthHandler is left untouched; subclasses override this to answer the
     * challenge.
     */
    protected void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // does nothing by default
    }

    private void onReceivedError(WebView view, int errorCode, String description, Map<String, String> headers,
                                 String failingUrl) {
        // nothing to do without a handler
        if (handler == null) {
            return;
        }

        // skip processing if the failing url is not the current url we care about.
        String currentUrl = pageUrl;
        // Errors for other URLs, such as subresources or earlier pages, are dropped; while pageUrl
        // is null every failure is processed.
        if (currentUrl != null && !FormatUtil.stringsEqual(currentUrl, failingUrl)) {
            return;
        }
        ActionHandler.LoadError error;

        // If it's an auth error, we expect that the content will be malformed;
        if (HeaderRegistry.isAuthError(errorCode)) {
            // Marks a reload as needed, then lets the handler decide from the headers whether the
            // response may still be usable content.
            needsReloadForAuth = true;

            boolean shouldLoadContent = handler.handleAuthErrorResponse(headers);
            // short-circuit, we shouldn't show an error since it might actually be valid content.
            int length = StringUtils.parseInt(TAG,
                    FormatUtil.findValueIgnoreCase("Content-Length", headers));

            // only reset the load process if we need to refresh
            // or if we got a response that might not be an expired token message.
            if (length > 5 && shouldLoadContent)
                return;

            error = ActionHandler.LoadError.AUTH_FAILED;

        } else if (handler.isValidatingAuth) {
            // While the handler is validating auth, failures only mark a reload and raise no
            // error.
            needsReloadForAuth = true;
            return;

        } else {
            // don't show error if we're not attached to a context
            if (!isActivityContextAlive()) {
                return;
            }

            // Errors other than host lookup are logged and shown as a short toast, and the page
            // stays as it is; only host-lookup failures reach setErrorActive, with LoadError.NONE.
            if (errorCode != WebViewClient.ERROR_HOST_LOOKUP) {
                String errorMessage = String.format(Locale.US,
                        "Loading page: %s failed with error code: %d. %s", failingUrl, errorCode,
                        description);

                Log.e(TAG, errorMessage);

                // short-ciruit, process as a normal viewport error:
                String errorString = getActivity().getString(R.string.error_sorry);
                Toast.makeText(getActivity(), errorString + " " + description,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Presumably NOT an auth error, continue as normal.
            error = ActionHandler.LoadError.NONE;
        }

        // Shared exit for AUTH_FAILED and host-lookup errors.
        setErrorActive(error);
    }

    /**
     * Removes listeners.
     */
    private void removeListeners() {
        // remove the gesture manager
        if (gestureManager != null)
            gestureManager.release();
        gestureManager = null;

        // get the browser bar
        View browserBar = findViewById(R.id.browser_bar);
        // Without a browser bar only the gesture handler is released.
        if (browserBar == null)
            return;

        // back
        ImageButton back = browserBar.findViewById(R.id.browser_back);

        // forward
        ImageButton forward = browserBar.findViewById(R.id.browser_forward);

        // refresh
        ImageButton refresh = browserBar.findViewById(R.id.browser_refresh);

        // actions
        ImageButton actions = browserBar.findViewById(R.id.browser_actions);

        // remove the listenrs
        if (back != null)
            back.setOnClickListener(null);
        if (forward != null)
            forward.setOnClickListener(null);
        if (refresh != null)
            refresh.setOnClickListener(null);
        if (actions != null)
            actions.setOnClickListener(null);

    }

    /**
     * A cached location from LocationUtil answers the page at once. When it returns null nothing
     * more happens here, and the answer can only come through currentLocationCallback.
     */
    private void requestLocationWithCurrentCallback() {
        if ( currentLocationCallback == null )
            return;

        Location lastLocation = LocationUtil.getInstance().getLastLocation( currentLocationCallback );
        if ( lastLocation != null )
            currentLocationCallback.onLocation(lastLocation);
    }

    /**
     * Signals that an error has occurred.
     */
    private void setErrorActive(ActionHandler.LoadError error) {
        // Clearing history keeps back navigation out of the failed page before the handler is
        // told.
        isErrorActive = true;
        webView.clearHistory();
        if (handler != null) {
            handler.loadDataFailed(error);
        }
    }

    /**
     * The "modifier" extra is a list of words split on whitespace and matched ignoring case; only
     * hidenavbar and showbrowserbar are known, and each can only set its flag to true. Example:
     * "HideNavBar showBrowserBar" sets both.
     */
    private void setupModifiers() {
        if (!isActivityContextAlive()) {
            return;
        }

        String optionsString = getActivity().getIntent().getStringExtra("modifier");
        // A missing or empty modifier returns before updateInternalBrowser; initializeContent
        // calls that afterwards anyway.
        if (optionsString == null || optionsString.equals(""))
            return;
        String[] optionsArray = optionsString.split("\\s+");
        for (int i = 0; i < optionsArray.length; i++) {
            String modifier = optionsArray[i].toLowerCase();
            if (modifier.equals("hidenavbar"))
                hideNavBar = true;

            else if (modifier.equals("showbrowserbar"))
                showBrowserBar = true;
        }

        updateInternalBrowser();
    }

    /**
     * Shows the actions dialog.
     */
    private void showActionsDialog() {
        // create the options
        final String[] options = new String[]{"Open in Browser", "Mail Link to this Page"};

        // The dialog reaches the fragment through a weak reference so it does not keep the
        // fragment alive.
        final WeakReference<BrowserFragment> weakFragment = new WeakReference<>(this);
        // create the dialog to choose the action
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Actions");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BrowserFragment fragment = weakFragment.get();
                if(fragment == null)
                    return;

                Context context = fragment.getActivity();
                // which follows the order of options: index 0 opens the current URL in a browser
                // and index 1 shares it by email.
                switch (which) {
                    case 0: // Open in Browser
                        AppUtil.openInBrowser(context, fragment.webView.getUrl());
                        break;

                    case 1: // Share
                        AppUtil.shareByEmail(context, context.getString(R.string.email_share_subject),
                                fragment.webView.getUrl());
                        break;

                }
            }
        });
        // The Cancel button only dismisses the dialog.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();
    }

    /**
     * Updates the configuration of the internal browser.
     *
     * @param title The new title. Null if it isn't changing.
     */
    private void updateInternalBrowser(String title) {
        // find the browser bar
        View browserBar = findViewById(R.id.browser_bar);
        // Only the bar's visibility is updated from showBrowserBar.
        if (browserBar == null)
            return;

        // update visibility
        browserBar.setVisibility(showBrowserBar ? View.VISIBLE : View.GONE);
    }

    // *****************************************************************************************
	// Protected Methods
	// *****************************************************************************************

    protected String currentPageTitle() {
        // Subclasses may override this; the base returns the intent's "title" extra.
        return pageTitle;
    }

    protected boolean didLaunchNatively(String uri) {

        return launchedChromeIntent(uri) ||
                launchedTelephoneHandler(uri) ||
                launchedEmailHandler(uri) ||
                launchedPDFHandler(uri) ||
                launchedInternalBrowserHandler(uri) ||
                launchedHandler(uri) ||
                launchedMP3(uri) ||
                launchedMP4(uri) ||
                launched3GP(uri) ||
                launchedYouTubeUrl(uri) ||
                launchedSapURI(uri) ||
                launchedCallbackUri(uri) ||
                launchedMailToScheme(uri) ||
                launchedSmsScheme(uri) ||
                launchedTelScheme(uri);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.browser;
    }

    protected String getParameterValue(String url, String pattern, String defaultValue) {
        // The pattern is compiled on every call and must match the entire URL, ignoring case;
        // group 1 is returned, otherwise the default.
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(url);
        if (!m.matches() || m.groupCount() <= 0)
            return defaultValue;

        return m.group(1);
    }

    @Override
    public int getSupportedOrientations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return 2;
        }

        return 4;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected boolean handleCallbackWithContent(BrowserHandler.CallbackContent content) {
        // Any non-null content returns true, even when no request was acted on, so the URL counts
        // as handled and the WebView does not load it.
        if ( content == null )
            return false;

        if ( content.requests != null ) {
            for ( final BrowserHandler.RequestItem request : content.requests ) {

                // Only a GET CURRENT_LOCATION request with a callback starts a lookup, and only
                // when none is pending; the first such request sets currentLocationCallback, so
                // later ones in the same list are skipped.
                if ( request.id == BrowserHandler.RequestItem.RequestId.CURRENT_LOCATION && request.method == BrowserHandler.RequestItem.MethodType.GET &&
                        request.callback != null && currentLocationCallback == null) {

                    final WeakReference<BrowserFragment> weakFragment = new WeakReference<>(this);
                    currentLocationCallback = new LocationUtil.LocationCallback() {
                        @Override
                        public String getCallbackId() {
                            return "handler_internal_browser";
                        }

                        @Override
                        public void onLocation(Location location) {
                            BrowserFragment fragment = weakFragment.get();
                            if(fragment != null) {
                                // Cleared before running the JS so that the page can start a new
                                // location request.
                                fragment.currentLocationCallback = null;
                                fragment.executeJSForCurrentLocation(request, location, null);
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            BrowserFragment fragment = weakFragment.get();
                            if(fragment != null){
                                fragment.currentLocationCallback = null;
                                fragment.executeJSForCurrentLocation(request, null, errorMessage);
                            }
                        }
                    };

                    requestLocationWithCurrentCallback();
                }
            }
        }

        return true;
    }

    @Override
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.handleRequestPermissionsResult(requestCode, permissions, grantResults);

        // With no pending location request, permission results are ignored here.
        if ( currentLocationCallback == null )
            return;

        if( requestCode == 1 ) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                requestLocationWithCurrentCallback();
            }
            else {
                currentLocationCallback.onError("Authorization Denied");
            }
        }
    }

    /**
     * Order matters. Handler data comes first so the modifiers can add to the flags it set; the
     * title, listeners and bar come next, and loadContent runs last with everything in place.
     */
    @Override
    public void initializeContent() {

        // call super
        super.initializeContent();

        // Get handler data
        getHandlerData();

        // setup modifiers
        setupModifiers();

        // update title
        updatePageTitle();

        // setup the listeners
        setupListeners();

        // update the internal browser bar
        updateInternalBrowser();

        // set the URL
        loadContent();
    }

    @Override
    public boolean onBackKeyPressed() {
        // When back is intercepted, closeIfInterceptingBack finishes the activity and the code
        // falls through to blank the page. Otherwise back steps through history when possible; if
        // not, about:blank is loaded and false returned, letting the caller handle back.
        if (!closeIfInterceptingBack() && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        webView.loadUrl(WEBVIEW_BLANK);
        return false;
    }

    // *****************************************************************************************
    // GestureHandler.ContentGestureListener
    // *****************************************************************************************

    @Override
    public void onContentScrollFast() {
    }

    @Override
    public void onContentScrollVertical(boolean fingerUp) {
    }

    @Override
    public void onContentTapped() {
    }

    @Override
    public void onContentTouch(View view, MotionEvent event) {
        // Any touch on the content updates the back and forward button states.
        refreshToolbar();
    }

    // *****************************************************************************************
    // Fragment Overrides
    // *****************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

		Log.i(TAG, "onCreateView()");
        // The view is built once; later calls reuse viewPort, which keeps the WebView and its
        // page.
        if (viewPort == null)
        {
            super.onCreateView(inflater, container, savedInstanceState);

            //set the background
            setBackgroundResource( getBackgroundResourceId() );

            setupWebView();
        }

        return viewPort;
    }

    @Override
    public void onDestroy() {
        // Listeners and the bridge are released, then the WebView and the pending location
        // callback are dropped, so a late location result finds no callback set on the fragment.
        super.onDestroy();
        removeListeners();
        if ( jsManagerCompat != null )
            jsManagerCompat.release();
        jsManagerCompat = null;
        webView = null;
        currentLocationCallback = null;
    }

    protected void onPageFinished(WebView view, String url) {
        Log.i(TAG, "onPageFinished()");

        // The document title is used only when no explicit title exists and it isn't suppressed; a
        // title that parses as a URI whose host contains the name isLanmetraURI checks for is
        // skipped.
        if (LangUtil.isBlank(currentPageTitle()) && !suppressWebViewTitle) {
            String title = view.getTitle();

            Uri htmlTitle = StringUtils.parseUri(TAG, title);
            // Ignore titles that are lanmetra URIs
            if (htmlTitle == null || htmlTitle.getHost() == null
                    || !htmlTitle.getHost().contains("lanmetra")) {
                setTitle(title);
            }
        }

        // this controls showing the spinner vs content
        showContent();
        view.requestFocus(View.FOCUS_DOWN);

        // After the first finished page, showLoading does nothing unless there is an error, and
        // loadContent skips reloading.
        initialLoadComplete = true;
    }

    // called when a new page starts loading; resets the auth flag
    protected void onPageStarted(WebView view, String urlString) {
        // Only a change of URL resets hasAttemptedAuthRefresh, so a restart of the same URL keeps
        // the flag.
        if (!FormatUtil.stringsEqual(pageUrl, urlString)) {
            pageUrl = urlString;
            if (handler != null) {
                handler.hasAttemptedAuthRefresh = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses the WebView along with the fragment; the null check covers calls after
            // onDestroy.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // The WebView resumes, then a javascript: URL fires a 'pageshow' event so the page can
            // react to being visible again.
            webView.onResume();
            // notify the page that it is shown again
            webView.loadUrl("javascript:dispatchEvent(new Event('pageshow'));");
        }
    }

    protected void refreshToolbar() {
        // get the buttons
        ImageButton backButton = contentRootView.findViewById(R.id.browser_back);
        ImageButton forwardButton = contentRootView.findViewById(R.id.browser_forward);

        // update them
        if (backButton != null)
            backButton.setEnabled(webView.canGoBack());
        if (forwardButton != null)
            forwardButton.setEnabled(webView.canGoForward());
    }

    protected void setupListeners() {
        if (!isActivityContextAlive()) {
            return;
        }

        // create the gesture manager
        gestureManager = new GestureHandler(getActivity(), webView, this);

        // get the browser bar
        View browserBar = findViewById(R.id.browser_bar);
        if (browserBar == null)
            return;

        // back
        ImageButton back = browserBar.findViewById(R.id.browser_back);

        // forward
        ImageButton forward = browserBar.findViewById(R.id.browser_forward);

        // refresh
        ImageButton refresh = browserBar.findViewById(R.id.browser_refresh);

        // actions
        ImageButton actions = browserBar.findViewById(R.id.browser_actions);

        // refresh toolbar buttons
        refreshToolbar();

        // set the listeners
        if (back != null)
            back.setOnClickListener(getBackOnClickListener());
        if (forward != null)
            forward.setOnClickListener(getForwardOnClickListener());
        if (refresh != null)
            refresh.setOnClickListener(getRefreshOnClickListener());
        if (actions != null)
            actions.setOnClickListener(getActionsOnClickListener());
    }

    protected void setupWebView() {
        // Runs once; afterwards webView is non-null. Web content debugging is turned on only when
        // the app is built debuggable.
        if (webView == null) {
            /*
             * Note:  Only use this method in debug builds
             */
            int  flags = TheChurchApp.getAppContext().getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            webView = contentRootView.findViewById(R.id.browser_webview);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setWebViewClient(createWebViewClient());
            // An empty WebChromeClient keeps the default handling for every chrome event.
            webView.setWebChromeClient(new WebChromeClient() {});

            // JavaScript and DOM storage serve page scripts and the bridge; a wide viewport with
            // overview mode fits pages to the screen width; pinch zoom works without on-screen
            // controls.
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDomStorageEnabled(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
            webView.requestFocus(View.FOCUS_DOWN);
            // The bridge is created after webView is assigned, because getWebView returns that
            // field.
            jsManagerCompat = new JavascriptBridge(getWebView(), getJSManagerCompatDelegate());
        }
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        // isLanmetraURI catches custom URIs that no launcher handled, so the WebView never
        // navigates to them.
        return didLaunchNatively(urlString) || isLanmetraURI(urlString);
    }


    @Override
    public void showContent() {
        // While an error is active the content stays hidden.
        if(!isErrorActive)
            super.showContent();
    }

    @Override
    public void showLoading() {
        // The base loading view appears only before the first page finishes or while an error is
        // active.
        if (!initialLoadComplete || isErrorActive) {
            super.showLoading();
        }
    }

    protected void updateInternalBrowser() {
        updateInternalBrowser(null);
    }

    public void updatePageTitle() {
        String handlerTitle = currentPageTitle();
        // A blank title leaves the current screen title unchanged.
        if (LangUtil.isNotBlank(handlerTitle)) {
            setTitle(handlerTitle);
        }
    }
}
