/*
 * Builds and runs the side navigation drawer for one BaseActivity. It loads menu rows through
 * AppMenuHandler and shows them in a RecyclerView. When favorites are enabled it also shows a list
 * of favorite apps, and it themes and sizes the drawer container and its badge. A tap on a row
 * highlights it, stores its position and source, and closes the drawer; the toggle's close
 * callback then opens that row, so navigation starts only once the drawer has settled. The
 * selected row comes from a static history of menu positions shared by all instances, and local
 * broadcasts refresh the views until release() unregisters them and drops the view and adapter
 * references.
 */
package com.lanmetra.widgets.appMenu;

import androidx.core.view.ViewCompat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.ApplicationStructure;
import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.DebugActivity;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesAdapter;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandler;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesType;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandlerRegistry;
import com.lanmetra.thechurchapp.handlers.table.TableAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.handlers.user.AppUserHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.util.glide.GlideProvider;
import com.lanmetra.util.touch.MultiTapTouchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppMenuController {

    /**
     * Set from the constructor's context and nulled by release(), which is why most helpers check
     * it for null first.
     */
    private BaseActivity activity = null;
    /**
     * Built once by setupDrawerToggle. While it is non-null, further setup calls return early.
     */
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = null;
    private RecyclerView drawerList = null;
    private RecyclerView favoritesList = null;
    private DrawerLayout drawerLayout = null;
    private AppMenuHandler menuHandler = null;
    private FavoritesHandler favoritesHandler = null;
    private AppMenuAdapter appMenuAdapter = null;
    private FavoritesAdapter favoritesAdapter = null;
    /**
     * Static, so every controller instance shares it and release() leaves it intact. It is a stack
     * of main-menu positions whose last entry is the selected row; resetHistory replaces it.
     */
    private static ArrayList<Integer> menuHistory = new ArrayList<>();
    private float widthRatio = 0.84f;
    private int maxContentWidth = (int) TheChurchApp.getAppContext().getResources().getDimension(R.dimen.app_menu_max_content_width);
    /**
     * Field initializers run on construction: on a 1080 px wide screen, 0.84 × 1080 = 907.2,
     * truncated to 907, then lowered to maxContentWidth if that dimension is smaller.
     */
    private int menuWidth = Math.min((int)(widthRatio * DeviceUtil.getScreenWidth()), maxContentWidth);
    private int accentColor = Color.WHITE;
    private int backgroundColor = Color.WHITE;
    /**
     * -1 means nothing is waiting to open. A row tap sets it, onDrawerClosed consumes it, and
     * opening or dragging the drawer clears it.
     */
    private int pendingPosition = -1;
	/**
	 * Tells openItem whether pendingPosition indexes the main menu rows or the favorites rows.
	 */
	private MenuSource pendingSource = MenuSource.DEFAULT;
    public enum MenuSource {
        DEFAULT,
        FAVORITES
    }

    /**
     * Listens for "favoritesEvent" local broadcasts from the constructor until release().
     */
    private BroadcastReceiver favoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleFavoritesEvent(intent);
        }
    };

    /**
     * Listens for "AppUserHandlerEvent" local broadcasts, paired with userReceiver's unregister in
     * release().
     */
    private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleUserEvent(intent);
        }
    };

    /**
     * The context must be a BaseActivity, or the cast throws. Order matters: drawerLayout must be
     * found before the toggle and both lists use it, and applyThemeColors must set accentColor
     * before refreshViews tints the badge with it.
     */
    public AppMenuController(Context context) {
        super();
        activity = (BaseActivity) context;
        menuHandler = new AppMenuHandler();
        menuHandler.loadData();
        initHandler();
        initDrawerLayout();
        applyThemeColors();
        setupDrawerToggle();
        applyMenuWidth();
        setupDrawerList();
        setupFavoritesList();
        refreshViews();
        registerFavoritesReceiver();
        registerUserReceiver();
    }

    private void initHandler() {
    }

    /**
     * Rebuilds only the menu rows and their adapter, and only while the activity is active; the
     * favorites list, theme and toggle keep their current state.
     */
    public void reload() {
        if (activity != null && activity.isActive()) {
            menuHandler = new AppMenuHandler();
            menuHandler.loadData();
            initHandler();
            setupDrawerList();
        }
    }

    /**
     * Protected so a subclass can point the main list at a different view.
     */
    protected int getDrawerListId() {
        return R.id.drawer_list;
    }

    private void initDrawerLayout() {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.main_drawer_layout);
    }

	/**
	 * Also rerun by favorites REFRESHED broadcasts and by refresh().
	 */
	private void refreshViews() {
		updateBottomBar();
		setupExpandBar();
		hideActiveAppBar();
		setupBadge();
	}

    /**
     * Returns early when the activity has no support action bar, or when a toggle already exists;
     * clearDrawerToggle lets a later call build a new one.
     */
    public void setupDrawerToggle() {
        // only need one drawer toggle, ultimately
        if (activity.getSupportActionBar() == null || drawerToggle != null) {
            return;
        }

        // Each callback reads the controller through this reference and does nothing if it has
        // been cleared.
        final WeakReference<AppMenuController> controllerRef = new WeakReference<>(this);
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(activity, drawerLayout, R.string.accessibility_app_menu_open, R.string.accessibility_app_menu_close) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);

                AppMenuController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }

                controller.activity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                // Opening the drawer drops any item that was still waiting to open.
                controller.pendingPosition = -1;

                // Moves focus into the drawer and hides the soft keyboard so it does not cover the
                // menu.
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) TheChurchApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                AppMenuController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }

                controller.activity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                // The favorites list is hidden on every close; a tap on the expand bar reveals it
                // again.
                ViewUtils.setVisible(controller.activity.findViewById(R.id.favorites_list), false);

                // Open the pending item only once the drawer has closed.
                if (controller.pendingPosition != -1) {
                    // Navigation happens here rather than in the click handler, after the closing
                    // animation has finished; the position is then reset so the row opens only
                    // once.
                    openItem(controller.pendingSource, controller.pendingPosition);
                    controller.pendingPosition = -1;
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {
                super.onDrawerStateChanged(i);

                AppMenuController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }

                // Starting a drag cancels a pending open and puts the highlight back on the row
                // the history says is selected, undoing the highlight set by the tap.
                if (i == DrawerLayout.STATE_DRAGGING) {
                    controller.pendingPosition = -1;
                    setSelectedIndex(getSelectedIndex());
                }
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // Aligns the hamburger indicator with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    private void applyMenuWidth() {
        View menuContainerView = activity != null ? activity.findViewById(R.id.app_menu_container) : null;

        if (menuContainerView == null) {
            return;
        }

        // Assumes the container is a direct child of the DrawerLayout, since its layout params are
        // cast to DrawerLayout.LayoutParams.
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) menuContainerView.getLayoutParams();
        layoutParams.width = menuWidth;
        menuContainerView.setLayoutParams(layoutParams);
    }

    private void applyThemeColors() {
        if (activity == null) {
            return;
        }

        ColorPalette sideMenuColorPalette = ApplicationInstance.getSideMenuThemePalette();

        // accentColor is kept in a field because setupBadge later tints the badge logo with it.
        accentColor = ColorUtils.getColor(sideMenuColorPalette.primaryAccent);
        backgroundColor = ColorUtils.getColor(sideMenuColorPalette.primary);

        View menuContainerView = activity.findViewById(R.id.app_menu_container);
        if (menuContainerView != null) {
            menuContainerView.setBackgroundColor(backgroundColor);
        }

        View badgeContainerView = activity.findViewById(R.id.app_menu_badge_container);
        if (badgeContainerView != null) {
            badgeContainerView.setBackgroundColor(backgroundColor);
        }

        View badgeChevron = activity.findViewById(R.id.badge_chevron);
        if (badgeChevron != null) {
            ViewCompat.setBackgroundTintList(
                    badgeChevron,
                    ColorStateList.valueOf(accentColor)
            );
        }
    }

    private void updateBottomBar() {
        if (activity == null) {
            return;
        }

        View bottomBarDivider = activity.findViewById(R.id.app_menu_bottom_bar_divider);

        // The divider is visible only when favorites are enabled, and it is coloured with the
        // palette's block colour.
        ViewUtils.setVisible(bottomBarDivider, ApplicationInstance.getRootInstance().isFavoritesEnabled());

        if (bottomBarDivider != null) {
            bottomBarDivider.setBackgroundColor(ColorUtils.getColor(ApplicationInstance.getSideMenuThemePalette().block));
        }
    }

    private void setupExpandBar() {
        if (activity == null) {
            return;
        }

        View expandBar = activity.findViewById(R.id.app_menu_expand_bar);

        // Shown only when favorites are enabled. Through DebugTapListener, a single tap reveals
        // the favorites list and a multi-tap starts DebugActivity.
        ViewUtils.setVisible(expandBar, ApplicationInstance.getRootInstance().isFavoritesEnabled());

        if (expandBar != null) {
            ViewUtils.setTextColor(expandBar, R.id.title, ApplicationInstance.getSideMenuThemePalette().secondaryAccent);

            final WeakReference<AppMenuController> controllerRef = new WeakReference<>(this);
            expandBar.setOnTouchListener(new DebugTapListener(this.activity) {
                @Override
                public void onSingleTap(View v) {
                    AppMenuController controller = controllerRef.get();
                    if (controller == null) {
                        return;
                    }

                    // The favorites flag is checked again at tap time, not only when the listener
                    // was attached.
                    if (ApplicationInstance.getRootInstance().isFavoritesEnabled()) {
                        ViewUtils.animateVisibility(controller.activity.findViewById(R.id.favorites_list),
                                true, controller.activity);
                    }
                }
            });
        }
    }

	private void hideActiveAppBar() {
		if (activity == null) {
			return;
		}

		// The active app bar is always hidden.
		View activeAppBarContainer = activity.findViewById(R.id.app_menu_active_app_bar);

		ViewUtils.setVisible(activeAppBarContainer, false);
	}

    private void setupBadge() {
        if (activity == null) {
            return;
        }

        // Makes the badge visible and wires its touches before sizing the logo.
        FrameLayout badgeContainerLayout = (FrameLayout) activity.findViewById(R.id.app_menu_badge_container);
        ViewUtils.setVisible(badgeContainerLayout, true);

        badgeContainerLayout.setOnTouchListener(createBadgeTouchListener());

        String url = "http://pi.example/app-badge/none";
        if (StringUtils.isNotEmpty(url)) {
            View badgeChevron = badgeContainerLayout.findViewById(R.id.badge_chevron);
            ViewUtils.setVisible(badgeChevron, true);
        } else {
            badgeContainerLayout.setForeground(null);
            View badgeChevron = badgeContainerLayout.findViewById(R.id.badge_chevron);
            ViewUtils.setVisible(badgeChevron, false);
        }

        int horizontalPadding = activity.getResources().getDimensionPixelSize(R.dimen.app_menu_badge_padding);
        int chevronWidth = activity.getResources().getDimensionPixelSize(R.dimen.app_menu_badge_chevron_width);
        // The logo gets what is left of the menu width after padding on both sides and the
        // chevron: 907 − 2 × 16 − 24 = 851 px.
        int imageViewMaxWidth = menuWidth - (2 * horizontalPadding) - chevronWidth;

        ImageView imageView = badgeContainerLayout.findViewById(R.id.badge_logo);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = imageViewMaxWidth;
        imageView.setLayoutParams(lp);

        // Reads the cached bitmap under "menu_branding" at the computed width, then tints it with
        // the side menu accent colour.
        Bitmap cachedBadgeBitmap = LocalCache.getCachedBitmap("menu_branding", imageViewMaxWidth);
        imageView.setImageBitmap(cachedBadgeBitmap);
        ViewUtils.setTint(imageView, accentColor);
    }

    /**
     * A single tap opens the badge URL in the external browser, and a multi-tap opens
     * DebugActivity as on the expand bar.
     */
    private DebugTapListener createBadgeTouchListener() {
        return new DebugTapListener(activity) {
            @Override
            public void onSingleTap(View v) {
                Log.d("Touch", "onClick()");

                if (StringUtils.isNotEmpty("http://pi.example/app-badge/none")) {
                    NavigationHandler.navigate("externalBrowser", "http://pi.example/app-badge/none", activity);
                }
            }
        };
    }

    private void setupDrawerList() {
        // Assigns drawerList inside the condition. Setup is skipped when the list view is missing
        // or the menu rows are not yet loaded.
        if (null != (drawerList = drawerLayout.findViewById(getDrawerListId())) && menuHandler.rows != null) {
            View.OnClickListener onItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					TableRow row = (TableRow) v.getTag();
					if (row != null && row.getHandler() != null) {
						// Each row view carries its TableRow as the view tag. indexOf returns -1
						// for a row that is not in the list, and openItem ignores negative
						// positions.
						int position = menuHandler.rows.indexOf(row);

						// Highlights the tapped row at once, while the drawer is still closing.
						setAdapterSelection(appMenuAdapter, position);

                        if (drawerLayout != null) {
							pendingPosition = position;
							pendingSource = MenuSource.DEFAULT;
                            // Only records the choice and closes the drawer; onDrawerClosed opens
                            // the row.
                            drawerLayout.closeDrawer(8388611);
                        }
					}
                }
            };

            appMenuAdapter = new AppMenuAdapter(activity, onItemClickListener, GlideProvider.withFragmentActivity(activity),
                    getItemLayoutId(), menuHandler.rows, menuHandler.header);
            // itemCountHint carries the selected index here, just as setAdapterSelection writes
            // it.
            appMenuAdapter.itemCountHint = getSelectedIndex();
            drawerList.setLayoutManager(new LinearLayoutManager(activity));
            drawerList.setAdapter(appMenuAdapter);
        }
    }

    private void setupFavoritesList() {
        // With favorites disabled nothing is set up, so favoritesHandler and favoritesAdapter stay
        // null.
        if (!ApplicationInstance.getRootInstance().isFavoritesEnabled()) {
            return;
        }

        favoritesList = drawerLayout.findViewById(R.id.favorites_list);

        if (favoritesList != null) {
            ColorPalette sideMenuColorPalette = ApplicationInstance.getSideMenuThemePalette();

            favoritesList.setBackgroundColor(ColorUtils.getColor(sideMenuColorPalette.primary));

            View.OnClickListener onItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					TableRow row = (TableRow) v.getTag();
					if (row != null && row.getHandler() != null) {
						// The index comes from the APPS handler's tableRows, the same list
						// openItem reads through favoritesHandler.
						int position = FavoritesHandlerRegistry.getInstance().getHandler(FavoritesType.APPS).tableRows.indexOf(row);

						setAdapterSelection(favoritesAdapter, position);

                        if (drawerLayout != null) {
							pendingPosition = position;
							pendingSource = MenuSource.FAVORITES;
                            drawerLayout.closeDrawer(8388611);
                        }
					}
                }
            };

            favoritesHandler = FavoritesHandlerRegistry.getInstance().getHandler(FavoritesType.APPS);
            favoritesAdapter = new FavoritesAdapter(activity, onItemClickListener, GlideProvider.withFragmentActivity(activity));
            // Paired with favoritesAdapter.unregister() in release().
            favoritesAdapter.register();
            favoritesList.setLayoutManager(new LinearLayoutManager(activity));
            favoritesList.setAdapter(favoritesAdapter);
        }
    }

	/**
	 * Rows whose handler is not a NavigationHandler are ignored. Nested handlers are tied to the
	 * root app before navigating, except ApplicationStructure and AppHandler.
	 */
	private void openItem(MenuSource source, int position) {
		if (position < 0) {
			return;
		}

		TableRow row = (source == MenuSource.FAVORITES) ? favoritesHandler.tableRows.get(position) : menuHandler.rows.get(position);
		ActionHandler handler = row.getHandler();

		// attempt to navigate
		if (handler instanceof NavigationHandler) {

			// associate nested handlers with the root app
			if (!(handler instanceof ApplicationStructure || handler instanceof AppHandler)) {
				((NavigationHandler)handler).setExtraWithRootAppAssociation();
			}

			((NavigationHandler) handler).navigate(activity);
			// Turns off the activity transition animation for menu navigation.
			activity.overridePendingTransition(0, 0);

			// Only main-menu opens are recorded, and a position is not pushed twice in a row: with
			// history [2], opening 2 leaves it [2], while opening 5 makes it [2, 5].
			if (source == MenuSource.DEFAULT) {
				if (menuHistory.size() == 0 || menuHistory.get(menuHistory.size() - 1) != position) {
					menuHistory.add(position);
				}
			}
		}
	}

	private FavoritesHandler.FavoritesEventType handleFavoritesEvent(Intent intent) {
		// The broadcast's "eventType" extra picks the action; only REFRESHED does anything, and
		// only while the activity is active.
		FavoritesHandler.FavoritesEventType eventType = (FavoritesHandler.FavoritesEventType) intent.getSerializableExtra("eventType");
		switch (eventType) {
			case REFRESHED:
				if (activity != null && activity.isActive()) {
					refreshViews();
				}
				break;
		}

		return eventType;
	}

	private void handleUserEvent(Intent intent) {
		// Only a NAME setting change is passed on, to the activity's onUserNameChanged.
		if ((AppUserHandler.SettingType) intent.getSerializableExtra("settingType") == AppUserHandler.SettingType.NAME) {
			if (activity != null) {
				activity.onUserNameChanged();
			}
		}
	}

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(8388611);
    }

    /**
     * Works on any AppCompatActivity that has main_drawer_layout. A lock keeps the drawer closed,
     * an unlock restores swiping, and other contexts are ignored.
     */
    public static void setDrawerLocked(Context context, boolean isLocked) {
        if (context instanceof androidx.appcompat.app.AppCompatActivity) {
            DrawerLayout layout = (DrawerLayout)((androidx.appcompat.app.AppCompatActivity)context).findViewById(R.id.main_drawer_layout);
            if (layout != null) {
                layout.setDrawerLockMode(isLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * First re-applies the highlight from history. Then, if the handler belongs to a menu row,
     * that row becomes selected, and the hamburger is shown only for menu items or in
     * MainActivity; otherwise the indicator is disabled.
     */
    public void syncSelection(ActionHandler handler) {
        setSelectedIndex(getSelectedIndex());

        if (drawerToggle != null && handler != null) {
            boolean isHandlerAppMenuItem = activity instanceof MainActivity;

            // check if we are navigating to an app menu item
            if (menuHandler.rows != null) {
                for (int i = 0; i < menuHandler.rows.size(); i++) {
                    TableRow row = menuHandler.rows.get(i);
                    if (row.getHandler() != null && row.getHandler().equals(handler)) {
                        // Pushes only when the row differs from the current selection, so resuming
                        // the same screen does not grow the history.
                        if (i != getSelectedIndex()) {
                            menuHistory.add(i);
                            setSelectedIndex(i);
                        }
                        isHandlerAppMenuItem = true;
                        break;
                    }
                }
            }

            // change the hamburger icon & back button based on if it's an app menu item
            drawerToggle.setDrawerIndicatorEnabled(isHandlerAppMenuItem);
            androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // The home button's content description is set to "navigate back" whether or not
                // the hamburger is shown.
                actionBar.setHomeActionContentDescription(TheChurchApp.getAppContext().getResources().getString(R.string.accessibility_navigate_back));
            }
        }
    }

    /**
     * Looks up the handler's row index, then removes only the last history entry for that index:
     * with history [0, 3, 5, 3] and the handler on row 3, the result is [0, 3, 5].
     */
    public void removeFromHistory(NavigationHandler handler) {
        // find the last item in the history for this item id and remove it
        if (menuHistory.size() == 0) {
            return;
        }

        for (int i = 0; i < menuHandler.rows.size(); i++) {
            TableRow row = menuHandler.rows.get(i);
            if (row.getHandler() != null && row.getHandler().equals(handler)) {
                int historyIndex = -1;
                for (int j = menuHistory.size() - 1; j >= 0; j--) {
                    if (menuHistory.get(j) == i) {
                        historyIndex = j;
                        break;
                    }
                }
                if (historyIndex >= 0) {
                    // historyIndex is an int, so this removes by position, not by value.
                    menuHistory.remove(historyIndex);
                }
                break;
            }
        }
    }

    /**
     * Affects every controller, since the history is static.
     */
    public static void resetHistory() {
        menuHistory = new ArrayList<>();
    }

    /**
     * With an empty history the first row is selected when it is an ApplicationStructure (0), and
     * otherwise nothing is (-1); history [4, 2] gives 2.
     */
    public int getSelectedIndex() {
        int selectedIndex = (menuHandler.rows != null && menuHandler.rows.size() > 0 && menuHandler.rows.get(0).getHandler() instanceof ApplicationStructure) ?
                0 : -1;

        if (menuHistory.size() > 0) {
            selectedIndex = menuHistory.get(menuHistory.size() - 1);
        }

        return selectedIndex;
    }

    /**
     * Protected so a subclass can supply its own row layout.
     */
    protected int getItemLayoutId() {
        return R.layout.app_menu_item;
    }

    /**
     * Navigates from TheChurchApp's current activity rather than this controller's activity.
     * Nothing happens if the root structure has no navigation items or the first item has no
     * handler.
     */
    public void openFirstNavigationItem() {
        NavigationHandler firstNavigationHandler = null;

        List<NavigationItem> items = ApplicationInstance.getRootInstance().getStructure().navigationItems;
        if (items != null && items.size() > 0) {
            NavigationItem firstItem = items.get(0);
            NavigationHandler navHandler = firstItem.getNavigationHandler();
            if (navHandler != null) {
                firstNavigationHandler = navHandler;
            }
        }

        if (firstNavigationHandler != null) {
            firstNavigationHandler.setExtraWithRootAppAssociation();
            firstNavigationHandler.navigate(TheChurchApp.getCurrentActivity());
        }
    }

    public androidx.appcompat.app.ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Affects only the main menu list, never the favorites list.
     */
    public void setSelectedIndex(int index) {
        setAdapterSelection(appMenuAdapter, index);
    }

    /**
     * Rebinds the whole list so the old and new highlighted rows both redraw. A null adapter,
     * before setup or after release, is ignored.
     */
    private void setAdapterSelection(TableAdapter adapter, int index) {
        if (adapter != null) {
            adapter.itemCountHint = index;
            adapter.notifyDataSetChanged();
        }
    }

    public void registerFavoritesReceiver() {
        // Registered on the application context's LocalBroadcastManager, so it outlives the
        // activity until unregisterFavoritesReceiver runs.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).registerReceiver(
                favoritesReceiver,
                new IntentFilter("favoritesEvent"));
    }

    public void registerUserReceiver() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).registerReceiver(
                userReceiver,
                new IntentFilter("AppUserHandlerEvent"));
    }

    public void unregisterFavoritesReceiver() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).unregisterReceiver(favoritesReceiver);
    }

    public void unregisterUserReceiver() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).unregisterReceiver(userReceiver);
    }

    /**
     * Only drops the field, so a later setupDrawerToggle call builds a new toggle.
     */
    public void clearDrawerToggle() {
        drawerToggle = null;
    }

    public boolean isOpen() {
        return isDrawerOpen();
    }

    /**
     * close() and closeMenu() are aliases of closeDrawer().
     */
    public void close() {
        closeDrawer();
    }

    public void closeMenu() {
        closeDrawer();
    }

    public void refresh() {
        refreshViews();
    }

    /**
     * Opens the search of the app that provides search.
     */
    public void showSearch() {
        // Opens the search URL in the internal browser only when a search provider exists and has
        // search enabled.
        ApplicationInstance searchInstance = ApplicationInstance.getSearchProviderInstance();
        if (searchInstance != null && searchInstance.isSearchEnabled()) {
            NavigationHandler.navigate("internalBrowser", searchInstance.getSearchUrl(), activity);
        }
    }

    /**
     * Run when a navigated screen resumes, to re-sync the highlight and the toggle.
     */
    public void onHandlerResumed(NavigationHandler handler) {
        syncSelection(handler);
    }

    /**
     * Run when a navigated screen finishes, so its menu position leaves the history.
     */
    public void onHandlerFinishing(NavigationHandler handler) {
        removeFromHistory(handler);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            // Closes every drawer, unlike row taps, which close only the menu's side.
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Unregisters the receivers and favorites adapter, detaches the adapters and toggle listener,
     * and then nulls the references. The static history is not cleared.
     */
    public void release() {
        unregisterFavoritesReceiver();
        unregisterUserReceiver();

        if (favoritesAdapter != null) {
            favoritesAdapter.unregister();
        }

        if (drawerList != null) {
            drawerList.setLayoutManager(null);
            drawerList.setAdapter(null);
        }
        if (drawerLayout != null && drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        if (favoritesList != null) {
            favoritesList.setAdapter(null);
        }

        // Must run before activity is nulled below, since the badge is found through it.
        FrameLayout badgeContainerLayout = (FrameLayout) activity.findViewById(R.id.app_menu_badge_container);
        if (badgeContainerLayout != null) {
            badgeContainerLayout.setOnTouchListener(null);
        }

        activity = null;
        drawerToggle = null;
        drawerList = null;
        favoritesList = null;
        drawerLayout = null;

        if (menuHandler != null) {
            menuHandler.destroy();
        }

        menuHandler = null;
        favoritesHandler = null;
        appMenuAdapter = null;
        favoritesAdapter = null;
    }

    /**
     * Treats a single tap as the view's own action and a multi-tap as a request to open
     * DebugActivity; touch down and up are ignored.
     */
    private static class DebugTapListener extends MultiTapTouchListener {

        private Context context = null;

        public DebugTapListener(Context context) {
            super(context);
            this.context = context;

            // Sets the base listener's tap delay to zero.
            super.tapDelay = 0L;
        }

        @Override
        public void onMultiTap(View v) {
            // Nothing happens for a context that is not an Activity, since only an Activity starts
            // DebugActivity here.
            if (!(context instanceof Activity)) {
                return;
            }

            Activity activity = (Activity) context;
        	activity.startActivity(new Intent(activity, DebugActivity.class));
        }

        @Override
        public void onTouchDown(View v) {
            // no-op
        }

        @Override
        public void onTouchUp(View v) {
            // no-op
        }
    }
}
