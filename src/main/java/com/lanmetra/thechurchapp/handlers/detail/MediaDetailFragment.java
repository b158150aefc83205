/*
 * Renders the detail screen for one media entry supplied by MediaDetailHandler: artwork sized from
 * the screen width, title and description text, a share menu, a video play overlay and two grids
 * of navigation buttons. When the entry has audio, the first grid begins with a listen control.
 * initializeContent runs the setup steps in a fixed order once the view exists. onCreateView
 * registers the fragment with PlaylistLibrary and onDestroyView unregisters it; in between,
 * library callbacks keep the download icon matched to the item's download state. Starting a
 * download copies the artwork into a transparent full-screen dialog and animates it toward the app
 * menu button, dismissing the dialog when the animation ends.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.gridlayout.widget.GridLayout;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistUtil;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.AnalyticsTracker;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.LogoLoader;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.glide.GlideProvider;
import com.lanmetra.widgets.TCAShareActionProvider;
import com.lanmetra.widgets.TransparentDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MediaDetailFragment extends HandlerFragment implements PlaylistLibrary.Listener {

    private static final int ID_ALT1 = R.id.detail_alt1;
    private static final int ID_ALT2 = R.id.detail_alt2;
    private static final int ID_ALT3 = R.id.detail_alt3;
    private static final int ID_ARTWORK = R.id.detail_artwork;
    private static final int ID_DESCRIPTION = R.id.detail_description;
    private static final int ID_POSTBUTTONS = R.id.detail_post_buttons;
    private static final int ID_POSTER_CONTAINER = R.id.detail_poster_container;
    private static final int ID_PREBUTTONS = R.id.detail_pre_buttons;
    private static final int ID_SUBTITLE = R.id.detail_subtitle;
    private static final int ID_TITLE = R.id.detail_title;
    private static final String TAG = "MediaDetailFragment";
    /**
     * Layouts inflated for the navigation buttons and the listen control; only the with-download
     * variant contains the separate cap view that starts a download and the download icon that
     * setDownloadIcon updates.
     */
    private static final int LAYOUT_BUTTON = R.layout.button;
    private static final int LAYOUT_LISTEN_BUTTON_NO_DOWNLOAD = R.layout.button_listen_no_download;
    private static final int LAYOUT_LISTEN_BUTTON_WITH_DOWNLOAD = R.layout.button_listen_with_download;

    /**
     * Dialog shown only while the download animation runs; it is kept in a field so the animation
     * listener can dismiss it, and each new download replaces it.
     */
    private Dialog downloadDialog = null;
    private PlaylistItem item = null;
    /**
     * Source of every title, image, playlist and button list; setup methods read it without a null
     * check, so content initialization relies on the handler constructor having been used.
     */
    private MediaDetailHandler mediaDetail = null;

    /**
     * Leaves mediaDetail null; of the methods here, only onLibraryChanged and setupSharingView
     * check for that.
     */
    public MediaDetailFragment() {
        super();
    }

    /**
     * Android lint's ValidFragment rule flags fragment constructors that take arguments, hence the
     * suppression; the same handler is passed to the base class and kept locally.
     */
    @SuppressLint("ValidFragment")
    public MediaDetailFragment(MediaDetailHandler mediaDetailHandler) {
        super(mediaDetailHandler);
        mediaDetail = mediaDetailHandler;
    }

    /**
     * Adds the child first because the grid generates the GridLayout.LayoutParams on add; those
     * params are then read, adjusted and reapplied.
     */
    private void addViewToGrid(View child, GridLayout grid, int width, int height, int topMargin) {
        grid.addView(child);
        GridLayout.LayoutParams lp = (GridLayout.LayoutParams) child.getLayoutParams();
        // Alternates children between the two sides by count after adding: gravity 3 is
        // Gravity.LEFT and 5 is Gravity.RIGHT, so the first child (count 1) goes left, the second
        // right, the third left again.
        int column = (grid.getChildCount() % 2 == 1) ? 3 : 5;
        lp.setGravity(column);
        lp.width = width;
        lp.height = height;
        lp.topMargin = topMargin;
        child.setLayoutParams(lp);
    }

    /**
     * Builds a copy of the artwork with the same drawable and layout size, positioned with margins
     * at the poster container's window coordinates, so the overlay in the dialog starts exactly
     * over the real poster.
     */
    private void displayDownloadAnimation() {
        ImageView animatedImage = new ImageView(getActivity());
        ImageView details_artwork = (ImageView) getView().findViewById(ID_ARTWORK);
        animatedImage.setImageDrawable(details_artwork.getDrawable());
        animatedImage.setLayoutParams(new RelativeLayout.LayoutParams(details_artwork.getLayoutParams()));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animatedImage.getLayoutParams();
        ViewGroup container = (ViewGroup) getView().findViewById(ID_POSTER_CONTAINER);
        ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
        int[] location = new int[2];
        container.getLocationInWindow(location);
        lp.leftMargin = location[0];
        lp.topMargin = location[1];
        // Only positive sizes are copied: MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and
        // would not give a usable pixel size, so the artwork's own size is kept for those
        // dimensions.
        if (containerLayoutParams.width > 0 || containerLayoutParams.height > 0) {

            if (containerLayoutParams.width > 0) {
                lp.width = containerLayoutParams.width;
            }

            if (containerLayoutParams.height > 0) {
                lp.height = containerLayoutParams.height;
            }
            animatedImage.setLayoutParams(lp);
        }
        // Passes the container's layout height, which setupPosterContainer sets to a pixel value,
        // as the base for the scale factor in the show listener.
        showDownloadDialog(animatedImage, location[1], lp.leftMargin, containerLayoutParams.height);
    }

    /**
     * Looks the item up again in PlaylistLibrary so the switch reads the library's current
     * downloadState rather than the handler's copy.
     */
    private void downloadAudio() {
        PlaylistItem item = PlaylistLibrary.getItem(mediaDetail.getPlaylistItem());
        boolean success;
        switch (item.downloadState) {
            case UNKNOWN:
            case ONLINE_FILE:
                // Only a download the library reports as started is logged and animated; a false
                // result leaves the screen unchanged.
                success = PlaylistLibrary.downloadItem(item);
                if (success) {
                    AnalyticsTracker.INSTANCE.logEvent("download_started_from_media_detail", null);
                    displayDownloadAnimation();
                }
                break;
            case DOWNLOAD_COMPLETE:
            // A download that is queued, running or finished is not started again; the user is
            // sent to the downloads screen instead.
            case DOWNLOAD_PENDING:
            case DOWNLOAD_IN_PROGRESS:
                NavigationHandler.navigate("mediaDownloads", (String) null, getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when there is no audio, which setupButtonGrid treats as having no leading
     * button. With a downloadable item the container has two targets: the tinted cap starts or
     * shows the download, and the main button plays.
     */
    private ViewGroup getAudioButtonView(boolean hasAudio, boolean hasMediaToDownload) {
        ViewGroup audioButtonContainer = null;
        if (hasAudio) {
            ColorPalette themePalette = ApplicationInstance.getThemePalette();
            if (hasMediaToDownload) {
                audioButtonContainer = (ViewGroup) ViewUtils.inflate(LAYOUT_LISTEN_BUTTON_WITH_DOWNLOAD, null, getActivity());
                View cap = audioButtonContainer.findViewById(R.id.detail_play_audio_button_action_cap);
                ViewUtils.setTint(cap, themePalette.block);
                View.OnClickListener downloadClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        downloadAudio();
                    }
                };
                cap.setOnClickListener(downloadClickListener);
            } else {
                audioButtonContainer = (ViewGroup) ViewUtils.inflate(LAYOUT_LISTEN_BUTTON_NO_DOWNLOAD, null, getActivity());
            }
            View listenButton = audioButtonContainer.findViewById(R.id.detail_play_audio_button_action_main);

            View.OnClickListener listenClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playAudio();
                }
            };

            listenButton.setOnClickListener(listenClickListener);
            ViewUtils.setTint(listenButton, themePalette.block);
            ViewUtils.setTint(audioButtonContainer.findViewById(R.id.button_listen_imageview), themePalette.primaryAccent);
            ViewUtils.setTextColorById(audioButtonContainer, R.id.button_listen_textview, themePalette.primaryAccent);
        }
        return audioButtonContainer;
    }

    /**
     * Returns -1 for a null grid or any column count other than 2; -1 equals MATCH_PARENT when
     * used as a width. For two columns, e.g. a 1080 px screen with ratio 0.9 gives a 972 px grid,
     * and if dpToPx(colSpacing) yields 30 the button width is (972 - 30) / 2 = 471 px.
     */
    private int getButtonWidthForGridLayout(GridLayout grid) {
        int expectedButtonWidth = -1;
        if (grid != null && grid.getColumnCount() == 2) {
            // 2 column grid
            float screenWidth = DeviceUtil.getDisplayMetrics().widthPixels;
            int colSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.button_column_spacing);
            float gridWidth = screenWidth * AppUtil.getResourceFloat(R.dimen.detail_button_grid_width_ratio);
            expectedButtonWidth = (int) ((gridWidth - ViewUtils.dpToPx(colSpacing)) / 2.0f);
            Log.d(TAG, "2 column grid --> gridWidth(px)=" + gridWidth + " buttonWidth (px)=" + expectedButtonWidth);
        }
        return expectedButtonWidth;
    }

    /**
     * Dismissing the dialog at animation end removes the full-screen overlay; without it the
     * transparent dialog would stay over the screen.
     */
    private Animation.AnimationListener getDownloadAnimationListener() {
        Animation.AnimationListener al = new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }
        };
        return al;
    }

    /**
     * The animation starts in onShow, after the dialog window is displayed, so the copied image is
     * attached before it moves. The AnimationSet shares one accelerate-decelerate interpolator
     * across a 600 ms fade, a 400 ms scale and a 500 ms move that all begin together.
     */
    private DialogInterface.OnShowListener getDownloadDialogOnShowListener(final View animatedImage, final int yStartPx, final int xStartPx, final int posterHeightDp) {
        DialogInterface.OnShowListener osl = new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                AnimationSet as = new AnimationSet(true);
                as.setInterpolator(new AccelerateDecelerateInterpolator());

                // The menu button may be missing from the activity; its location then stays (0, 0)
                // and its height 0, so the image flies toward the window's top-left corner.
                View menuBtn = getActivity().findViewById(R.id.app_menu_button);
                int[] menuLocation = new int[2];
                if (menuBtn != null) {
                    menuBtn.getLocationInWindow(menuLocation);
                }

                int menuBtnHeightPx = (menuBtn != null ? menuBtn.getHeight() : 0);

                Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAnimation.setDuration(600);

                int finalHeightPx = ViewUtils.dpToPx(30.0);
                // Scale factor from the poster height down to the menu button height minus the 30
                // dp target. For example, a 96 px button, a 30 dp target of 90 px and a 405 px
                // poster give (96 - 90) / 405 ≈ 0.015. The pivot is the image's top-left corner.
                float heightScale = (menuBtnHeightPx - finalHeightPx) / (float) posterHeightDp;
                Animation scaleDownAnimation = new ScaleAnimation(1.0f, heightScale, 1.0f, heightScale, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                scaleDownAnimation.setDuration(400);

                int posterCenterOffsetPx = finalHeightPx / 2;
                // Travel runs from the poster's start point to the menu button, shifted by half
                // the target size. E.g. menu x 1000, start x 0 and a 90 px target give 1000 - 0 +
                // 45 = 1045 px.
                float xTravelDistance = menuLocation[0] - xStartPx + posterCenterOffsetPx;
                float yTravelDistance = menuLocation[1] - yStartPx + posterCenterOffsetPx;
                Animation shrinkAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, xTravelDistance, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, yTravelDistance);
                shrinkAnimation.setDuration(500);

                as.addAnimation(fadeOutAnimation);
                as.addAnimation(scaleDownAnimation);
                as.addAnimation(shrinkAnimation);
                as.setAnimationListener(getDownloadAnimationListener());

                animatedImage.startAnimation(as);
            }
        };
        return osl;
    }

    /**
     * The player is a shared singleton that may not exist yet; hasPlayer guards each use.
     */
    private MediaItem getPlayer() {
        return MediaItem.getInstance();
    }

    private boolean hasPlayer() {
        return getPlayer() != null;
    }

    /**
     * Uses the player's existing (or saved) playlist only when PlaylistUtil reports it matches the
     * handler's; otherwise the handler's playlist replaces it. Playback starts at index 0 with
     * false as the last argument, where the video overlay passes true. Without a player a toast is
     * shown.
     */
    private void playAudio() {
        if (hasPlayer()) {
            List<PlaylistItem> currentPlaylist = getPlayer().getPlaylist();
            if (!StringUtils.isEmpty(currentPlaylist)) {
                currentPlaylist = getPlayer().loadSavedPlaylist();
            }

            ArrayList<PlaylistItem> newPlaylist = mediaDetail.getPlaylist();
            if (!PlaylistUtil.comparePlaylist(newPlaylist, currentPlaylist)) {
                currentPlaylist = newPlaylist;
            }
            getPlayer().playWhenReady = true;
            getPlayer().setPlaylistAndPlay(currentPlaylist, 0, false);
            getPlayer().openPlaylistScreen(getActivity());
        } else {
            AppUtil.showToast(getActivity(), getString(R.string.error_player_not_ready));
        }
    }

    /**
     * Maps the download state to an icon and an accessibility label. The default branch covers
     * ONLINE_FILE, UNKNOWN and any other state. The icon exists only in the with-download listen
     * layout, so nothing happens when it is absent.
     */
    private void setDownloadIcon(PlaylistItem item) {
        int iconResourceId;
        int wordId;
        switch (item.downloadState) {
            case DOWNLOAD_COMPLETE:
                iconResourceId = R.drawable.icon_button_downloaded_mediadetail;
                wordId = R.string.nowplaying_button_downloaded;
                break;
            case DOWNLOAD_IN_PROGRESS:
            case DOWNLOAD_PENDING:
                iconResourceId = R.drawable.icon_button_downloading_mediadetail;
                wordId = R.string.nowplaying_button_downloading;
                break;
            case ONLINE_FILE:
            case UNKNOWN:
            default:
                iconResourceId = R.drawable.icon_button_download;
                wordId = R.string.nowplaying_button_download;
        }

        ImageView icon = (ImageView) findViewById(R.id.detail_play_audio_icon_download);
        if (icon != null) {
            icon.setBackgroundResource(iconResourceId);
            icon.setContentDescription(getString(wordId));
            ViewUtils.setTint(icon, ApplicationInstance.getThemePalette().primaryAccent);
        }
    }

    /**
     * Clears the grid first so repeated setup does not duplicate buttons. The early button is
     * added before the others, which gives it the first, left-hand cell. Hidden items are skipped
     * before adding, so left/right placement, which counts children, leaves no gaps. Each click
     * listener captures its own final loop item.
     */
    private void setupButtonGrid(GridLayout grid, List<NavigationItem> items, int height, int topMargin, ViewGroup earlyButton) {
        if (grid != null) {
            grid.removeAllViews();
            int buttonWidth = getButtonWidthForGridLayout(grid);
            if (earlyButton != null) {
                addViewToGrid(earlyButton, grid, buttonWidth, height, topMargin);
            }

            if (items != null) {
                for (final NavigationItem navItem : items) {
                    if (!navItem.hideItem()) {
                        Button button = (Button) ViewUtils.inflate(LAYOUT_BUTTON, null, getActivity());
                        ViewUtils.setTint(button, ApplicationInstance.getThemePalette().block);
                        ViewUtils.setButtonTextColor(button, ApplicationInstance.getThemePalette().primaryAccent);
                        button.setText(navItem.getName());
                        View.OnClickListener listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                NavigationHandler.navigateOrShowError(navItem.getNavigationHandler(), getActivity());
                            }
                        };
                        button.setOnClickListener(listener);
                        addViewToGrid(button, grid, buttonWidth, height, topMargin);
                    }
                }
            }
        }
    }

    /**
     * The pre grid gets button group 0 led by the listen control; the post grid gets group 1. The
     * download icon is set last because its view exists only after the listen container has been
     * added to the grid.
     */
    private void setupButtons() {
        ViewGroup audioButtonContainer = getAudioButtonView(mediaDetail.hasAudio(), mediaDetail.getPlaylistItem().isDownloadable());
        GridLayout preButtons = (GridLayout) getView().findViewById(ID_PREBUTTONS);
        GridLayout postButtons = (GridLayout) getView().findViewById(ID_POSTBUTTONS);
        int height = getActivity().getResources().getDimensionPixelSize(R.dimen.button_height);
        int topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.button_top_margin);
        setupButtonGrid(preButtons, mediaDetail.getButtons(0), height, topMargin, audioButtonContainer);
        setupButtonGrid(postButtons, mediaDetail.getButtons(1), height, topMargin, null);

        setupDownloadIcon();
    }

    /**
     * The divider is tinted with the opaque block colour. The button area is replaced by the
     * divider only when there is share data and a description, but no audio and no group-0
     * buttons; it stays when the device is a tablet in portrait with group-1 buttons.
     */
    private void setupDivider() {
        View divider = findViewById(R.id.detail_divider);
        if (divider != null) {
            divider.setBackgroundColor(ColorUtils.toOpaque(ApplicationInstance.getThemePalette().block));
        }

        ViewGroup buttonContainer = (ViewGroup) findViewById(R.id.button_container);
        if (divider != null && buttonContainer != null) {
            if (mediaDetail.hasActionSheetData() && mediaDetail.description != null && !mediaDetail.hasAudio() && !mediaDetail.hasButtons(0)) {
                // share story, description ONLY
                if (!DeviceUtil.isTablet() || getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                        || !mediaDetail.hasButtons(1)) {
                    buttonContainer.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Checks that the icon view exists before querying the library, so layouts without the
     * download variant skip the lookup.
     */
    private void setupDownloadIcon() {
        View icon = findViewById(R.id.detail_play_audio_icon_download);
        if (icon != null) {
            setDownloadIcon(PlaylistLibrary.getItem(mediaDetail.getPlaylistItem()));
        }
    }

    /**
     * The container width is the screen width times a resource ratio, and its height is 0.5625
     * (9/16) of that width. E.g. 1080 px at ratio 1.0 gives 1080 x 607 px, since 607.5 is
     * truncated. setupPosterImage then reads this size, so the order of calls matters.
     */
    private void setupPosterContainer() {
        int posterSize;
        ViewGroup searchHeader = (ViewGroup) findViewById(R.id.detail_poster_container);
        if (searchHeader != null) {
            ViewGroup.LayoutParams lp = searchHeader.getLayoutParams();
            posterSize = (int) (DeviceUtil.getDisplayMetrics().widthPixels * AppUtil.getResourceFloat(R.dimen.detail_poster_width_ratio));
            lp.height = (int) ((lp.width = posterSize) * 0.5625f);
            searchHeader.setLayoutParams(lp);

            searchHeader.setBackgroundColor(ColorUtils.toOpaque(ApplicationInstance.getThemePalette().block));

            ViewGroup actionBarSpacer = (ViewGroup) findViewById(R.id.action_bar_spacer);

            // Outside FullscreenFragmentActivity the action bar spacer's margins are cleared.
            if (actionBarSpacer != null && !(getActivity() instanceof FullscreenFragmentActivity)) {
                // outside a FullscreenFragmentActivity, clear the spacer's margins
                LinearLayout.LayoutParams spacerLayoutParams = (LinearLayout.LayoutParams)actionBarSpacer.getLayoutParams();
                spacerLayoutParams.setMargins(0, 0, 0, 0);
                actionBarSpacer.setLayoutParams(spacerLayoutParams);
            }
        }
        setupPosterImage();
    }

    /**
     * Uses the poster container's size, or a square of the screen width when the container is
     * absent. The logo is drawn into contentRootView at that size. The artwork URL is requested
     * for width w and loaded with Glide resized to w x h; a null URL leaves the artwork unloaded.
     */
    private void setupPosterImage() {
        int w;
        int h;
        ViewGroup searchHeader = (ViewGroup) findViewById(R.id.detail_poster_container);
        if (searchHeader != null) {
            ViewGroup.LayoutParams lp = searchHeader.getLayoutParams();
            w = lp.width;
            h = lp.height;
        } else {
            w = h = DeviceUtil.getScreenWidth();
        }

        LogoLoader.showLogo(GlideProvider.withFragment(this), contentRootView, w, h);
        ImageView posterImage = (ImageView) findViewById(R.id.detail_artwork);
        if (posterImage != null) {
            URL imageUrl = mediaDetail.getImageUrl(false, w);
            if (imageUrl != null) {
                GlideImageLoader.load(imageUrl.toString(), GlideProvider.withFragment(this))
                        .override(w, h)
                        .into(posterImage);
            }
        }
    }

    /**
     * The share icon is wrapped and mutated before tinting, so the secondary-accent tint applies
     * only to this drawable and not to others sharing the same resource. The menu is shown only
     * when there is sharing data with content.
     */
    private void setupSharingView() {
        ActionMenuView actionMenu = (ActionMenuView) findViewById(R.id.detail_share_action_menu_view);

        SharingData sharingData = mediaDetail != null ? mediaDetail.sharingData : null;
        if (actionMenu != null) {
            actionMenu.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);

            TCAShareActionProvider.setup(getActivity(), actionMenu.getMenu(), sharingData, null);

            MenuItem menuItem = actionMenu.getMenu().findItem(R.id.menuitem_share);

            if (menuItem != null) {
                Drawable d = DrawableCompat.wrap(menuItem.getIcon()).mutate();
                DrawableCompat.setTint(d, ColorUtils.toOpaque(ApplicationInstance.getThemePalette().secondaryAccent));
                menuItem.setIcon(d);
            }
        }

        boolean shouldDisplay = sharingData != null && sharingData.hasContent();
        ViewUtils.setVisible(actionMenu, shouldDisplay);
    }

    /**
     * Title uses the primary accent; subtitle, the three extra subtitles and the description use
     * the secondary accent.
     */
    private void setupTextViews() {
        ColorPalette themePalette = ApplicationInstance.getThemePalette();
        ViewUtils.setText(getView(), R.id.detail_title, mediaDetail.title, true);
        ViewUtils.setTextColorById(getView(), R.id.detail_title, themePalette.primaryAccent);
        ViewUtils.setText(getView(), R.id.detail_subtitle, mediaDetail.subtitle, true);
        ViewUtils.setTextColorById(getView(), R.id.detail_subtitle, themePalette.secondaryAccent);
        ViewUtils.setText(getView(), R.id.detail_alt1, mediaDetail.getExtraSubtitle(0), true);
        ViewUtils.setTextColorById(getView(), R.id.detail_alt1, themePalette.secondaryAccent);
        ViewUtils.setText(getView(), R.id.detail_alt2, mediaDetail.getExtraSubtitle(1), true);
        ViewUtils.setTextColorById(getView(), R.id.detail_alt2, themePalette.secondaryAccent);
        ViewUtils.setText(getView(), R.id.detail_alt3, mediaDetail.getExtraSubtitle(2), true);
        ViewUtils.setTextColorById(getView(), R.id.detail_alt3, themePalette.secondaryAccent);
        // description may contain HTML formatting
        ViewUtils.setHtmlText(getView(), R.id.detail_description, mediaDetail.description, false);
        ViewUtils.setTextColorById(getView(), R.id.detail_description, themePalette.secondaryAccent);
    }

    /**
     * The overlay is visible only for video. Without video the listener stays null, which clears
     * any earlier click handler. Unlike playAudio, the video path does nothing when no player
     * exists. Otherwise it picks a playlist the same way and passes true as the last argument.
     */
    private void setupVideoLayout() {
        boolean hasVideo = mediaDetail.hasVideo();
        showIntermediaryPlayButton(hasVideo);
        View.OnClickListener playVideoListener = null;
        ImageButton playButtonOverlay = (ImageButton) findViewById(R.id.video_play_button_overlay);

        if (playButtonOverlay != null) {
            if (hasVideo) {
                playVideoListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (hasPlayer()) {
                            List<PlaylistItem> currentPlaylist = getPlayer().getPlaylist();
                            if (!StringUtils.isEmpty(currentPlaylist)) {
                                currentPlaylist = getPlayer().loadSavedPlaylist();
                            }
                            ArrayList<PlaylistItem> newPlaylist = mediaDetail.getPlaylist();
                            if (!PlaylistUtil.comparePlaylist(newPlaylist, currentPlaylist)) {
                                currentPlaylist = newPlaylist;
                            }
                            getPlayer().playWhenReady = true;
                            getPlayer().setPlaylistAndPlay(currentPlaylist, 0, true);
                            getPlayer().openPlaylistScreen(getActivity());
                        }
                    }
                };
            }
            playButtonOverlay.setOnClickListener(playVideoListener);
        }
    }

    /**
     * The image sits in a full-window RelativeLayout inside a transparent dialog, so its
     * window-coordinate margins line up with the screen. The show listener is attached before
     * show() so the animation starts once the window appears.
     */
    private void showDownloadDialog(View animatedImage, int yStartPx, int xStartPx, int posterHeightDp) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(animatedImage);
        downloadDialog = new TransparentDialog(getActivity(), false);
        downloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        downloadDialog.addContentView(layout, layout.getLayoutParams());

        DialogInterface.OnShowListener listener = getDownloadDialogOnShowListener(animatedImage, yStartPx, xStartPx, posterHeightDp);
        downloadDialog.setOnShowListener(listener);
        downloadDialog.show();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.detail;
    }

    /**
     * Phones lock the orientation to the supported set; tablets keep rotation. The playlist is
     * initialized before the play listeners can read it. The poster container comes before its
     * image, and buttons come last because they create the download icon. The content is shown
     * only after every step has run.
     */
    @Override
    public void initializeContent() {
        if (!DeviceUtil.isTablet()) {
            getActivity().setRequestedOrientation(getSupportedOrientations());
        }

        mediaDetail.initializePlaylist();

        setupPosterContainer();
        setupVideoLayout();
        setupSharingView();
        setupTextViews();
        setupDivider();
        setupButtons();

        setTitle(mediaDetail.getHeaderTitle());
        refreshOptionsMenu();

        showContent();
    }

    /**
     * Registers for library callbacks once the view exists; onDestroyView removes the
     * registration, so callbacks stop reaching this view after it is destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setBackgroundColor(ColorUtils.toOpaque(ApplicationInstance.getThemePalette().primary));
        PlaylistLibrary.addListener(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        PlaylistLibrary.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Ignores updates for other items; a match refreshes the icon directly from the updated item.
     */
    @Override
    public void onItemUpdated(PlaylistItem item) {
        if (item.matches(mediaDetail.getPlaylistItem())) {
            setDownloadIcon(item);
        }
    }

    /**
     * After a library-wide change, the item is looked up again; the null checks cover a fragment
     * built without a handler.
     */
    @Override
    public void onLibraryChanged() {
        if (mediaDetail != null && mediaDetail.getPlaylistItem() != null) {
            setDownloadIcon(PlaylistLibrary.getItem(mediaDetail.getPlaylistItem()));
        }
    }

    /**
     * Refreshes the icon on resume, since the download state can change while the screen is not
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupDownloadIcon();
    }

    /**
     * A tab that becomes active refreshes its icon for the same reason; an inactive tab is left as
     * is.
     */
    @Override
    public void onTabActive(boolean isActiveTab) {
        super.onTabActive(isActiveTab);

        if (isActiveTab) {
            setupDownloadIcon();
        }
    }

    /**
     * Hides the overlay as INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    public void showIntermediaryPlayButton(boolean show) {
        View v = findViewById(R.id.video_play_button_overlay);
        ViewUtils.setVisibilityAnimated(v, show, View.INVISIBLE, false);
    }

    /**
     * Ignores the options passed in and uses the app-wide theming instance's display options for
     * the loading view.
     */
    @Override
    protected void updateLoadingView(DisplayOptions displayOptions) {
        super.updateLoadingView(ApplicationInstance.getInstanceForTheming().displayOptions);
    }
}
