/*
 * Gives a ViewPager one JavaScript-enabled WebView per row of the ReaderHandler's tableRows,
 * loading the URL of that row's BrowserContentHandler. Each page's touches go both to a
 * GestureDetector, which turns them into tap, vertical-scroll and fast-scroll callbacks, and
 * straight to the ContentListener. The adapter reads readerHandler.selectedIndex so that only the
 * selected page reports its load finishing. It tracks the primary page so that
 * onSelectedItemContentLoaded fires once per change of page.
 */
package com.lanmetra.thechurchapp.handlers.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.PagerAdapter;

import com.lanmetra.thechurchapp.handlers.browser.BrowserContentHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;

import java.net.URL;

/**
 * Pages through the posts of a reader feed, showing the content of each post in a web view, and reports taps,
 * scrolls and loads of the content to a listener.
 */
public class ReaderPagerAdapter extends PagerAdapter {

    public interface ContentListener {
        void onContentScrollFast();

        void onContentScrollVertical(boolean show);

        void onContentTapped();

        void onContentTouch(View view, MotionEvent event);

        void onItemContentPaged();

        void onSelectedItemContentLoaded(TableRow row);

        void onSelectedItemContentPageLoaded();
    }

    private final Context context;
    private final ReaderHandler readerHandler;
    /**
     * Set through setContentListener and may stay null; pages still load, but nothing is reported.
     */
    private ContentListener contentListener = null;
    /**
     * -1 matches no page, so the first setPrimaryItem call always reports its row.
     */
    private int primaryPosition = -1;

    public ReaderPagerAdapter(Context context, ReaderHandler readerHandler) {
        this.context = context;
        this.readerHandler = readerHandler;
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    @Override
    public int getCount() {
        return readerHandler.tableRows != null ? readerHandler.tableRows.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the WebView itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // position is the one captured when the page was built. Neighbouring pages that
                // the pager loads off screen fail this check and report nothing.
                if (contentListener != null && position == readerHandler.selectedIndex) {
                    contentListener.onSelectedItemContentPageLoaded();
                }
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(context, new ContentGestureListener());
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector sees every event before the listener. Returning false leaves the
                // event to the WebView, so it still scrolls and follows links.
                gestureDetector.onTouchEvent(event);
                if (contentListener != null) {
                    contentListener.onContentTouch(view, event);
                }
                return false;
            }
        });

        URL contentUrl = getContentUrl(position);
        if (contentUrl != null) {
            webView.loadUrl(contentUrl.toString());
        }

        container.addView(webView);
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view must leave the container before destroy() releases it.
        WebView webView = (WebView) object;
        container.removeView(webView);
        webView.destroy();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this repeatedly for the same page; the comparison turns those calls into
        // one report per new page.
        if (position != primaryPosition) {
            primaryPosition = position;
            // If the rows shrank below this position, the report is skipped, but primaryPosition
            // is still updated.
            if (contentListener != null && position < getCount()) {
                contentListener.onSelectedItemContentLoaded(readerHandler.tableRows.get(position));
            }
        }
    }

    private URL getContentUrl(int position) {
        ActionHandler handler = readerHandler.tableRows.get(position).getHandler();
        // Rows whose handler is not a BrowserContentHandler give null, and their WebView is added
        // without loading anything.
        return handler instanceof BrowserContentHandler ? ((BrowserContentHandler) handler).getContentUrl() : null;
    }

    /**
     * Turns the gestures on the content into taps, vertical scrolls and fast scrolls.
     */
    private class ContentGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Ten times the system's scaled minimum fling speed: with a minimum of 50 px/s, only
         * flings faster than 500 px/s vertically count as fast scrolls.
         */
        private final int minimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 10;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (contentListener != null) {
                contentListener.onContentTapped();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
            // Only mostly vertical drags count. distanceY is the previous position minus the
            // current one, so a finger moving down from y=300 to y=320 gives -20 and show=true.
            if (contentListener != null && Math.abs(distanceY) > Math.abs(distanceX)) {
                contentListener.onContentScrollVertical(distanceY < 0);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent event, float velocityX, float velocityY) {
            if (contentListener != null && Math.abs(velocityY) > minimumFlingVelocity) {
                contentListener.onContentScrollFast();
            }
            return false;
        }
    }
}
