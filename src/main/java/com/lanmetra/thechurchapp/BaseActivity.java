/*
 * Base screen for the app's activities: it reports lifecycle events to TheChurchApp, builds the
 * toolbar and app menu each time content is set, routes toolbar item clicks, and styles the top
 * and bottom bars through BarStyler and ThemeUtils builders. Both setContentView overloads call
 * initToolbar, which creates the AppMenuController when none exists and shows or hides the action
 * bar; onDestroy releases it. The handler accessors form a chain from top to current to hosted to
 * app handler, ending in null, so a subclass overrides the link it needs and the rest follow. It
 * also keeps the listener passed with React Native permission requests and forwards the result to
 * it.
 */
package com.lanmetra.thechurchapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.BarStyler;
import com.lanmetra.util.IconProvider;
import com.lanmetra.util.ThemeUtils;
import com.lanmetra.widgets.FadingTextView;
import com.lanmetra.widgets.appMenu.AppMenuController;

public class BaseActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, IconProvider, PermissionAwareActivity {
    /**
     * Null until initToolbar runs with useAppMenu true and a drawer layout, and null again after
     * onDestroy; every use checks for null.
     */
    private AppMenuController appMenu;
    private View.OnClickListener titleClickListener;
    /**
     * One slot: a later request replaces the earlier listener, and it is not cleared after a
     * result, so it also receives later results.
     */
    private PermissionListener permissionListener;

    /**
     * The listener is stored before the request so onRequestPermissionsResult can hand it the
     * result.
     */
    @Override
    @TargetApi(23)
    public void requestPermissions(String[] permissions, int i, PermissionListener listener) {
        this.permissionListener = listener;
        requestPermissions(permissions, i);
    }

    /**
     * Turns false as soon as finishing starts, before onDestroy has run.
     */
    public final boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    public final boolean isAppMenuShowing() {
        if (this.appMenu != null) {
            return this.appMenu.isOpen();
        }
        return false;
    }

    public final AppMenuController getAppMenu() {
        return this.appMenu;
    }

    public final void closeAppMenuIfOpen() {
        if (this.appMenu != null && this.appMenu.isOpen() && this.appMenu != null) {
            this.appMenu.close();
        }
    }

    protected boolean useAppMenu() {
        return true;
    }

    protected boolean usesActionBar() {
        return true;
    }

    /**
     * Any string in the "suppress_actionbar" extra hides the bar, whatever its content; only its
     * absence keeps the bar.
     */
    public boolean shouldShowActionBar() {
        Intent intent = getIntent();
        return !((intent != null ? intent.getStringExtra("suppress_actionbar") : null) != null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TheChurchApp.onActivityForeground(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When leaving for good, the menu is told the handler is finishing before the app is told
        // it paused.
        if (isFinishing() && getMenuHandler() != null && this.appMenu != null) {
            this.appMenu.onHandlerFinishing(getMenuHandler());
        }
        TheChurchApp.onAppPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        TheChurchApp.onActivityResumed(this);
        if (this.appMenu != null) {
            // getMenuHandler may be null here, since the handler chain ends in null unless a
            // subclass overrides a link.
            this.appMenu.onHandlerResumed(getMenuHandler());
        }
    }

    @Override
    protected void onStart() {
        // Reports foreground before super.onStart, so TheChurchApp knows this activity before the
        // superclass start work runs.
        TheChurchApp.onActivityForeground(this);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.appMenu != null) {
            this.appMenu.release();
        }
        this.appMenu = null;
        // A recreation that is not finishing leaves media state alone; only a real finish
        // refreshes it.
        if (isFinishing()) {
            TheChurchApp.refreshMediaState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The drawer toggle gets first go at every item; when it consumes the click the switch
        // below is skipped.
        if (this.appMenu != null) {
            ActionBarDrawerToggle drawerToggle = this.appMenu.getDrawerToggle();
            if (drawerToggle != null && drawerToggle.onOptionsItemSelected(menuItem)) {
                return true;
            }
        }
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                AppUtil.hideKeyboard(this);
                // The home arrow first closes an open app menu and only finishes the activity when
                // no menu is showing.
                if (isAppMenuShowing()) {
                    closeAppMenuIfOpen();
                } else {
                    finish();
                }
                return true;
            case R.id.menuitem_chat:
                AppUtil.openChat();
                return true;
            case R.id.nowPlayingButton:
                MediaItem.getInstance().openPlaylistScreen(this);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt each time the menu is prepared; returning true keeps it shown.
        AppUtil.setupOptionsMenu(menu, this);
        return true;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the superclass directly so a subclass override of onBackPressed is not run again
        // for the same press.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(i, permissions, grantResults);
        if (this.permissionListener != null) {
            PermissionListener listener = this.permissionListener;
            if (listener != null) {
                listener.onRequestPermissionsResult(i, permissions, grantResults);
            }
        }
    }

    protected void initToolbar() {
        // Layouts without the drawer layout get no toolbar, menu or action bar setup at all.
        if (findViewById(R.id.main_drawer_layout) == null) {
            return;
        }
        View toolbarView = findViewById(R.id.main_toolbar);
        setSupportActionBar((Toolbar) toolbarView);
        initTitleView();
        // A controller that already exists is kept on later setContentView calls; the drawer lock
        // changes only when one is created here or the menu is disabled.
        if (useAppMenu() && this.appMenu == null) {
            this.appMenu = new AppMenuController(this);
            AppMenuController.setDrawerLocked(this, false);
        } else if (!useAppMenu()) {
            AppMenuController.setDrawerLocked(this, true);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false); // the handler's title is actionbar_title's
            // Both the subclass and the launching intent must allow the bar, and the up arrow
            // needs a drawer toggle as well.
            boolean shouldShowActionBar = usesActionBar() && shouldShowActionBar();
            setActionBarVisible(shouldShowActionBar);
            if (shouldShowActionBar) {
                AppMenuController appMenuController = this.appMenu;
                if ((appMenuController != null ? appMenuController.getDrawerToggle() : null) != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    public final void setActionBarVisible(boolean z) {
        ActionBar actionBar = getSupportActionBar();
        if (z) {
            if (actionBar != null) {
                actionBar.show();
            }
        } else if (actionBar != null) {
            actionBar.hide();
        }
    }

    public final void setToolbarElevated(boolean z) {
        View toolbarView = findViewById(R.id.main_toolbar);
        if (toolbarView != null) {
            float dimension;
            if (z) {
                // Read through the application context's resources.
                Context context = TheChurchApp.getAppContext();
                dimension = context.getResources().getDimension(R.dimen.toolbar_elevation);
            } else {
                // Zero removes the toolbar's shadow.
                dimension = 0.0f;
            }
            ViewCompat.setElevation(toolbarView, dimension);
        }
    }

    protected final void initTitleView() {
        FadingTextView fadingTextView = (FadingTextView) findViewById(R.id.actionbar_title);
        if (fadingTextView != null) {
            fadingTextView.setClickable(false);
        }
        // createActionItemClickListener defaults to createTitleClickListener, which returns null,
        // so the title has no listener unless a subclass supplies one.
        this.titleClickListener = createActionItemClickListener(fadingTextView);
    }

    protected View.OnClickListener createTitleClickListener(FadingTextView fadingTextView) {
        return null;
    }

    public final void setTitleClickable(boolean z) {
        FadingTextView fadingTextView = (FadingTextView) findViewById(R.id.actionbar_title);
        if (fadingTextView != null) {
            fadingTextView.setClickable(z);
            // Turning it off also detaches the listener; turning it on attaches whatever
            // initTitleView stored, which may be null.
            fadingTextView.setOnClickListener(z ? this.titleClickListener : null);
        }
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        ActionMode actionMode = super.startSupportActionMode(callback);
        // Restyles the top bar with the new action mode so the bar matches it.
        BarStyler.Builder barBuilder = createTopBar();
        if (barBuilder != null) {
            barBuilder.setActionMode(actionMode);
            if (barBuilder != null) {
                barBuilder.apply();
            }
        }
        return actionMode;
    }

    public void onSetupComplete() {
    }

    public NavigationHandler getStyleHandler() {
        return getCurrentNavigationHandler();
    }

    public NavigationHandler getMenuHandler() {
        return getCurrentNavigationHandler();
    }

    public void setTopBarStyle(HeaderStyle headerStyle, boolean z) {
        NavigationHandler styleHandler = getStyleHandler();
        // With no style handler the new style is dropped and the bar is reapplied with the old
        // one.
        if (styleHandler != null) {
            styleHandler.topBarStyle = headerStyle;
        }
        BarStyler.Builder barBuilder = createTopBar();
        if (barBuilder != null) {
            barBuilder.setAnimated(z);
            if (barBuilder != null) {
                barBuilder.apply();
            }
        }
    }

    public void showBottomBar() {
        BarStyler.Builder barBuilder = createBottomBar();
        if (barBuilder != null) {
            barBuilder.apply();
        }
    }

    public BarStyler.Builder createTopBar() {
        // Each call returns a fresh builder; a subclass may return null, which every caller here
        // checks.
        BarStyler.Builder barBuilder = new BarStyler.Builder(this);
        barBuilder.setName("topBar");
        barBuilder.setGravity(48);
        return barBuilder;
    }

    public BarStyler.Builder createBottomBar() {
        BarStyler.Builder barBuilder = new BarStyler.Builder(this);
        barBuilder.setName("bottomBar");
        barBuilder.setGravity(80);
        return barBuilder;
    }

    @Override
    public void setContentView(int i) {
        // initToolbar runs after the layout is set because it finds the toolbar and drawer in the
        // new layout; toolbar setup happens only through these overloads.
        super.setContentView(i);
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    @Override
    public void setTitle(String str) {
        // Writes to the custom title view; a layout without it ignores the title.
        FadingTextView fadingTextView = (FadingTextView) findViewById(R.id.actionbar_title);
        if (fadingTextView != null) {
            fadingTextView.setText(str);
        }
    }

    @Override
    public void setIcon(Drawable drawable) {
        // Takes effect only once a drawer toggle exists; otherwise the drawable is dropped.
        if (this.appMenu != null) {
            ActionBarDrawerToggle drawerToggle = this.appMenu.getDrawerToggle();
            if (drawerToggle != null) {
                drawerToggle.setHomeAsUpIndicator(drawable);
            }
        }
    }

    @Override
    public Drawable getIcon() {
        // The delegate comes from AppCompatActivity and gives the theme's up indicator, not the
        // drawable passed to setIcon.
        ActionBarDrawerToggle.Delegate delegate = getDrawerToggleDelegate();
        if (delegate != null) {
            return delegate.getThemeUpIndicator();
        }
        return null;
    }

    @Override
    public DrawerArrowDrawable getTarget() {
        ActionBarDrawerToggle drawerToggle;
        // Null when there is no menu or no toggle.
        return (this.appMenu == null || (drawerToggle = this.appMenu.getDrawerToggle()) == null) ? null : drawerToggle.getDrawerArrowDrawable();
    }

    @Override
    public void setTarget(DrawerArrowDrawable drawerArrowDrawable) {
        // A null drawable is ignored, leaving the current one in place.
        if (drawerArrowDrawable != null && this.appMenu != null) {
            ActionBarDrawerToggle drawerToggle = this.appMenu.getDrawerToggle();
            if (drawerToggle != null) {
                drawerToggle.setDrawerArrowDrawable(drawerArrowDrawable);
            }
        }
    }

    // -------------- handlers shown by this activity -------------- //

    /**
     * @return the handler of the app shown by this activity (the structure in MainActivity)
     */
    public NavigationHandler getAppNavigationHandler() {
        // With this null default, every accessor below returns null until a subclass overrides one
        // of them.
        return null;
    }

    /**
     * @return the handler this activity hosts
     */
    public NavigationHandler getNavigationHandler() {
        return getAppNavigationHandler();
    }

    /**
     * @return the handler whose screen is showing (the selected tab in MainActivity)
     */
    public NavigationHandler getCurrentNavigationHandler() {
        return getNavigationHandler();
    }

    /**
     * @return the handler on top, whose fragment themes the bars
     */
    public NavigationHandler getTopHandler() {
        return getCurrentNavigationHandler();
    }

    // -------------- state -------------- //

    public final boolean isActivityAlive() {
        return isAlive();
    }

    public boolean isActive() {
        return isAlive();
    }

    public final AppMenuController getAppMenuController() {
        return getAppMenu();
    }

    public boolean isDrawerOpen() {
        return this.appMenu != null && this.appMenu.isDrawerOpen();
    }

    public void closeDrawer() {
        if (this.appMenu != null) {
            this.appMenu.closeDrawer();
        }
    }

    public boolean isOverlayShowing() {
        return isAppMenuShowing();
    }

    public void closeOverlay() {
        closeAppMenuIfOpen();
    }

    public void setupNavigationDrawer() {
    }

    protected void setupMenuTriggers() {
    }

    public boolean shouldShowOptionsMenu() {
        return true;
    }

    protected boolean isToolbarMenuEnabled() {
        return true;
    }

    /**
     * Uses refresh; refreshUserProfile below calls reload on the menu instead.
     */
    public void onUserNameChanged() {
        refreshAppMenu();
    }

    public void refreshUserProfile() {
        if (this.appMenu != null) {
            this.appMenu.reload();
        }
    }

    // -------------- top and bottom bars -------------- //

    /**
     * Brings a toolbar newly set as the action bar up to date with the handler on top.
     */
    public class TopBarController {
        /**
         * Same call onResume makes, for a toolbar set after the activity resumed.
         */
        public void updateNavigation() {
            if (appMenu != null) {
                appMenu.onHandlerResumed(getMenuHandler());
            }
        }

        public void updateTitle() {
            NavigationHandler handler = getCurrentNavigationHandler();
            // Keeps the previous title when there is no handler or it has no title.
            if (handler != null && handler.getTitle() != null) {
                setTitle(handler.getTitle());
            }
        }
    }

    /**
     * One controller per activity, created with it.
     */
    private final TopBarController topBarController = new TopBarController();

    public TopBarController getTopBarController() {
        return topBarController;
    }

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.main_toolbar);
    }

    public boolean shouldShowTopBar() {
        return shouldShowActionBar();
    }

    public boolean isTopBarVisible() {
        View toolbarView = findViewById(R.id.main_toolbar);
        // Checks only the toolbar view's visibility, not whether the action bar is shown.
        return toolbarView != null && toolbarView.getVisibility() == View.VISIBLE;
    }

    public ThemeUtils.ThemeBuilder getTopBarThemeBuilder() {
        ThemeUtils.ThemeBuilder builder = new ThemeUtils.ThemeBuilder(this);
        // Only the top bar builder gets the toolbar view; the bottom bar builder has none.
        builder.setToolbar(findViewById(R.id.main_toolbar));
        builder.setThemeType("topBar");
        builder.setGravity(Gravity.TOP);
        return builder;
    }

    public ThemeUtils.ThemeBuilder getBottomBarThemeBuilder() {
        ThemeUtils.ThemeBuilder builder = new ThemeUtils.ThemeBuilder(this);
        builder.setThemeType("bottomBar");
        builder.setGravity(Gravity.BOTTOM);
        return builder;
    }

    public ThemeUtils.ThemeBuilder getTopBarTheme() {
        return getTopBarThemeBuilder();
    }

    public ThemeUtils.ThemeBuilder getThemeBuilder() {
        return getTopBarTheme();
    }

    public ThemeUtils.ThemeBuilder getBottomBarTheme() {
        return getBottomBarThemeBuilder();
    }

    public void updateTopBar() {
        // Goes through getTopBarTheme so an override of it or of getTopBarThemeBuilder is the one
        // applied.
        ThemeUtils.ThemeBuilder builder = getTopBarTheme();
        if (builder != null) {
            builder.apply();
        }
    }

    public void updateBottomBar() {
        ThemeUtils.ThemeBuilder builder = getBottomBarTheme();
        if (builder != null) {
            builder.apply();
        }
    }

    public void updateViewPagerLayout() {
    }

    public void adjustContentLayout() {
    }

    public final void setToolbarElevationEnabled(boolean z) {
        setToolbarElevated(z);
    }

    protected View.OnClickListener createActionItemClickListener(FadingTextView actionItem) {
        return createTitleClickListener(actionItem);
    }

    public final void setTitleButtonEnabled(boolean z) {
        setTitleClickable(z);
    }

    public final void setTitleVisible(boolean z) {
        setTitleClickable(z);
    }

    public final void setNavigationTitle(String str) {
        setTitle(str);
    }

    public final void refreshAppMenu() {
        if (this.appMenu != null) {
            this.appMenu.refresh();
        }
    }
}
