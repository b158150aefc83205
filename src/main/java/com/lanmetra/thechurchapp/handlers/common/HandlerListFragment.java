/*
 * Shows a handler's data as a RecyclerView list with pull-to-refresh. onCreateView finds the
 * recycler view and the optional swipe-refresh layout in the content view. onPause saves the first
 * visible row so loadScrollPosition can restore it later. A refresh scrolls back to the top, marks
 * the handler's data invalidated and asks the handler to load again. onDestroy detaches the
 * listeners, layout manager and adapter. canClickItem drops item clicks that come too close
 * together.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ColorUtils;

/**
 * Fragment for displaying a recycler view list
 * of data set by an inheriting handler.
 */
public abstract class HandlerListFragment extends HandlerFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = HandlerListFragment.class.getSimpleName();

    /**
     * canClickItem rejects a click that comes within 1500 ms of the last accepted one.
     */
    protected static final long MINIMUM_CLICK_INTERVAL = 1500; // Ignore clicks made within this duration

    protected RecyclerView recyclerView;
    /**
     * Adapter position of the first visible row, captured on pause; 0 means the top of the list.
     */
    protected int scrollPosition = 0;

    private ViewTreeObserver.OnPreDrawListener preDrawScrollListener = null;

    /**
     * Wall-clock time in ms of the last accepted click; because it starts at 0, the first tagged
     * click always passes.
     */
    protected long lastItemClickTimestamp = 0;


    /**
     * Default Constructor.
     */
    public HandlerListFragment() {
    }

    /**
     * Construct with NavigationHandler
     */
    public HandlerListFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.table_plain;
    }

    /**
     * Override this method to set a custom background resource for this fragment.
     */

    @Override
    public int getBackgroundResourceId() {
        return R.color.plain_background;
    }

    /**
     * Only a LinearLayoutManager can report the first visible item, so with any other manager
     * scrollPosition keeps its old value.
     */
    private void saveScrollPosition() {
        if ((recyclerView != null) && (recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    /**
     * Applies the stored position to whatever layout manager is set; does nothing before
     * onCreateView or after onDestroy, when recyclerView is null.
     */
    protected void loadScrollPosition() {
        if ((recyclerView != null) && (recyclerView.getLayoutManager() != null)) {
            recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout from getLayoutResourceId and sets the inherited
        // contentRootView that onDestroy reads again.
        View contentRootView = super.onCreateView(inflater, container, savedInstanceState);

        updateBackground();

        // This is null if the layout has no recycler_view id, which is why every later use checks
        // for null first.
        recyclerView = (RecyclerView) contentRootView.findViewById(R.id.recycler_view);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) contentRootView.findViewById(R.id.swipe_refresh);
        // Swipe-to-refresh is optional, so layouts without a swipe_refresh view never call
        // onRefresh.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        return contentRootView;
    }

    @Override
    public void onDestroy() {
        // Clearing the listener stops the refresh layout from holding a reference to this
        // fragment.
        SwipeRefreshLayout swipeRefreshLayout = contentRootView != null ? (SwipeRefreshLayout) contentRootView.findViewById(R.id.swipe_refresh) : null;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
        }

        super.onDestroy();

        if (recyclerView != null) {
            if (this.preDrawScrollListener != null) {
                // Calling methods on a ViewTreeObserver that is no longer alive throws
                // IllegalStateException, so removal is skipped in that case.
                if (recyclerView.getViewTreeObserver().isAlive()) {
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this.preDrawScrollListener);
                }
            }

            // Detaching the layout manager and adapter lets them be released along with the view.
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
        this.preDrawScrollListener = null;
        recyclerView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured on every pause, so the list reopens at the row that was first visible.
        saveScrollPosition();
    }

    @Override
    public void onRefresh() {
        if (handler != null) {
            // Scrolls to the top first, then sets INVALIDATED so loadData does not treat the
            // existing data as current.
            resetScrollPosition();
            handler.dataState = ActionHandler.DataState.INVALIDATED;
            handler.loadData();
        }
    }

    /* *******************************************************************************
	 * PUBLIC INTERFACE
	 ******************************************************************************/

    /**
     * Reset the scroll position of the recycler view.
     */
    public void resetScrollPosition() {
        scrollPosition = 0;
        // Scrolls at once if the view exists; otherwise the 0 is applied by a later
        // loadScrollPosition.
        this.loadScrollPosition();
    }

    /**
     * Sets the recycler view's adapter along with a linear layout manager.
     */
    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        if (recyclerView != null) {
            // Creates a new LinearLayoutManager on every call, which is the manager type
            // saveScrollPosition needs.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }

    }

    public boolean canClickItem(View view) {
        boolean clicksAllowed = false;
        // Only views that carry a tag count. For example, if the last accepted click was at 10,000
        // ms, a click at 11,000 is rejected and one at 11,501 is accepted and becomes the new
        // timestamp. Rejected clicks do not move the timestamp.
        if ((view.getTag() != null) && (System.currentTimeMillis() > lastItemClickTimestamp + MINIMUM_CLICK_INTERVAL)) {
            lastItemClickTimestamp = System.currentTimeMillis();
            clicksAllowed = true;
        }
        return clicksAllowed;
    }

    /**
     * Does nothing here; subclasses override it to handle clicks.
     */
    @Override
    public void onClick(View v) {

    }

    /* *******************************************************************************
     * ACCESSORS
     ******************************************************************************/

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Gets the layout resources ID for views in the recycler view.
     */
    public int getRowLayoutResourceId() {
        return R.layout.table_row_plain;
    }

    /* *******************************************************************************
     * INTERNAL METHODS
     ******************************************************************************/
    /**
     * Updates the background of the fragment.
     */
    public void updateBackground() {
        // -1 means no resource, so the hex color is used instead; if that is null too, the
        // background is left unchanged.
        if (getBackgroundResourceId() != -1) {
            setBackgroundResource(getBackgroundResourceId());
        } else if (getBackgroundColorHex() != null) {
            setBackgroundColor(ColorUtils.parseColor(getBackgroundColorHex()));
        }
    }

}
