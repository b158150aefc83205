/*
 * Shows one Bible chapter as a web page and lets the user move between chapters and start audio.
 * onCreate lays out the screen, sets up the WebView, then asks the Lanmetra API for the feed named
 * by the intent's data URL. StructureLoaded parses that feed into the shared bible field and loads
 * the chapter page. The page reports back by navigating to fcbhbible: URLs, which handleUrl
 * intercepts to retitle the screen or open NowPlayingActivity. The title bar opens
 * BibleMenuActivity, and its result rewrites bible and reloads the page.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.ligonier.R;

public class BibleActivity extends StatefulActivity implements StructureDelegate {

    private static String TAG = "BibleActivity";
	private static int LAYOUT = R.layout.bible;
    /**
     * The four %s are filled in order with language, version, book and chapter.
     */
    private static String BIBLE_CONTENT_URL_FORMAT = "http://bible.media.example/bible/auto/%s/%s/%s/%s";
    /**
     * The three %s take language, version and book. The query string is already open, so extra
     * parameters are joined with "&".
     */
    private static String BIBLE_PLAYLIST_URL_FORMAT = "http://bible.media.example/bible/playlist/%s/%s/%s.xml?playlist=true";
	
	private static String WEBVIEW_NEW_CHAPTER_PREFIX  = "fcbhbible:newchapter:";
	private static String WEBVIEW_PLAYLIST_PREFIX  = "fcbhbible:playlist:";
    /**
     * This is a javascript: URL that asks the page's bookTitle function for the display name of
     * the book and then navigates to a newchapter URL with the chapter appended after a colon.
     * That navigation is caught by handleUrl and handled by handleNewChapter.
     */
    private static String WEBVIEW_GET_CHAPTER_TITLE_FORMAT = "javascript:document.location = 'fcbhbible:newchapter:' + bookTitle(\"%s\") + ':%s'"; 
	
	private WebView webView; 
	/**
	 * Stays null until StructureLoaded parses the feed. updateTitle, handleUrl's handlers and
	 * launchMenu all dereference it.
	 */
	private Bible bible = null;
	
    @Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
        overridePendingTransition(0, 0);
			
		setContentView(LAYOUT);
        initializeWebView();
        loadStructure(getIntent());
	}

	/**
	 * Called by the Lanmetra API with the raw feed text. Any exception from parsing or from
	 * starting the page load shows the error view instead.
	 */
	public void StructureLoaded(String response) {
		try {
			BibleParser parser = new BibleParser();
			bible = parser.parse(response);
			loadCurrentBibleIntoWebView();
		} catch (Exception e) {
			showDataLoadingError();
		}
	}
	
	public void StructureLoadError(Exception e) {
		showDataLoadingError();
	}
	
	private void initializeTitleBar() {
        getTitleBar().setTitle("Bible");
        displayTitleButton();
	}
	
    private void initializeWebView() {
        webView = (WebView) findViewById(R.id.bible_webview);
        // JavaScript must be on, because both the title lookup and the page's newchapter and
        // playlist signals run as script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(createNewWebViewClient());
    }
    
    private WebViewClient createNewWebViewClient() {
        final BibleActivity activity = this;
        return new WebViewClient() {
            // Wire up the various WebView navigation actions.
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "createNewWebViewClient::onPageFinished: " + url);
                // Every finished page runs the title lookup. The answer comes back through
                // shouldOverrideUrlLoading rather than as a return value.
                activity.updateTitle();
                activity.showContent();
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                activity.showDataLoadingError();
            }
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from trying to load fcbhbible: URLs itself. Any
                // other URL returns false and loads normally.
                return activity.handleUrl(url);
            }
        };
    }
	
    private void updateTitle() {
        String url = String.format(WEBVIEW_GET_CHAPTER_TITLE_FORMAT, bible.book, bible.chapter);
        Log.d(TAG, "updateTitle: " + url);
        webView.loadUrl(url);
    }
    
    private void loadStructure(Intent intent) {
		// The feed URL travels as the intent's data. Without it no request is made and only the
		// error is shown.
		String bibleFeedURL = intent.getDataString();
		if (bibleFeedURL == null) {
			showDataLoadingError();
		} else {			
			Lanmetra api = Lanmetra.getInstance();
			api.loadStructure(bibleFeedURL, this);
		}
    }
    
    private void showDataLoadingError() {
        showError("Error loading data.  Please retry again in a few minutes.");
    }
    
    /**
     * Returns true only for the two fcbhbible: prefixes. Everything else is left to the WebView.
     */
    private Boolean handleUrl(String url) {
        Log.d(TAG, "WebView location changed to " + url);
        Boolean result = false;
        if (url.startsWith(WEBVIEW_NEW_CHAPTER_PREFIX)) {
            handleNewChapter(url);
            result = true;
        } else if (url.startsWith(WEBVIEW_PLAYLIST_PREFIX)) { 
            handlePlaylist(url);
            result = true;
        }
        return result;
    }
    
    private void handleNewChapter(String url) {
        bible.UpdateFromChapter(url);
        Log.d(TAG, "Changing Bible Title to: " + bible.bookDisplayName);
        // The title uses bookDisplayName as Bible leaves it after parsing the newchapter URL.
        getTitleBar().setTitle(bible.bookDisplayName);
    }
    
    private View.OnClickListener getTitleBarOnClickListener() {
        final BibleActivity activity = this;
        return new View.OnClickListener() {
            public void onClick(View v) {
                activity.launchMenu();
            }
        };
    }
 
    private void displayTitleButton() {
        View.OnClickListener clickListener = getTitleBarOnClickListener();
        getTitleBar().setTitleButtonClickListener(R.id.titlebar_title_button, clickListener);
        getTitleBar().setTitleTextClickListener(clickListener);
    }
    
    private void handlePlaylist(String url) {
        bible.UpdateFromPlaylist(url);
        String playlistUrl = String.format(BIBLE_PLAYLIST_URL_FORMAT, bible.language, bible.version, bible.book);
        // Extra query parameters are appended only when non-empty. For example, "a=b" gives
        // "...xml?playlist=true&a=b".
        if (bible.parameters != null && !bible.parameters.equals("")) {
            playlistUrl = playlistUrl + "&" + bible.parameters;
        }
        // Chapters are numbered from 1, while the player takes a zero-based index passed as a
        // string. Chapter "3" becomes "2" in the "modifier" extra.
        int chapterIndex = Integer.parseInt(bible.chapter) - 1;
        Log.d(TAG, "Playlist url: " + playlistUrl);
    
        Intent intent = new Intent(this, NowPlayingActivity.class);
        intent.setData(Uri.parse(playlistUrl));
        intent.putExtra("modifier", Integer.toString(chapterIndex));
        startActivity(intent);
    }
    
    /**
     * Launches the menu for selecting a version, book, or chapter.
     */
    private void launchMenu() {
        Intent intent = new Intent();
        intent.setClass(this, BibleMenuActivity.class);
        // The current Bible goes out in its string form. The menu hands back an updated string as
        // the result's data.
        intent.putExtra("bibleUrl", bible.toString());
        startActivityForResult(intent, 1);
    }
	
    private void loadCurrentBibleIntoWebView() {
        // The title bar is reset and the loading view is shown first. showContent runs later, from
        // onPageFinished.
        initializeTitleBar();
        showLoading();
        try {
            // A stored preference can replace the default format, but it must still take the same
            // four arguments. A formatting exception lands in the catch below.
            String url = String.format(TheChurchApp.getDefaultPreferences().getString("legacyBibleContentUrlFormat", BIBLE_CONTENT_URL_FORMAT), bible.language, bible.version, bible.book, bible.chapter);
            Log.d("Lanmetra", "Bible: " + bible.toString());
            Log.d("Lanmetra", "Bible Content Url: " + url);
            webView.loadUrl(url);
        } catch (Exception e) {
            showDataLoadingError();
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes the chapter. A cancelled menu keeps the page as it is.
        if (resultCode == RESULT_OK) {
            String url = data.getDataString();
            bible.UpdateFromString(url);
            loadCurrentBibleIntoWebView();
        }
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
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed only to be recreated, so the app is
        // told it may close only on a real exit.
        if (this.isFinishing()) {
            TheChurchApp.applicationMightClose();
        }
    }
    
}
