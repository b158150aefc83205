/*
 * Shows one post at a time in a ViewPager, with the feed's rows in a side drawer list; both are
 * driven by the same ReaderHandler, whose selectedIndex is the current post. Paging the pager or
 * tapping a drawer row updates selectedIndex, marks the row read, redraws the old and new rows and
 * moves the other view to match. Scrolls and taps on the content show the action bar and drawer
 * menu button, and AutoFadeHandler hides them 3000 ms later; scheduleAutoHideUI cancels pending
 * hides before posting new ones. Loaded content supplies the title and the share data for the
 * options menu.
 */
package com.lanmetra.thechurchapp.handlers.reader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.browser.BrowserContentHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideProvider;
import com.lanmetra.widgets.TCAShareActionProvider;
import com.lanmetra.widgets.appMenu.AppMenuController;

import java.lang.ref.WeakReference;

public class ReaderPostFragment extends ReaderFragment implements ReaderPagerAdapter.ContentListener, ReaderPostAdapter.ItemStateListener {
    /**
     * Message codes for AutoFadeHandler: 1 hides the action bar and 2 hides the drawer menu
     * button.
     */
    private static final int AUTO_FADE_ACTION_BAR = 1;
    private static final int AUTO_FADE_MENU_BUTTON = 2;
    /**
     * Delay in milliseconds before the chrome fades; scheduleAutoHideUI posts its messages with
     * this same value.
     */
    private static final int AUTO_FADE_WAIT_DURATION = 3000;
    private static final int GRAVITY = 5;
    private Handler autoFadeHandler = new AutoFadeHandler(this);
    /**
     * Set once the share submenu is prepared; from then on, a finished page load no longer hides
     * the chrome.
     */
    private boolean showsChromeOnPageLoaded = false;
    private DrawerLayout drawerLayout = null;
    /**
     * Kept from the drawer listener so initializeContent can reopen the drawer when the content is
     * built again.
     */
    private boolean isDrawerOpen = false;
    /**
     * Hides the superclass's adapter field; onClick here checks this one before moving the pager.
     */
    private ReaderPostAdapter adapter = null;
    private ReaderHandler readerHandler = null;
    private SharingData sharingData = null;

    // Hides the action bar and the drawer menu button when their delayed messages arrive
    private static class AutoFadeHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while delayed messages are still
         * queued, and messages that arrive after that are dropped.
         */
        private final WeakReference<ReaderPostFragment> fragment;

        AutoFadeHandler(ReaderPostFragment readerPostFragment) {
            this.fragment = new WeakReference<>(readerPostFragment);
        }

        public void handleMessage(Message message) {
            ReaderPostFragment readerPostFragment = this.fragment.get();
            if (readerPostFragment == null) {
                return;
            }
            int what = message.what;
            if (what == 1) {
                readerPostFragment.showActionBar(false);
            } else if (what == 2) {
                readerPostFragment.showFeedMenuButtonAnimated(false);
            }
        }
    }

    public ReaderPostFragment() {
    }

    @SuppressLint({"ValidFragment"})
    public ReaderPostFragment(NavigationHandler navigationHandler) {
        super(navigationHandler);
        // Cast from the argument directly, because the superclass keeps its own copy in a private
        // field.
        this.readerHandler = (ReaderHandler) navigationHandler;
    }

    private ViewPager.SimpleOnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                // Read before the update so both the previously and the newly selected rows can be
                // redrawn.
                int previousIndex = ReaderPostFragment.this.readerHandler.selectedIndex;
                TableRow tableRow = ReaderPostFragment.this.readerHandler.tableRows.get(position);
                ReaderPostFragment.this.readerHandler.selectedIndex = position;
                ReaderPostFragment.this.readerHandler.setItemRead(tableRow);
                if (ReaderPostFragment.this.getRecyclerView() != null) {
                    RecyclerView.Adapter recyclerAdapter = ReaderPostFragment.this.getRecyclerView().getAdapter();
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyItemChanged(previousIndex);
                        recyclerAdapter.notifyItemChanged(ReaderPostFragment.this.readerHandler.selectedIndex);
                    }
                    ReaderPostFragment.this.getRecyclerView().scrollToPosition(position);
                }
                // Paging hides the action bar, shows the menu button and restarts the fade timer.
                ReaderPostFragment.this.onItemContentPaged();
            }
        };
    }

    private TCAShareActionProvider.SubMenuPreparedListener getOnPreparedShareMenuListener() {
        return new TCAShareActionProvider.SubMenuPreparedListener() {
            public void onSubMenuPrepared() {
                // Once the share menu is open, pending fades are cancelled and later page loads
                // leave the chrome visible.
                ReaderPostFragment.this.showsChromeOnPageLoaded = true;
                ReaderPostFragment.this.unscheduleAutoHideUI();
            }
        };
    }

    private boolean isActionBarShowing() {
        return (getActivity() instanceof FullscreenFragmentActivity) && ((FullscreenFragmentActivity) getActivity()).isActionBarShowing();
    }

    private void showFeedMenuButtonAnimated(boolean visible) {
        ViewUtils.setVisibleAnimated(findViewById(R.id.drawer_menu_button), visible, getActivity());
    }

    private void updateItemViewState(View view, TableRow tableRow, boolean selected) {
        if (view != null) {
            // Read items that are not selected are dimmed
            boolean dimmed = !selected && this.readerHandler.isItemRead(tableRow);
            for (int i : new int[]{R.id.row_name, R.id.row_date, R.id.row_alt}) {
                ViewUtils.setAlpha(view.findViewById(i), dimmed ? 0.5f : 1.0f);
            }
            view.setSelected(selected);
            // The container is reset to full alpha for every row, so only the three text views
            // carry the 0.5 dimming.
            ViewUtils.setAlpha(view.findViewById(R.id.cell_container), 1.0f);
        }
    }

    protected void addMenuItems(Menu menu) {
        super.addMenuItems(menu);
        // Uses the share data of the last loaded post; it starts as null until
        // onSelectedItemContentLoaded sets it.
        TCAShareActionProvider.setup(getActivity(), menu, this.sharingData, getOnPreparedShareMenuListener());
    }

    public int getBackgroundResourceId() {
        return R.color.table_drawer_background;
    }

    public int getLayoutResourceId() {
        return R.layout.table_drawer;
    }

    public void initializeContent() {
        this.scrollPosition = this.readerHandler.selectedIndex;
        super.initializeContent();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // On a rebuild the existing pager adapter is only told the data changed. The first time,
        // the page listener is added after setCurrentItem, so the initial jump to the selected
        // post does not run onPageSelected.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        } else {
            ReaderPagerAdapter readerPagerAdapter = new ReaderPagerAdapter(getActivity(), this.readerHandler);
            readerPagerAdapter.setContentListener(this);
            viewPager.setAdapter(readerPagerAdapter);
            viewPager.setCurrentItem(this.readerHandler.selectedIndex, false);
            viewPager.addOnPageChangeListener(getOnPageChangeListener());
        }
        View menuButton = findViewById(R.id.drawer_menu_button);
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }
        if (this.contentRootView instanceof DrawerLayout) {
            this.drawerLayout = (DrawerLayout) this.contentRootView;
            // Lock mode 1 keeps the drawer closed against swipes, so it opens only through
            // openDrawer calls such as the menu button's.
            this.drawerLayout.setDrawerLockMode(1);
            this.drawerLayout.setScrimColor(ContextCompat.getColor(TheChurchApp.getAppContext(), R.color.table_drawer_scrim));
            this.drawerLayout.setDrawerShadow(R.drawable.shadow_drawermenu_left, 5);
            this.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                public void onDrawerOpened(View view) {
                    ReaderPostFragment.this.isDrawerOpen = true;
                    // While this drawer is open the app's own menu drawer is locked; closing this
                    // drawer unlocks it.
                    AppMenuController.setDrawerLocked(ReaderPostFragment.this.getActivity(), true);
                }

                public void onDrawerClosed(View view) {
                    ReaderPostFragment.this.isDrawerOpen = false;
                    AppMenuController.setDrawerLocked(ReaderPostFragment.this.getActivity(), false);
                }
            });
            this.drawerLayout.setFocusableInTouchMode(false);
            if (this.isDrawerOpen) {
                this.drawerLayout.openDrawer(5);
            }
        } else {
            this.drawerLayout = null;
        }
        // Orientation 2 is landscape, where the action bar starts hidden.
        if (getActivity().getResources().getConfiguration().orientation == 2) {
            showActionBar(false);
        }
    }

    public boolean onBackKeyPressed() {
        DrawerLayout drawerLayout = this.drawerLayout;
        // Returns true only when the back press was used to close an open drawer.
        if (drawerLayout == null || !drawerLayout.isDrawerOpen(5)) {
            return false;
        }
        this.drawerLayout.closeDrawers();
        return true;
    }

    public void onClick(View view) {
        if (canClickItem(view)) {
            TableRow tableRow = (TableRow) view.getTag();
            int indexOf = this.readerHandler.tableRows.indexOf(tableRow);
            ReaderHandler readerHandler = this.readerHandler;
            // Holds the previous selection so that row can be redrawn after selectedIndex changes.
            int selectedIndex = readerHandler.selectedIndex;
            // Tapping the row that is already selected only closes the drawer.
            if (indexOf != selectedIndex) {
                readerHandler.selectedIndex = indexOf;
                this.readerHandler.setItemRead(tableRow);
                if (getRecyclerView() != null) {
                    RecyclerView.Adapter recyclerAdapter = getRecyclerView().getAdapter();
                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyItemChanged(selectedIndex);
                        recyclerAdapter.notifyItemChanged(this.readerHandler.selectedIndex);
                    }
                    getRecyclerView().scrollToPosition(indexOf);
                }
                if (this.adapter != null) {
                    ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
                    if (viewPager != null) {
                        // Jump without animation when skipping more than one page
                        if (Math.abs(this.readerHandler.selectedIndex - selectedIndex) > 1) {
                            viewPager.setCurrentItem(indexOf, false);
                        } else {
                            viewPager.setCurrentItem(indexOf);
                        }
                    }
                    this.lastItemClickTimestamp -= 1500;
                }
            }
            DrawerLayout drawerLayout = this.drawerLayout;
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        } else if (view.getId() == R.id.drawer_menu_button && this.drawerLayout != null) {
            unscheduleAutoHideUI();
            showActionBar(false);
            this.drawerLayout.openDrawer(5);
        }
    }

    public void onContentScrollFast() {
        showFeedMenuButtonAnimated(true);
        scheduleAutoHideUI();
    }

    public void onContentScrollVertical(boolean show) {
        showActionBar(show);
        scheduleAutoHideUI();
    }

    public void onContentTapped() {
        // Both controls follow the action bar's current state; for example, a hidden bar makes
        // both visible, and the timer hides them again after 3000 ms.
        boolean show = !isActionBarShowing();
        showActionBar(show);
        showFeedMenuButtonAnimated(show);
        scheduleAutoHideUI();
    }

    public void onContentTouch(View view, MotionEvent motionEvent) {
    }

    public void onItemContentPaged() {
        showActionBar(false);
        showFeedMenuButtonAnimated(true);
        scheduleAutoHideUI();
    }

    public void onSelectedItemContentLoaded(TableRow tableRow) {
        String title;
        if (tableRow.getHandler() != null) {
            // Assumes that any handler on a loaded row is a BrowserContentHandler; a missing title
            // becomes an empty one.
            BrowserContentHandler browserContentHandler = (BrowserContentHandler) tableRow.getHandler();
            if (StringUtils.isNotEmpty(browserContentHandler.title)) {
                title = browserContentHandler.title;
            } else {
                title = "";
            }
            setTitle(title);
            // The options menu is rebuilt only when the share data object differs by reference.
            if (this.sharingData != browserContentHandler.sharingData) {
                this.sharingData = browserContentHandler.sharingData;
                refreshOptionsMenu();
            }
        }
    }

    public void onSelectedItemContentPageLoaded() {
        // Hides the chrome after each page load unless the share menu has been opened.
        if (!this.showsChromeOnPageLoaded) {
            showActionBar(false);
            showFeedMenuButtonAnimated(false);
        }
    }

    public void scheduleAutoHideUI() {
        unscheduleAutoHideUI();
        Handler handler = this.autoFadeHandler;
        if (handler != null) {
            // Both messages use the same delay, so the bar and the button fade together unless one
            // is cancelled.
            this.autoFadeHandler.sendMessageDelayed(handler.obtainMessage(1), 3000);
            this.autoFadeHandler.sendMessageDelayed(this.autoFadeHandler.obtainMessage(2), 3000);
        }
    }

    public void setupItemState(int i, View view, TableRow tableRow) {
        // A bound row is drawn as selected only when its position equals selectedIndex.
        updateItemViewState(view, tableRow, i == this.readerHandler.selectedIndex);
    }

    protected void setupTableRowAdapter() {
        if (this.readerHandler.tableRows != null) {
            // Unlike the list screen, a new adapter is built on every call, and this fragment
            // receives its item state callbacks to style selected and read rows.
            this.adapter = new ReaderPostAdapter(getActivity(), getRecyclerView(), this, GlideProvider.withFragment(this), getRowLayoutResourceId(), this.readerHandler.tableRows);
            this.adapter.setItemStateListener(this);
            setRecyclerViewAdapter(this.adapter);
        }
    }

    public void showActionBar(boolean show) {
        if (getActivity() instanceof FullscreenFragmentActivity) {
            ((FullscreenFragmentActivity) getActivity()).setActionBarVisible(show);
        }
    }

    protected boolean supportsConnectionBar() {
        return false;
    }

    public void unscheduleAutoHideUI() {
        // Removes only queued fade messages; controls that are already hidden stay hidden.
        this.autoFadeHandler.removeMessages(1);
        this.autoFadeHandler.removeMessages(2);
    }
}
