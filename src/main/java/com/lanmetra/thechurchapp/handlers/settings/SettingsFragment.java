/*
 * Shows a settings handler's rows in a recycler view inside a coordinator layout, with an optional
 * collapsing icon header above them. Once the view is created, initializeContent sets the title,
 * header, dividers and adapter in that order, and the toolbar scroll listener shows the title only
 * while the header is fully collapsed. Switch taps are passed to the adapter, navigation taps go
 * to the row's handler, and each pause asks the handler to upload any changed settings. The
 * handler passed to the constructor must be a SettingsHandler; the no-argument constructor leaves
 * it null.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.ThemeUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.DrawerHeaderView;
import com.lanmetra.widgets.FadingTextView;

public class SettingsFragment extends HandlerListFragment {
    /**
     * Stays null after the no-argument constructor, which is why onPause checks it before
     * uploading.
     */
    private SettingsHandler settingsHandler = null;
    private SettingsAdapter adapter;
    /**
     * Set only for the ICON header style, from the header's scrim color; while null, the top bar
     * uses the "topBar" palette key.
     */
    private ColorPalette customActionBarPalette = null;

    //region Constructor

    public SettingsFragment(){
// No-arg constructor used when the fragment is recreated.
    }


    @SuppressLint("ValidFragment")
	public SettingsFragment(NavigationHandler handler) {
        super(handler);
        // The cast fails with a ClassCastException for any handler that is not a SettingsHandler.
        this.settingsHandler = (SettingsHandler)handler;
    }

    /**
     * Depends on viewPort, so it can only run after the base onCreateView has built the view
     * hierarchy; the up button is enabled only when the host is a BaseActivity.
     */
    private void setupCollapsingToolbar() {
        ViewGroup collapsingToolbar = viewPort.findViewById(R.id.collapsing_toolbar);
        ViewUtils.setVisible(collapsingToolbar, true);
        Toolbar toolbar = collapsingToolbar.findViewById(R.id.toolbar);

        if (toolbar != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)getActivity();
            baseActivity.setSupportActionBar(toolbar);
            baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (baseActivity.getTopBarController() != null) {
                baseActivity.getTopBarController().updateNavigation();
                baseActivity.getTopBarController().updateTitle();
            }
        }
    }

    /**
     * AppBarLayout reports an offset of 0 when fully expanded and minus the total scroll range
     * when fully collapsed.
     */
    private class ToolbarScrollListener implements AppBarLayout.OnOffsetChangedListener {
        boolean isCollapsed = false;
        boolean needsInitialUpdate = true;
        /**
         * -1 marks a range that has not been measured yet.
         */
        int totalScrollRange = -1;
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // The range is measured again whenever an initial update is forced, because a rebuilt
            // header can change its height.
            if (totalScrollRange == -1 || needsInitialUpdate) {
                totalScrollRange = appBarLayout.getTotalScrollRange();
            }
            // Example: with a range of 300, offset -300 gives 0 and counts as collapsed, so the
            // title appears; offset -120 gives 180 and the title is cleared.
            boolean isTargetCollapsed = i + totalScrollRange == 0;
            // The title is only rewritten on a state change, except for the first callback after a
            // forced update, which sets it either way.
            if (isCollapsed != isTargetCollapsed || needsInitialUpdate) {
                isCollapsed = isTargetCollapsed;
                setTitle(isTargetCollapsed ? handler.getTitle() : "");
                needsInitialUpdate = false;
            }
        }
    }

    private ToolbarScrollListener toolbarScrollListener = new ToolbarScrollListener();

    /**
     * Does nothing unless the handler has a header and that header uses the ICON style.
     */
    private void setupHeaderView() {
        // If this handler should show the icon header...
        if (handler != null && handler.header != null) {
            switch(handler.getHeaderStyle()) {
                case ICON:
                    // Get the app bar layout.
                    AppBarLayout appBarLayout = getActivity().findViewById(R.id.app_bar);

                    // Get the collapsing toolbar.
                    CollapsingToolbarLayout collapsingToolbar = appBarLayout.findViewById(R.id.collapsing_toolbar);

                    // Get the content view within the collapsing toolbar.
                    ViewGroup contentView = collapsingToolbar.findViewById(R.id.toolbar_content);

                    // If there are already children in the content view...
                    if (contentView.getChildCount() > 0) {
                        // Perform a manual update.
                        toolbarScrollListener.needsInitialUpdate = true;
                    }

                    // Create the icon header.
                    DrawerHeaderView.Builder builder = new DrawerHeaderView.Builder(getActivity());
                    // The builder is told which view to draw the header background into and which
                    // layout to inflate for it.
                    builder.setTargetViewId(R.id.collapsing_background);
                    builder.setHeader(handler.header);
                    builder.setLayoutRes(R.layout.settings_icon_header);
                    DrawerHeaderView headerView = builder.build();

                    // Remove existing children from the content view.
                    contentView.removeAllViews();

                    // Add the header.
                    contentView.addView(headerView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                    // Show the collapsing toolbar layout.
                    ViewUtils.setVisible(collapsingToolbar, true);

                    // Let the recycler view scroll the collapsing header.
                    ViewCompat.setNestedScrollingEnabled(findViewById(R.id.recycler_view), true);

                    // Use the header's scrim color for the top bar.
                    ColorPalette customActionBarPalette = new ColorPalette();
                    customActionBarPalette.primary = ColorUtils.toHexColor(headerView.getScrimColor());
                    customActionBarPalette.primaryAccent = ColorUtils.toHexColor(Color.WHITE);
                    // The field must be set before the theme builder below is applied, because
                    // getThemeBuilderForTopBar reads it to choose the palette.
                    this.customActionBarPalette = customActionBarPalette;

                    getThemeBuilderForTopBar().apply();

                    // Watch for app bar scroll events to show/hide the title.
                    appBarLayout.removeOnOffsetChangedListener(toolbarScrollListener);
                    // Removing first stops a repeated setup from registering the same listener
                    // twice and changing the title twice per offset.
                    appBarLayout.addOnOffsetChangedListener(toolbarScrollListener);
                    break;

                case NONE:
                default:
                    break;
            }
        }
    }

    /**
     * Adds a vertical divider only when no row holds a MASTER setting; when the handler adds its
     * master switch row, the list is drawn without dividers.
     */
    private void setupRecyclerView() {
        if (settingsHandler.tableRows != null) {
            boolean needsDivider = true;

            for (SettingsRow row : settingsHandler.tableRows) {
                Setting setting = row.setting;
                if (setting == null) {
                    continue;
                }

                // If there's a row that has a master setting specified...
                if (setting.featureType == Setting.FeatureType.MASTER) {
                    // ...skip the divider.
                    needsDivider = false;
                    break;
                }
            }

            if (needsDivider) {
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            }
        }
    }

    //endregion

    //region Properties

    @Override
    protected ViewGroup.LayoutParams generateViewStatesLayoutParams() {
        // Let the layout be picked up by scrolling app bar layout behavior.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // This behavior places the content below the app bar and links its scrolling to the
        // collapsing header.
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        return params;
    }

    @Override
    protected boolean supportsConnectionBar() {
        // The connection bar is turned off for this screen.
        return false;
    }

    @Override
    public int getBackgroundResourceId(){
        return R.color.plain_background;
    }

    @Override
    public int getLayoutResourceId(){
        return R.layout.settings;
    }

    @Override
    public int getRootLayoutResourceId() {
        return R.layout.activity_coordinator_layout;
    }

    @Override
    public int getRowLayoutResourceId(){
        return R.layout.settings_row;
    }

    @Override
    public ThemeUtils.ThemeBuilder getThemeBuilderForTopBar() {
        // Explicit colors are cleared so that only the palette decides the top bar colors.
        ThemeUtils.ThemeBuilder builder = super.getThemeBuilderForTopBar();

        ColorPalette customPalette = this.customActionBarPalette;
        builder.setBackgroundColor(null);
        builder.setForegroundColor(null);
        if (customPalette != null) {
            builder.setPaletteKey(null);
            builder.setPalette(this.customActionBarPalette);
        } else {
            builder.setPaletteKey("topBar");
        }
        // Theming is applied to the app bar view, not to the main toolbar, which this fragment
        // suppresses.
        builder.setTargetView(getActivity().findViewById(R.id.app_bar));
        return builder;
    }

    @Override
    public boolean suppressMainToolbar() {
        return true;
    }

    //endregion

    //region Methods

    @Override
    public void initializeContent() {
        // Without a handler nothing is set up and the content is never shown.
        if (handler != null){
            // In the ICON style the title is handled by the scroll listener instead, so it appears
            // only once the header is collapsed.
            if (handler.getHeaderStyle() != Header.HeaderStyle.ICON) {
                setTitleInViewPort(handler.getTitle());
            }
            // Header setup comes before the adapter so the header's palette and scroll listener
            // exist before rows are bound.
            setupHeaderView();
            setupRecyclerView();
            setupTableRowAdapter();
            showContent();
        }
    }

    @Override
    public void onClick(View v) {

        if (!canClickItem(v)){
            return;
        }

        // The adapter is expected to tag each clickable row view with its SettingsRow.
        SettingsRow row = (SettingsRow)v.getTag();
        FragmentActivity activity = getActivity();

        switch(row.style) {
            case NAVIGATION:
                if (row.getHandler() instanceof NavigationHandler) {
                    ((NavigationHandler)row.getHandler()).navigate(activity);
                }
                break;
            case SWITCH:
                Setting setting = row.setting;
                if (setting instanceof BooleanSetting) {
                    boolean currentValue = ((BooleanSetting) setting).getBooleanValue();
                    // Only the checked state is flipped here, to the opposite of the current
                    // value, default included; any change to the setting itself goes through the
                    // adapter.
                    adapter.setToggleChecked(v, !currentValue);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView because the collapsing toolbar lookup needs the view port
        // that call creates.
        setupCollapsingToolbar();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the adapter makes the next setupTableRowAdapter build a fresh one.
        adapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (settingsHandler != null) {
            // Every pause triggers this; the handler itself skips the upload when nothing changed
            // since the last baseline.
            settingsHandler.uploadSettings();
        }
    }

    @Override
    protected void setTitle(String title) {
        // Does nothing when the toolbar or its title view is absent from the activity.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            FadingTextView titleView = toolbar.findViewById(R.id.actionbar_title);

            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    /**
     * Does nothing while the handler has no rows.
     */
    protected void setupTableRowAdapter() {
        // Create or update the settings adapter.
        if (settingsHandler.tableRows != null) {
            // If this is a tablet, use a new adapter to force rows to be re-laid out.
            if (DeviceUtil.isTablet(getActivity())) {
                // Forcing a new adapter on tablets makes every row lay out again instead of
                // reusing bound views.
                adapter = null;
            }
            if (adapter == null) {
                adapter = new SettingsAdapter<>(
                        getActivity(),
                        this,
                        getRowLayoutResourceId(),
                        settingsHandler
                );
            } else {
                // A reused adapter gets the header only when the fragment is not hosted by
                // SettingsActivity.
                adapter.setHeader(
						(getActivity() instanceof SettingsActivity) ? null : settingsHandler.header
                );

                // Set the items.
                adapter.setItems(settingsHandler.tableRows);
            }
            // The adapter is attached again even when it was reused.
            setRecyclerViewAdapter(adapter);

        }
    }

    //endregion

}
