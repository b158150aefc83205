package com.lanmetra.thechurchapp.handlers.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.ErrorFragment;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.auth.AuthManager;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ComponentRegistry;
import com.lanmetra.util.IconProvider;
import com.lanmetra.util.ThemeUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.cast.CastUtil;
import com.lanmetra.widgets.FadingTextView;

/**
 * Provides a standard layout for an action handler.
 *
 */
public class HandlerFragment extends Fragment {

    /**
     * These values are child indices into viewStates, so they must match the order of the addView
     * calls in onCreateView.
     */
    public static final int VIEW_STATE_LOADING = 0;
    public static final int VIEW_STATE_CONTENT = 1;
    public static final int VIEW_STATE_ERROR = 2;

    private static final String TAG = "HandlerFragment";
    private static final int SPINNER_FADE_DURATION = 300; // Milliseconds

    protected NavigationHandler handler = null;
    protected ViewAnimator viewStates = null;
    protected ViewGroup viewPort = null;
    protected View contentRootView = null; // The main content view for this handler
    protected ViewGroup errorView = null;
    protected ViewGroup loadingView = null;
    private static final int LOADING_LAYOUT = R.layout.loading;
    /**
     * Starts on the content view until a show method changes it.
     */
    protected int currentViewState = VIEW_STATE_CONTENT;
    private ViewDataBinding connectionBarBinding = null;
    private AlphaAnimation spinnerFadeOutAnimation = null;

    /**
     * Flag indicating whether a CastIcon is displayed in the actionbar.
     */
    protected boolean castIconEnabled = true;

    /**
     * Default constructor.
     */
    public HandlerFragment() {
        // Retaining the instance keeps the handler reference across configuration changes.
        setRetainInstance(true); // Retain fragments across configuration changes
        Log.d(TAG, "WARNING: Using empty fragment constructor.");
    }

    /**
     * Constructs a fragment using the handler.
     */
    public HandlerFragment(NavigationHandler handler) {
        setRetainInstance(true); // Retain fragments across configuration changes
        this.handler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    protected void addMenuItems(Menu menu) {
        if (castIconEnabled)
            CastUtil.addCastMenuItem(menu, getActivity());

        if (supportsKebabMenu())
            AppUtil.addAppMenuItems(menu, getActivity());
    }

    // Fill out the contentContainer ourselves so subclasses don't need to add their content explicitly
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached to the container; the framework attaches the returned viewPort.
        viewPort = ((ViewGroup) inflater.inflate(getRootLayoutResourceId(), container, false));
        viewStates = new ViewAnimator(getActivity());

        final int layoutId = getLayoutResourceId();
        // Inflated with no parent, so its root layout params are dropped; viewStates supplies them
        // on addView.
        contentRootView = inflater.inflate(layoutId, null);

        // populate loading layout
        loadingView = ((ViewGroup) inflater.inflate(LOADING_LAYOUT, null));
        // With null options this returns at once, so the spinner keeps its layout tint here.
        updateLoadingView(null);

        // populate error view
        errorView = new RelativeLayout(getActivity());
        errorView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // set up fade out animation for spinner (when data has finished loading)
        spinnerFadeOutAnimation = new AlphaAnimation(1f, 0f);
        spinnerFadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        spinnerFadeOutAnimation.setDuration(SPINNER_FADE_DURATION);
        // When the fade ends, the view switches to whatever currentViewState is at that moment, so
        // the latest requested state wins.
        spinnerFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (viewStates != null) {
                    viewStates.setDisplayedChild(currentViewState);
                }
            }
        });

        final ViewGroup.LayoutParams layoutParams = generateViewStatesLayoutParams();
        // The add order fixes the indices: loading 0, content 1, error 2.
        viewStates.addView(loadingView, layoutParams);
        viewStates.addView(contentRootView, layoutParams);
        viewStates.addView(errorView, layoutParams);
        viewStates.setDisplayedChild(currentViewState);
        viewPort.addView(viewStates, layoutParams);

        // Paired with the removal in onDestroy; changes to the bar data re-run setupConnectionBar.
        ApplicationInstance.getCurrentInstance().connectionBarData.addOnPropertyChangedCallback(connectionBarDataChangeCallback);

        return viewPort;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered before the views are cleared, so later bar data changes no longer reach
        // this fragment.
        ApplicationInstance.getCurrentInstance().connectionBarData.removeOnPropertyChangedCallback(connectionBarDataChangeCallback);

        // remove the connection bar view if it exists.
        if (viewPort != null && connectionBarBinding != null) {
            viewPort.removeView(connectionBarBinding.getRoot());
        }
        connectionBarBinding = null;

        if (spinnerFadeOutAnimation != null) {
            // Detaching the listener stops a pending fade end from switching views after teardown.
            spinnerFadeOutAnimation.setAnimationListener(null);
        }
        spinnerFadeOutAnimation = null;
        if (viewStates != null) {
            viewStates.removeAllViews();
        }
        viewStates = null;
        contentRootView = null;
        errorView = null;
        loadingView = null;
        viewPort = null;
        handler = null;
    }

    /**
     * Searches only the content view, not the loading or error views, and returns null before the
     * view exists or after onDestroy.
     */
    public View findViewById(int id) {
        if (contentRootView != null)
            return contentRootView.findViewById(id);

        return null;
    }

    /**
     * Call this after the contentRootView has been set up and everything is ready to be displayed
     */
    public void showContent() {
        // The swipe refresh layout is optional; when the content has one, its spinner is stopped.
        SwipeRefreshLayout swipeRefreshLayout = null;
        if (contentRootView != null)
            swipeRefreshLayout = (SwipeRefreshLayout) contentRootView.findViewById(R.id.swipe_refresh);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        setupConnectionBar();
        setViewState(VIEW_STATE_CONTENT);
    }

    /**
     * Call this to show the loading screen.
     */
    public void showLoading() {
        setupConnectionBar();
        updateLoadingView(null);
        setViewState(VIEW_STATE_LOADING);
    }

    /**
     * Call this to show the error screen.
     */
    public void showError(NavigationHandler.LoadError reason) {
        setupConnectionBar();
        updateErrorView(reason);
        setViewState(VIEW_STATE_ERROR);
    }

    public void showError() {
        showError(NavigationHandler.LoadError.NONE);
    }

    /**
     * Back key pressed
     *
     * @return True if the event was used.  False lets the event be pass on to activity
     */
    public boolean onBackKeyPressed() {
        return false;
    }

    public int getRootLayoutResourceId() {
        return R.layout.activity_layout;
    }

    public int getLayoutResourceId() {
        return R.layout.activity_layout;
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

   public void initializeContent() {}

    protected ViewGroup.LayoutParams generateViewStatesLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public String getBackgroundColorHex() {
        return null;
    }

    public int getBackgroundResourceId() {
        return R.color.plain_background;
    }

    /**
     * Check to see if the handler is currently refreshing (has the refresh animation playing).  Useful if the user initiated a refresh
     * with one fragment then navigated to another that needs to know the refresh state.
     *
     * @return True if the data is refreshing
     */
    public boolean isDataRefreshing() {
        // False when there is no handler, including after onDestroy.
        return handler != null && handler.dataState == ActionHandler.DataState.REFRESHING;
    }

    /**
     * Update the activity-level toolbar elevation state.
     */
    private void updateActivityElevation() {
        if (getActivity() instanceof BaseActivity) {
            // suppressesMainToolbarElevation() is a convenience check for this fragment's handler. A parent fragment may also suppress our ActionBar elevation
            boolean suppressElevation = suppressesMainToolbarElevation();
            // The parent is checked only when this fragment does not suppress elevation itself;
            // either one suppressing turns elevation off.
            if (!suppressElevation && getParentFragment() instanceof HandlerFragment) {
                HandlerFragment parentHandlerFragment = (HandlerFragment) getParentFragment();
                suppressElevation = parentHandlerFragment.suppressesMainToolbarElevation();
            }

            ((BaseActivity) getActivity()).setToolbarElevationEnabled(!suppressElevation);
        }
    }

    /**
     * Update the top and bottom bars to match this fragment's handler settings. Do nothing if some other handler is on top.
     */
    private void updateTopAndBottomBars() {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            // Only the fragment of the topmost handler updates the bars; with no handler the
            // default header style is used.
            if (activity.getTopHandler() == handler) {
                activity.updateBottomBar();
                activity.setTopBarStyle(handler != null ? handler.topBarStyle : HeaderStyle.DEFAULT, false);
                activity.updateTopBar();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addMenuItems(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        setMenuVisibility(true);
        setUserVisibleHint(true);
        refreshOptionsMenu();
        ViewUtils.setVisible(getActivity().findViewById(R.id.main_toolbar), !suppressMainToolbar());

        updateTopAndBottomBars();

        AuthManager authenticator = ComponentRegistry.INSTANCE.getSettings().getAuthProviders().getAuthManager();
        // The handler state is cached before the reload check below.
        authenticator.cacheHandlerState(handler);
        // reload data if the error view is showing and the handler is authorized now
        if (shouldLoadDataOnResume()) {
            handler.loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the handler already has data, we can safely initialize
    	if (this.handler != null && this.handler.hasData()) {
            initializeContent();
        }
    }

    protected boolean shouldLoadDataOnResume() {
        // Reloads only from the error state; loading and content states are left alone.
        return (getViewState() == VIEW_STATE_ERROR) && handler != null && handler.isAuthorized();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (supportsKebabMenu())
            AppUtil.updateFavoritesMenuItems(menu);

        themeMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshOptionsMenu();
    }

    /**
     * Themes the menu for the top bar.
     */
    protected void themeMenu(Menu menu) {
        Activity activity = getActivity();
        // No theming when the top bar is hidden, and none unless this fragment's handler is on
        // top.
        boolean topBarHidden = (activity instanceof BaseActivity && !((BaseActivity) activity).isTopBarVisible());
        if (topBarHidden)
            return;

        if (activity instanceof BaseActivity && ((BaseActivity) activity).getTopHandler() == handler) {
            ThemeUtils.ThemeBuilder builder = getThemeBuilderForTopBar();
            builder.setGravity(0);
            builder.setMenu(menu);
            builder.apply();
        }
    }

    public ThemeUtils.ThemeBuilder getThemeBuilderForBottomBar() {
        ThemeUtils.ThemeBuilder builder = new ThemeUtils.ThemeBuilder(getActivity());
        builder.setThemeType("bottomBar");
        builder.setGravity(Gravity.BOTTOM);
        return builder;
    }

    public ThemeUtils.ThemeBuilder getThemeBuilderForTopBar() {
        View mainToolbar = (getActivity() != null) ? getActivity().findViewById(R.id.main_toolbar) : null;
        ThemeUtils.ThemeBuilder builder = new ThemeUtils.ThemeBuilder(getActivity());
        builder.setToolbar(mainToolbar);
        builder.setGravity(Gravity.TOP);

        // See if transparent mode is enabled or not
        if (handler != null && handler.topBarStyle == HeaderStyle.TRANSPARENT) {
            builder.setBackgroundColor(Color.TRANSPARENT);
            builder.setForegroundColor(Color.WHITE);
        } else {
            // The "topBar" theme is used only when the toolbar exists and is visible; otherwise
            // "theme" is used.
            boolean useTopBarTheme = (mainToolbar != null) && (mainToolbar.getVisibility() == View.VISIBLE);
            builder.setThemeType(useTopBarTheme ? "topBar" : "theme");
        }

        return builder;
    }

    /**
     * Returns true if the Activity context is in a valid state
     */
    public boolean isActivityContextAlive() {
        // False for hosts that are not a BaseActivity.
        return getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isAlive();
    }

    /**
     * Invalidates the activity's options menu.
     */
    public void refreshOptionsMenu() {
        if (getActivity() != null)
            getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Returns true if this handler directly supports the kebab menu.
     */
    protected boolean supportsKebabMenu() {
        // The base returns false, so kebab menu items are added and updated only in subclasses
        // that override this.
        AppUtil.getAssociatedInstance(getActivity());
        return false;
    }

    /**
     * Called when this fragment's tab state changes.
     */
    public void onTabActive(boolean active) {
        // Inactive tabs only refresh the options menu; bars and elevation are left to the active
        // tab.
        if (active) {
            updateActivityElevation();
            updateTopAndBottomBars();
        }

        refreshOptionsMenu();
    }

    /**
     * Returns true if this fragment shows a connection bar in its own view port.
     */
    protected boolean supportsConnectionBar() {
        return true;
    }

    private void setupConnectionBar() {
        // Safe to call repeatedly: it returns early, removes the bar, or adds it at most once per
        // viewPort.
        if (viewPort == null) {
            return; // view has been destroyed
        }
        if (!supportsConnectionBar()) {
            if (connectionBarBinding != null) {
                viewPort.removeView(connectionBarBinding.getRoot());
            }
            return;
        }
        if (viewPort.findViewById(R.id.connection_bar) != null) {
            return; //connection bar already added.
        }
        // Inflation happens only when the context is a live BaseActivity; otherwise nothing is
        // added and the next call tries again.
        if (getContext() != null && getContext() instanceof BaseActivity && ((BaseActivity) getContext()).isAlive()) {
            // attachToRoot is true, so the bar is added to viewPort here.
            ViewDataBinding binding = DataBindingUtil.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.connection_bar, viewPort, true);
            binding.setVariable(2, ApplicationInstance.getCurrentInstance().connectionBarData);
            binding.setVariable(11, ApplicationInstance.getInstanceForTheming().displayOptions.getPalette("theme"));
            // Applies the bound values now instead of at the next frame.
            binding.executePendingBindings();
            connectionBarBinding = binding;
        }
    }

    private Observable.OnPropertyChangedCallback connectionBarDataChangeCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            setupConnectionBar();
        }
    };

    /**
     * Returns true if the main toolbaris hidden by this handler.
     */
    public boolean suppressMainToolbar() {
        return false;
    }

    /**
     * Returns true if the main toolbar elevation is disabled when this handler is topmost.
     */
    public boolean suppressesMainToolbarElevation() {
        return false;
    }

    /**
     * Sets the title
     */
    protected void setTitle(String titleStr) {
        // A null title is ignored, and MainActivity never takes a title from here.
        if (titleStr == null)
            return;

        if (getActivity() instanceof IconProvider && !(getActivity() instanceof MainActivity)) {
            ((IconProvider) getActivity()).setTitle(titleStr);
        }
    }

    /**
     * Sets the actionbar title view
     */
    protected void setTitleInViewPort(String titleStr) {
        if (viewPort == null)
            return;
        FadingTextView titleView = (FadingTextView) viewPort.findViewById(R.id.actionbar_title);
        if (titleView != null)
            titleView.setText(titleStr);
    }

    /**
     * Override to set up custom animations on the transaction that shows this handler.
     */

    public void setupCustomAnimations(FragmentTransaction transaction) {
    }

    /**
     * Tints the loading spinner to match the given display options.
     */
    protected void updateLoadingView(DisplayOptions displayOptions) {
        // Returns without tinting when the options, the loading view or the theme palette is
        // missing.
        if (displayOptions == null || loadingView == null)
            return;

        ColorPalette themePalette = displayOptions.getPalette("theme");
        if (themePalette == null)
            return;

        int backgroundColorMain = ColorUtils.parseColor(themePalette.primary);
        ColorPalette brandPalette = displayOptions.getPalette("brandableElements");
        String loadingSpinnerColor = brandPalette.primaryAccent;
        // The spinner uses the brand accent by default and switches to the brand primary only when
        // it contrasts with the theme primary.
        if (displayOptions.isBrandPalette(brandPalette)) {
            // Don't use the brand color if it has the same hue as our backgroundColorMain
            int backgroundColorBrand = ColorUtils.parseColor(brandPalette.primary);
            if (ColorUtils.isContrasting(backgroundColorBrand, backgroundColorMain))
                loadingSpinnerColor = brandPalette.primary;
        }
        View loadingSpinner = loadingView.findViewById(R.id.loading_spinner);
        ViewUtils.setProgressTint(loadingSpinner, loadingSpinnerColor);
    }

    /**
     * Updates the error view to show correct errors, and adds refresh listener
     */
    protected boolean updateErrorView(NavigationHandler.LoadError reason) {
        if (errorView == null)
            return false;

        // Earlier error content is cleared, so repeated errors never stack views.
        errorView.removeAllViews();
        int layoutId = getErrorLayoutResourceId(reason);
        ViewUtils.inflate(layoutId, errorView, TheChurchApp.getAppContext());


        // Default texts and the retry click are set only for the default error layout; subclasses
        // that return another layout fill it themselves.
        if (layoutId == R.layout.error) {
            int titleResId = R.string.error_default_title;
            int textResId = R.string.error_default_text;
            int imageResId = R.drawable.graphic_lightning;

            // Only AUTH_FAILED changes the texts, and it passes 0 as the image.
            switch (reason) {
                case AUTH_FAILED:
                    titleResId = R.string.error_auth_title;
                    textResId = R.string.error_auth_text;
                    imageResId = 0;
            }
            ErrorFragment.populateErrorView(errorView, imageResId, titleResId, textResId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The handler may already be cleared by onDestroy while the view is still on
                    // screen.
                    if (handler == null) return;

                    // Retry resets the auth retry state and marks the data not loaded before
                    // loading again.
                    handler.resetAuthRetryState();
                    handler.dataState = ActionHandler.DataState.NOT_LOADED;
                    handler.loadData();
                }
            });
        }

        return true;
    }

    protected int getErrorLayoutResourceId(NavigationHandler.LoadError reason) {
        return R.layout.error;
    }

    public int getViewState() {
        return currentViewState;
    }

    protected void setViewState(int state) {
        currentViewState = state;
        if (viewStates != null) {
            // Leaving the loading view fades the spinner first, and the animation listener shows
            // the new state afterwards; other changes are immediate.
            if (viewStates.getDisplayedChild() == VIEW_STATE_LOADING) {
                viewStates.getCurrentView().startAnimation(spinnerFadeOutAnimation);
            } else {
                viewStates.setDisplayedChild(state);
            }
        }
    }

    public int getSupportedOrientations() {
        return 7;
    }

    public void setBackgroundResource(int resId) {
        // Does nothing before the view is created or after onDestroy.
        if (viewPort == null)
            return;
        viewPort.setBackgroundResource(resId);
    }

    public void setBackgroundColor(int color) {
        if (viewPort == null)
            return;
        viewPort.setBackgroundColor(color);
    }
}
