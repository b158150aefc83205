/*
 * Turns a handler keyword string and a feed uri into an Android Intent for the matching screen. A
 * constructor or resolveType maps the keyword onto a HandlerType, and a feed whose extension
 * NetworkUtil reports as pdf forces PDF. Setters may then add a priority feed uri, extras, an
 * alternate title and the subtab flag. getIntent validates the type and feed, then builds either
 * an implicit ACTION_VIEW intent or an explicit one whose target comes from resolveActivity.
 * loadHandler wraps this to start the activity and report failures as a toast, while copy and
 * reuse duplicate an instance or reset it to the no-argument state.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.ParseUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * NavigationHandler defines the handler type and feed uri and serves as a design pattern for storing and passing
 * feed and handler data and creating explicit Intents.
 */
public class NavigationHandler {
    /**
     * Undefined until resolveType matches a keyword; getIntent refuses to build an intent while it
     * stays Undefined.
     */
    protected HandlerType type = HandlerType.Undefined;
    /**
     * Target activity class, filled only by resolveActivity and copied as-is by copy.
     */
    private Class activity;
    private Context context;
    /**
     * handler holds the part of the trimmed string before its first space and modifier the text
     * after it, e.g. "internalBrowser foo" gives "internalBrowser" and "foo".
     */
    private String handler, modifier;
    protected Uri feedUri;
    /**
     * When set, getFeedUri returns this instead of feedUri, so it wins for intent data, the pdf
     * check and getFeedSource.
     */
    protected Uri priorityFeedUri;
    private String altTitle;
    /**
     * Sent to the target activity as the boolean extra "subtab".
     */
    protected boolean subtabHandler;
    /**
     * Only stored and returned here; getIntent does not read it.
     */
    protected URL shortUrl;
    /**
     * Free-form string extras added by setExtra and copied into explicit intents after the fixed
     * ones.
     */
    private HashMap<String, String> extras = new HashMap<String, String>();
    
    public NavigationHandler()
    {
    	
    }

    public NavigationHandler(String theHandler)
    {
    	this();
    	resolveType(theHandler);
    }
    
    /**
     * The feed is stored before resolveType runs so that its pdf check can see it.
     */
    public NavigationHandler(String theHandler, String theFeed)
    {
    	this();
    	feedUri = Uri.parse(theFeed);
    	resolveType(theHandler);
    }
    
    public NavigationHandler(String theHandler, Uri theFeed)
    {
    	this();
    	feedUri = theFeed;
    	resolveType(theHandler);
    }
    
    public NavigationHandler(String theHandler, URL theFeed)
    {
    	this();
    	feedUri = Uri.parse(theFeed.toExternalForm());
    	resolveType(theHandler);
    }
    
    /**
     * The copy shares each field by reference except extras, which gets its own map so setExtra on
     * one instance does not change the other.
     */
    public NavigationHandler copy() {
    	NavigationHandler navHandler = new NavigationHandler();
    	navHandler.activity = activity;
    	navHandler.context = context;
    	
    	navHandler.type = type;
    	navHandler.feedUri = feedUri;
    	navHandler.priorityFeedUri = priorityFeedUri;
    	navHandler.shortUrl = shortUrl;
    	
    	navHandler.subtabHandler = subtabHandler;
    	navHandler.modifier = modifier;
    	navHandler.handler = handler;
    	navHandler.altTitle = altTitle;
    	navHandler.extras = new HashMap<String, String>(extras);
    	return navHandler;
    }
    
    /**
     * Returns the instance to the state of the no-argument constructor; extras is cleared in place
     * rather than replaced.
     */
    public void reuse() {
    	activity = null;
    	context = null;
    	
    	type = HandlerType.Undefined;
    	feedUri = null;
    	priorityFeedUri = null;
    	shortUrl = null;
    	
    	subtabHandler = false;
    	modifier = null;
    	handler = null;
    	altTitle = null;
    	extras.clear();
    }
    
    public Intent getIntent(Context context) throws HandlerException { return getIntent(context, null); }
    /**
     * Checks run in order: Undefined type, then no feed (priority or default), then a type that
     * supports rejects, each throwing HandlerException. title may be null and is passed through as
     * the "title" extra.
     */
    public Intent getIntent(Context context, String title) throws HandlerException {
    	Intent intent = null;    	
    	if (type == HandlerType.Undefined) { 
    		throw new HandlerException("Handler type is undefined"); 
    	} else if (feedUri == null) {
    		throw new HandlerException("Handler has no data uri to give Intent"); 
    	} else if (!supports(type)) {
    		throw new HandlerException("Handler is not supported"); 
    	}
    	
    	if (type == HandlerType.ExternalBrowser) {
    		intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(getFeedUri());
    	} else if (type == HandlerType.PlayVideo) {
    		intent = new Intent(Intent.ACTION_VIEW);
        	intent.setDataAndType(getFeedUri(), "video/*");
    	} else {
	    	// All other supported types need an explicit target class, and the null check throws
	    	// when resolveActivity has none.
	    	resolveActivity();
	    	
	    	if (activity == null) { 
	    		throw new HandlerException("Handler's activity is not resolved");
	    	}
	    	
	    	intent = new Intent(context, activity);
	    	// NO_HISTORY keeps the PDF screen off the back stack once the user leaves it.
	    	if (activity == PDFActivity.class) {
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    	}
	    	
	    	// The enum name, e.g. "HeaderGroupedTable", is sent rather than the raw keyword
	    	// string; PlayAudio also asks the player to start at once via "autoPlay".
	    	intent.putExtra("handler", type.name());
	    	intent.putExtra("modifier", modifier);
	    	intent.putExtra("subtab", subtabHandler);
	    	intent.putExtra("title", title);
	    	intent.putExtra("altTitle", altTitle);
	    	if (type == HandlerType.PlayAudio) { intent.putExtra("autoPlay", true); }
	    	// Custom extras go in after the fixed keys, so a custom extra named e.g. "title"
	    	// replaces the fixed value.
	    	putExtrasInIntent(intent);
	    	// Uses getFeedUri, so a priority feed replaces the default one as the intent data.
	    	intent.setData(getFeedUri());
    	}
    	
    	return intent;
    }
    
    /**
     * Keys and values are converted with toString; both are non-null because setExtra only stores
     * trimmed, non-empty strings.
     */
    private void putExtrasInIntent(Intent intent) {
    	Iterator it = extras.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            intent.putExtra(pairs.getKey().toString(), pairs.getValue().toString());
        }
    }
    
    /**
     * Returns whether activity is non-null after the switch. Types without a case
     * (ExternalBrowser, PlayVideo, Email, Call, NoHandler, Undefined) reach default, which leaves
     * activity as it was.
     */
    public final boolean resolveActivity()
    {
    	switch (type) {
	    	case SubTabs:
	    		activity = StructureFileSubtabsActivity.class;
	    		break;
	    	case PlainTable:
	    		activity = TableActivity.class;
	    		break;
	    	case HeaderPlainTable:
	    		activity = HeaderPlainTableActivity.class;
	    		break;
    		case GroupedTable:
    			activity = GroupedTableActivity.class;
    			break;
    		case HeaderGroupedTable:
    			activity = HeaderGroupedTableActivity.class;
    			break;
    		case FeaturedGroupedTable:
    			activity = FeaturedGroupedTableActivity.class;
    			break;
    		case CarouselTable:
    			activity = CarouselTableActivity.class;
    			break;
    		case MediaDetail:
    			activity = DetailActivity.class;
    			break;
    		case EventDetail:
    			activity = EventActivity.class;
    			break;
    		case PlayAudio:
    			activity = NowPlayingActivity.class;
    			break;
    		case StreamVideo:
    			activity = VideoActivity.class;
    			break;
    		case MoreInfo:
    			activity = MoreActivity.class;
    			break;
    		case InternalBrowser:
    			activity = BrowserActivity.class;
    			break;
    		case RSSList:
    			activity = RssListActivity.class;
    			break;
    		case PDF:
    			activity = PDFActivity.class;
    			break;
    		case Bible:
    			activity = BibleActivity.class;
    			break;
    		case BibleBooks:
    			activity = BibleBookActivity.class;
    			break;
    		case BibleTranslations:
    			activity = BibleTranslationActivity.class;
    			break;
    		case AppDetail:
    			activity = AppDetailActivity.class;
    			break;
    		case Locations:
    			activity = LocationsActivity.class;
    			break;
    		case Authentication:
    			activity = AuthenticationActivity.class;
    			break;
	    	default:
	    		break;
    	}
    	
    	return activity != null;
    }
    
    /**
     * Matching uses case-sensitive contains on the whole trimmed string, modifier included, and
     * the first branch that matches wins, so combined keywords are tested before their parts:
     * "grouped header" gives HeaderGroupedTable while "grouped" alone gives GroupedTable. A null
     * string returns false and changes nothing. Afterwards checkFeedUri may replace the chosen
     * type with PDF, and the return value reports whether the final type is defined.
     */
    public final boolean resolveType(String theHandler)
    {
    	boolean defined = false;
    	Log.d("Lanmetra", "resolveType: " + theHandler);
    	if (theHandler != null)
    	{
    		theHandler = theHandler.trim();
    		handler = theHandler;
    		
    		// The split happens only when text follows the first space; otherwise handler is the
    		// whole string and modifier keeps its previous value.
    		String[] modiferParse = getHandlerModifier(handler);
    		if (modiferParse.length > 1) {
	    		handler = modiferParse[0];
	    		modifier = modiferParse[1];
    		}
    		
    		boolean headPlainTable = (theHandler.contains("plain") && theHandler.contains("header"));
    		boolean headGroupedTable = (theHandler.contains("grouped") && theHandler.contains("header"));
    		boolean featGroupedTable = (theHandler.contains("grouped") && theHandler.contains("featured"));
    		boolean bibleBk = (theHandler.contains("bible") && theHandler.contains("books"));
    		boolean bibleTrans = (theHandler.contains("bible") && theHandler.contains("translations"));
    		
    		if (theHandler.contains("subtabs")) {
    			type = HandlerType.SubTabs;
    		} else if (headPlainTable) {
    			type = HandlerType.HeaderPlainTable;
    		} else if (theHandler.contains("plain")) {
    			type = HandlerType.PlainTable;
    		} else if (headGroupedTable) {
    			type = HandlerType.HeaderGroupedTable;
    		} else if (featGroupedTable) {
    			type = HandlerType.FeaturedGroupedTable;
    		} else if (theHandler.contains("grouped")) { 
    			type = HandlerType.GroupedTable; 
    		} else if (theHandler.contains("carousel")) {
    			type = HandlerType.CarouselTable;
    		} else if (theHandler.contains("detail")) {
    			type = HandlerType.MediaDetail;
    		} else if (theHandler.contains("eventDetail")) {
    			type = HandlerType.EventDetail;
    		} else if (theHandler.contains("audio")) {
    			type = HandlerType.PlayAudio;
    		} else if (theHandler.contains("video")) {
    			type = HandlerType.PlayVideo;
    		} else if (theHandler.contains("rtsp")) {
    			type = HandlerType.StreamVideo;
    		} else if (theHandler.contains("more")) {
    			type = HandlerType.MoreInfo;
    		} else if (theHandler.contains("internalBrowser")) {
    			type = HandlerType.InternalBrowser;
    		} else if (theHandler.contains("externalBrowser")) {
    			type = HandlerType.ExternalBrowser;
    		} else if (theHandler.contains("rss")) {
    			type = HandlerType.RSSList;	
    		} else if (theHandler.contains("atom")) {
    			type = HandlerType.RSSList;
    		} else if (theHandler.contains("email")) {
    			type = HandlerType.Email;
    		} else if (theHandler.contains("call")) {
    			type = HandlerType.Call;
    		} else if (theHandler.contains("pdf")) {
    			type = HandlerType.PDF;
    		} else if (bibleBk) {
    			type = HandlerType.BibleBooks;
    		} else if (bibleTrans) {
    			type = HandlerType.BibleTranslations;
    		} else if (theHandler.contains("bible")) {
    			type = HandlerType.Bible;
    		} else if (theHandler.contains("appDetail")) {	
    			type = HandlerType.AppDetail;
    		} else if (theHandler.contains("churchDetail")) {
    			type = HandlerType.AppDetail;
    		} else if (theHandler.contains("locations")) {
    			type = HandlerType.Locations;
    		} else if (theHandler.contains("authenticator")) {
    			type = HandlerType.Authentication;
    		} else if (theHandler.contains("nohandler")) {
    			type = HandlerType.NoHandler;
    		} else {
    			type = HandlerType.Undefined;
    		}
    		
    		// Runs after keyword matching so a pdf feed overrides whichever type matched, e.g.
    		// "detail" with a feed whose extension is pdf ends as PDF.
    		checkFeedUri();
    		defined = (type != HandlerType.Undefined);
    	}
    	
    	return defined;
    }
    
    /**
     * Only InternalBrowser is changed; the modifier is kept, while toString then reports
     * "externalBrowser".
     */
    public void forceExternal() {
    	if (type == HandlerType.InternalBrowser) {
    		type = HandlerType.ExternalBrowser;
    	}
    }
    
    /**
     * Each fixed string is a keyword that resolveType maps back to the same type, e.g. "grouped
     * featured" gives FeaturedGroupedTable. InternalBrowser with a non-empty modifier instead
     * returns the stored handler and modifier joined by a space.
     */
    @Override
    public String toString() 
    {
    	String handlerStr;
    	switch (type) {
	    	case SubTabs:
	    		handlerStr = "subtabs";
	    		break;
	    	case PlainTable:
	    		handlerStr = "plain";
	    		break;
	    	case HeaderPlainTable:
	    		handlerStr = "plain header";
	    		break;
    		case GroupedTable:
    			handlerStr = "grouped";
    			break;
    		case HeaderGroupedTable:
    			handlerStr = "grouped header";
    			break;
    		case FeaturedGroupedTable:
    			handlerStr = "grouped featured";
    			break;
			case CarouselTable:
				handlerStr = "table carousel";
				break;
    		case MediaDetail:
    			handlerStr = "detail";
    			break;
    		case EventDetail:
    			handlerStr = "eventDetail";
    			break;
    		case PlayAudio:
    			handlerStr = "audio";
    			break;
    		case StreamVideo:
    			handlerStr = "rtsp";
    			break;
    		case MoreInfo:
    			handlerStr = "more";
    			break;
    		case InternalBrowser:
    			if (modifier != null && !modifier.equals("")) {
    				handlerStr = getHandlerModiferString();
    			} else {
    				handlerStr = "internalBrowser";
    			}
    			break;
    		case RSSList:
    			handlerStr = "rss";
    			break;
    		case PDF:
    			handlerStr = "pdf";
    			break;
    		case Bible:
    			handlerStr = "bible";
    			break;
			case BibleBooks:
				handlerStr = "bible books";
				break;
			case BibleTranslations:
				handlerStr = "bible translations";
				break;
    		case AppDetail:
    			handlerStr = "appDetail";
    			break;
    		case Locations:
    			handlerStr = "locations";
    			break;
    		case Authentication:
    			handlerStr = "authenticator";
    			break;
    		case PlayVideo:
    			handlerStr = "video";
    			break;
    		case ExternalBrowser:
    			handlerStr = "externalBrowser";
    			break;
    		case Email:
    			handlerStr = "email";
    			break;
    		case Call:
    			handlerStr = "call";
    			break;
    		case NoHandler:
    			handlerStr = "nohandler";
    			break;
    		default:
    			handlerStr = "undefined";
    			break;
    	}
    	
    	return handlerStr;
    }
    
    /**
     * Joins handler and modifier with one space, giving handler alone when modifier is null or
     * empty.
     */
    private String getHandlerModiferString() {
    	StringBuffer sb = new StringBuffer();
		sb.append(handler);
		
		if (modifier != null && !modifier.equals("")) {
			sb.append(" ");
			sb.append(modifier);
		}
		
		return sb.toString();
    }
    
    /**
     * Splits at the first space only when it is not the first character and something follows it:
     * "internalBrowser foo bar" gives {"internalBrowser", "foo bar"}, "audio" gives {"audio"}, and
     * null or "" gives {""}.
     */
    private String[] getHandlerModifier(String resolve) {
    	String[] toReturn;
    	if (resolve == null || resolve.equals("")) {
    		toReturn = new String[]{""};
    	} else {
	    	int index = resolve.indexOf(" ");
	    	if ((index > 0) && (resolve.length() > index + 1)) {
	    		toReturn = new String[]{resolve.substring(0, index), resolve.substring(index + 1)};
	    	} else {
	    		toReturn = new String[]{resolve};
	    	}
    	}
    		
    	return toReturn;
    }
    
    /**
     * Uses getFeedUri, so the priority feed is checked when one is set; a non-pdf extension leaves
     * the type alone and does not undo an earlier switch to PDF.
     */
    private void checkFeedUri() {
    	String ext = NetworkUtil.getFileExtension(getFeedUri());
    	if (ext != null && ext.equals("pdf")) {
    		type = HandlerType.PDF;
    	}
    }
    
    /**
     * key and value must be non-null because both are trimmed; pairs empty after trimming are
     * dropped, and a repeated key replaces the earlier value.
     */
    public void setExtra(String key, String value) {
    	key = key.trim(); value = value.trim();
    	if (!"".equals(key) && !"".equals(value)) {
    		extras.put(key, value);
    	}
    }
    
    /**
     * Input that ParseUtil.hasValue rejects keeps the current feed; otherwise the trimmed string
     * is parsed and rechecked for pdf.
     */
    public void setFeedUri(String url) { 
		if (ParseUtil.hasValue(url)) {
			setFeedUri(Uri.parse(url.trim()));	
		}
	}
    
    public void setFeedUri(URL url) {
    	feedUri = Uri.parse(url.toExternalForm()); 
    	checkFeedUri();
    }
    
    public void setFeedUri(Uri uri) {
    	feedUri = uri;
    	checkFeedUri();
    }
    
    public void setPriorityFeedUri(String url) { 
		if (ParseUtil.hasValue(url)) {
			setPriorityFeedUri(Uri.parse(url.trim()));
		}
	}
    
    /**
     * Rechecks the pdf rule because this uri now takes precedence in getFeedUri.
     */
    public void setPriorityFeedUri(Uri uri) { 
    	priorityFeedUri = uri;
    	checkFeedUri();
    }
    
    /**
     * A malformed url is logged and leaves shortUrl as it was.
     */
    public void setShortUrl(String url) { 
    	try {
	    	if (ParseUtil.hasValue(url)) {
	    		shortUrl = new URL(url); 
	    	}
    	} catch (MalformedURLException e) {
    		Log.e("NavigationHandler", e.toString());
    	}
	}
    
    public void setShortUrl(URL url) { shortUrl = url; }
    public URL getShortUrl() { return shortUrl; }
    
    public HandlerType getType() { return type; }
    public Uri getFeedUri() { return (priorityFeedUri != null) ? priorityFeedUri : feedUri; }
    /**
     * Gives an empty string rather than null when neither feed is set.
     */
    public String getFeedSource() { return (getFeedUri() != null) ? getFeedUri().toString() : ""; }
    
    public boolean isSubtabItem() { return subtabHandler; }
    public void setSubtabHandler(boolean isSubTab) { this.subtabHandler = isSubTab; }
    public void setAltTitle(String altTitle) { this.altTitle = altTitle; }
    public boolean isDefined() { return type != HandlerType.Undefined; }
    /**
     * CarouselTable is not counted as a table type here.
     */
    public boolean isTableType() { return type == HandlerType.PlainTable || type == HandlerType.HeaderPlainTable || type == HandlerType.GroupedTable || type == HandlerType.HeaderGroupedTable || type == HandlerType.FeaturedGroupedTable; }
    
    /**
     * Only the listed types can produce an intent; the rest, including Email, Call, NoHandler and
     * Undefined, make getIntent throw.
     */
    public static boolean supports(HandlerType type) {
    	
    	boolean suppported;
    	
    	switch(type) {
    		case SubTabs:
    		case PlainTable:
    		case HeaderPlainTable:
    		case GroupedTable:
    		case HeaderGroupedTable:
    		case FeaturedGroupedTable:
    		case CarouselTable:
    		case MediaDetail:
    		case EventDetail:
    		case PlayAudio:
    		case StreamVideo:
    		case MoreInfo:
    		case InternalBrowser:
    		case RSSList:
    		case PDF:
    		case Bible:
    		case BibleBooks:
    		case BibleTranslations:
    		case AppDetail:
    		case Locations:
    		case Authentication:
    		case PlayVideo:
    		case ExternalBrowser:
    			suppported = true;
    			break;
    		default:
    			suppported = false;
    			break;
    	}
    	
	    return suppported;
	}
    
    /**
     * Static helper method for loading a new handler; failures are shown as a toast and logged
     * 
     * @param tag The calling class
     * @param handler The handler to load
     * @param context The current context
     */
    public static void loadHandler(String tag, NavigationHandler handler, Context context) {
		loadHandler(tag, handler, null, context);
	}
    
    /**
     * altTitle is always overwritten, so the shorter overload clears any title set earlier.
     * Analytics logs the load only after an intent is built, just before the activity starts; a
     * null handler or any HandlerException ends in the toast and a log line under tag.
     */
    public static void loadHandler(String tag, NavigationHandler handler, String altTitle, Context context) {
		try {
			if (handler == null) { throw new HandlerException("Handler is null"); }
    		handler.setAltTitle(altTitle);
			Intent intent = handler.getIntent(context);
			TheChurchApp.getSharedAnalytics().logEvent(handler, "load");
			context.startActivity(intent);
		} catch (HandlerException e) { 
			AppUtil.showToast(context, context.getString(R.string.error_content_is_unavailable));
			Log.e(tag, e.toString());
		}
    }
}
