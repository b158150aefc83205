/*
 * Hosts the now-playing media layout and manages its playback controls: it inflates and data-binds
 * the layout, optionally nests a caller-supplied overlay view, and keeps the controls, gradients,
 * video frame and fullscreen mode in step with the MediaItem singleton. MediaItem property changes
 * reach propertyCallback, which calls updateMediaViews or refreshDisplay, and both end in
 * refreshVisibility. During active local video playback, a delayed handler message fades the
 * controls out after three seconds. When the fade ends, updateVisibility hides them and schedules
 * a second message that leaves fullscreen one second later. A tap toggles the controls, and system
 * insets are pushed into the binding.
 */
package com.lanmetra.thechurchapp.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.ViewUtils;

import java.lang.ref.WeakReference;

public final class MediaControlsOverlay extends ConstraintLayout implements Animator.AnimatorListener, View.OnClickListener
{
    /**
     * Runs the delayed hide and exit-fullscreen messages. It holds the overlay through a weak
     * reference, so a queued message does not keep the overlay reachable, and it drops the message
     * if the overlay has been collected.
     */
    final private static class MediaControlsHandler extends Handler
    {
        final private WeakReference<MediaControlsOverlay> overlayRef;

        MediaControlsHandler(MediaControlsOverlay overlay)
        {
            overlayRef = new WeakReference<>(overlay);
        }

        @Override public void handleMessage(Message msg)
        {
            MediaControlsOverlay overlay = overlayRef.get();
            if (overlay == null)
                return;
            switch (msg.what)
            {
                case 1:
                    // Starts the fade only if auto-hide still applies and the fade is not already
                    // running. The duration is set back to 750 ms because a tap leaves it at 250
                    // ms and cancelAnimations leaves it at 0.
                    if (overlay.canAutoHide() && !overlay.animatorSet.getChildAnimations().get(0).isStarted())
                    {
                        overlay.animatorSet.setDuration(750);
                        overlay.fadeOutControls();
                    }
                    break;

                case 2:
                    // Leaves fullscreen only when shouldHideControls is false: the window has
                    // focus, playback is Started, and no forced frame, scan or captions mode is
                    // on.
                    if (!overlay.shouldHideControls())
                        overlay.setFullscreen(false);
                    break;
            }
        }
    }

    final private static int MSG_HIDE_CONTROLS = 1;
    final private static int MSG_EXIT_FULLSCREEN = 2;

    /**
     * Milliseconds the controls stay up before the auto-hide message fires.
     */
    final private static int HIDE_DELAY = 3000;
    /**
     * Static, so the last seen system UI flags are shared by every overlay instance; new flags are
     * compared against this value to find which ones changed.
     */
    private static int lastSystemUiVisibility = 0;
    final private Handler handler = new MediaControlsHandler(this);

    private ViewDataBinding binding;
    private MediaPlayerState playerState = MediaPlayerState.Idle;
    private AnimatorSet animatorSet = null;
    private boolean controlsShown = true;
    private Rect systemInsets = null;
    /**
     * Optional view passed to the constructor; it is added to the overlay holder on each
     * commonInit.
     */
    private View overlayView = null;

    public MediaControlsOverlay(Context context, View overlayView)
    {
        super(context);
        this.overlayView = overlayView;
        commonInit();
    }

    /*
     * captureInsetsWhenDrawn
     * Set the system insets the first time this controls view is drawn
     */
    private void captureInsetsWhenDrawn()
    {
        // Only a FullscreenFragmentActivity context supplies a decor view; with any other context
        // this path captures no insets.
        View decorView = null;
        if (getContext() instanceof FullscreenFragmentActivity)
            decorView = ((FullscreenFragmentActivity) getContext()).getWindow().getDecorView();
        if (decorView == null)
            return;
        final View decor = decorView;
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw()
            {
                // Waits for the first pre-draw with a laid-out width, then removes itself, so the
                // insets are read once per call.
                if (getWidth() > 0)
                {
                    if (getViewTreeObserver().isAlive())
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    if (decor != null)
                    {
                        systemInsets = DeviceUtil.getSystemInsets(decor);
                        applyInsets();
                    }
                }
                return true;
            }
        });
    }

    /*
     * update view visibility based on mode
     */
    private void refreshVisibility()
    {
        // Cancels any pending hide first, so the three-second timer restarts from each refresh
        // instead of firing early.
        scheduleHideControls(false);

        // When shouldHideControls is true, the controls are forced visible and fullscreen is
        // entered, for example after the window loses focus or playback leaves the Started state.
        if (shouldHideControls())
        {
            setControlsVisibility(true);
            setFullscreen(true);
        }

        if (canAutoHide())
            scheduleHideControls(true);

        updateOverlayVisibility();
    }

    private boolean isPlaybackActive()
    {
        MediaPlayerState state = MediaItem.getInstance().getState();
        // Requires all four conditions: a current item, preferVideo, local playback and the
        // Started state. Any non-local session or a session without preferVideo returns false.
        return MediaItem.getInstance().getCurrentItem() != null && MediaItem.getInstance().preferVideo && MediaItem.getInstance().isLocalPlayback() && state == MediaPlayerState.Started;
    }

    private void commonInit()
    {
        // Layout editor preview inflates without data binding and skips listeners and callbacks,
        // so binding stays null.
        if (isInEditMode())
        {
            ViewUtils.inflate(R.layout.media_layout, this, getContext());
            return;
        }

        binding = DataBindingUtil.inflate((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.media_layout, this, true);
        // Binding variable id 10 receives the MediaItem singleton.
        binding.setVariable(10, MediaItem.getInstance());
        ViewUtils.applyMarginPercent(binding, R.dimen.sdw_margin_percent_default);

        // Adds the overlay view at index 0, so it lies beneath the holder's other children, and
        // centres it by tying all four edges to the parent.
        if (overlayView != null)
        {
            ConstraintLayout overlayHolder = findViewById(R.id.omni_overlay_holder_view);
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            overlayHolder.addView(overlayView, 0, lp);
        }

        // Lets children draw outside this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);

        setupListeners();
        updateMediaViews();

        // Registered on every commonInit, and release removes it. The two must stay paired, as in
        // onConfigurationChanged, or the callback is registered twice.
        MediaItem.getInstance().addOnPropertyChangedCallback(propertyCallback);
    }

    /*
     * createFadeAnimator
     * Animation that fades a view from opaque to transparent
     */
    private Animator createFadeAnimator(View view)
    {
        // Fades alpha from 1 to 0. cancelAnimations casts each child to ObjectAnimator when it
        // reverses them.
        return ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
    }

    private void setupListeners()
    {
        setOnClickListener(this);

        Animator topControlsAnimator = createFadeAnimator(findViewById(R.id.top_controls));
        Animator bottomControlsAnimator = createFadeAnimator(findViewById(R.id.bottom_controls));
        Animator topGradientAnimator = createFadeAnimator(findViewById(R.id.media_top_gradient));
        Animator bottomGradientAnimator = createFadeAnimator(findViewById(R.id.media_bottom_gradient));

        // All four fades run together over 750 ms on an accelerating curve, and this overlay
        // listens for their end to apply the hidden state.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(topControlsAnimator, bottomControlsAnimator, topGradientAnimator, bottomGradientAnimator);
        animatorSet.setDuration(750);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(this);

        final WeakReference<MediaControlsOverlay> ref = new WeakReference<>(this);
        setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override public void onSystemUiVisibilityChange(int visibility)
            {
                MediaControlsOverlay overlay = ref.get();
                if (overlay == null)
                    return;
                // XOR gives the flags that changed, and the controls reappear only when the
                // hide-navigation flag has just been cleared. For example, if the last value had
                // HIDE_NAVIGATION set and the new value is 0, diff contains the flag and
                // visibility lacks it.
                int diff = lastSystemUiVisibility ^ visibility;
                lastSystemUiVisibility = visibility;
                if ((diff & SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                    overlay.updateVisibility(true);
            }
        });

        // Before Android P the controls are shown at once during setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            updateVisibility(true);
    }

    /*
     * Cancel all animations and reset them to their start state
     */
    private void cancelAnimations()
    {
        if (animatorSet != null)
        {
            // The listener is removed first so that reversing does not report an end and re-enter
            // updateVisibility; fadeOutControls adds it back before the next start.
            animatorSet.removeListener(this);
            animatorSet.setDuration(0);
            // At zero duration, reversing each child snaps alpha back to 1 at once. The set keeps
            // duration 0 until a caller sets it again.
            for (Animator animator : animatorSet.getChildAnimations())
            {
                animator.setDuration(0);
                ((ObjectAnimator)animator).reverse();
            }
        }
    }

    private void scheduleExitFullscreen(boolean schedule)
    {
        // Leaving fullscreen follows one second after the request.
        scheduleMessage(MSG_EXIT_FULLSCREEN, 1000, schedule);
    }

    private void scheduleMessage(int msg, int delay, boolean schedule)
    {
        // Removing the pending message first makes each call restart the delay, and passing false
        // only cancels it. A new message is posted only during Started local playback.
        handler.removeMessages(msg);
        if (schedule && MediaItem.getInstance().getState() == MediaPlayerState.Started && MediaItem.getInstance().isLocalPlayback())
        {
            Message message = handler.obtainMessage(msg);
            handler.sendMessageDelayed(message, delay);
        }
    }

    /*
     * returns true if controls should be hidden after a brief delay
     */
    private boolean canAutoHide()
    {
        // Auto-hide needs active video playback, no condition that keeps the controls up, and
        // controls that are currently shown.
        return isPlaybackActive() && !shouldHideControls() && controlsShown;
    }

    private boolean shouldHideControls()
    {
        // True when the window lacks focus, a video frame is forced, scan or captions mode is on,
        // or playback is not Started; refreshVisibility and onAnimationEnd then keep the controls
        // shown.
        return !hasWindowFocus() || MediaItem.getInstance().forceVideoFrame || MediaItem.getInstance().isScanEnabled() || MediaItem.getInstance().isCaptionsEnabled() || MediaItem.getInstance().getState() != MediaPlayerState.Started;
    }

    private void setControlsVisibility(boolean visible)
    {
        // Hidden controls become INVISIBLE, so they keep their layout space. Compact mode hides
        // all four, and the top gradient also needs preferVideo.
        ViewUtils.setVisibility(findViewById(R.id.top_controls), visible && !MediaItem.getInstance().isCompactMode(), View.INVISIBLE, false);
        ViewUtils.setVisibility(findViewById(R.id.bottom_controls), visible && !MediaItem.getInstance().isCompactMode(), View.INVISIBLE, false);
        ViewUtils.setVisibility(findViewById(R.id.media_top_gradient), visible && MediaItem.getInstance().preferVideo && !MediaItem.getInstance().isCompactMode(), View.INVISIBLE, false);
        ViewUtils.setVisibility(findViewById(R.id.media_bottom_gradient), visible && !MediaItem.getInstance().isCompactMode(), View.INVISIBLE, false);
    }

    private void setFullscreen(boolean fullscreen)
    {
        // Fullscreen is only switched when hosted in a FullscreenFragmentActivity; in any other
        // context this does nothing.
        if (getContext() instanceof FullscreenFragmentActivity)
            ((FullscreenFragmentActivity)getContext()).setFullscreenMode(fullscreen);
    }

    private void updateVisibility(boolean visible)
    {
        // The flag is recorded first because refreshVisibility reads controlsShown through
        // canAutoHide.
        controlsShown = visible;
        setControlsVisibility(visible);
        refreshVisibility();

        // Any pending exit is cancelled first. Showing enters fullscreen at once, while hiding
        // schedules the exit one second later.
        scheduleExitFullscreen(false);
        if (visible)
            setFullscreen(true);
        else
            scheduleExitFullscreen(true);
    }

    private void applyInsets()
    {
        // Skipped after release, which nulls binding. The insets go into binding variable id 20
        // and are bound immediately rather than on the next frame.
        if (binding != null)
        {
            binding.setVariable(20, systemInsets);
            binding.notifyPropertyChanged(20);
            binding.executePendingBindings();
        }
    }

    /*
     * release
     * Detach from the playback instance and clear the views
     */
    public void release()
    {
        // Unregisters before the views are dropped, so later MediaItem changes no longer reach
        // this overlay.
        MediaItem.getInstance().removeOnPropertyChangedCallback(propertyCallback);

        MediaTopControls topControls = findViewById(R.id.top_controls);
        if (topControls != null)
            topControls.release();

        MediaVideoFrame videoFrame = findViewById(R.id.video_frame);
        if (videoFrame != null)
            videoFrame.release();

        binding = null;

        // Restores full alpha on the fade targets before the views are removed.
        cancelAnimations();
        ((ConstraintLayout) findViewById(R.id.omni_overlay_holder_view)).removeAllViews();
        removeAllViews();
        // Resetting to Idle makes the next updateMediaViews choose between the video and
        // background layouts again.
        playerState = MediaPlayerState.Idle;
    }

    public void fadeOutControls()
    {
        // Marks the controls hidden and cancels a pending hide before the fade starts.
        controlsShown = false;
        scheduleHideControls(false);

        // Starts only if the first fade is not running. Listeners are rebuilt because
        // cancelAnimations removed this overlay, and clearing them first keeps it from being added
        // twice.
        if (!animatorSet.getChildAnimations().get(0).isStarted())
        {
            animatorSet.removeAllListeners();
            animatorSet.addListener(this);
            animatorSet.start();
        }
    }

    public void refreshDisplay()
    {
        // Reapplies the current shown state, then refreshes the overlay holder and the video
        // attachment.
        updateVisibility(controlsShown);
        updateOverlayVisibility();

        MediaVideoFrame videoFrame = findViewById(R.id.video_frame);
        if (videoFrame != null)
            videoFrame.updateAttachment();

        // Compact mode closes any open menus and the playlist dialog, since the controls are
        // hidden there.
        if (MediaItem.getInstance().isCompactMode())
        {
            MediaBottomControls bottomControls = findViewById(R.id.bottom_controls);
            if (bottomControls != null)
                bottomControls.dismissMenus();

            MediaTopControls topControls = findViewById(R.id.top_controls);
            if (topControls != null)
                topControls.dismissPlaylistDialog();
        }
    }

    public void updateOverlayVisibility()
    {
        // The overlay holder is shown only outside compact mode.
        ViewUtils.setVisible(findViewById(R.id.omni_overlay_holder_view), !MediaItem.getInstance().isCompactMode());
    }

    /*
     *
     * Animator callbacks
     *
     */

    @Override
    public void onAnimationStart(Animator animation)
    {
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // If the controls must stay up, the fade's end reverts them to shown. Otherwise
        // updateVisibility hides them and schedules the fullscreen exit. cancelAnimations then
        // restores alpha, because visibility now does the hiding.
        if (shouldHideControls())
            controlsShown = true;
        updateVisibility(controlsShown);
        cancelAnimations();
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        insets = super.onApplyWindowInsets(insets);
        // From Android P the insets come from here; older versions read them from the decor view
        // in captureInsetsWhenDrawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            systemInsets = new Rect();
            systemInsets.top = insets.getSystemWindowInsetTop();
            systemInsets.bottom = insets.getSystemWindowInsetBottom();
            systemInsets.left = insets.getSystemWindowInsetLeft();
            systemInsets.right = insets.getSystemWindowInsetRight();
            applyInsets();
        }
        return insets;
    }

    @Override protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (isInEditMode())
            return;
        // Before Android P the insets are read from the decor view after the first draw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            captureInsetsWhenDrawn();
    }

    @Override public void onClick(View v)
    {
        // Taps act only during active local video playback. Shown controls fade over 250 ms, and
        // hidden ones snap back to full alpha and reappear.
        if (isPlaybackActive() && MediaItem.getInstance().getState() == MediaPlayerState.Started)
        {
            if (controlsShown)
            {
                animatorSet.setDuration(350 - 100);
                fadeOutControls();
            }
            else
            {
                cancelAnimations();
                updateVisibility(true);
            }
        }
    }

    @Override protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Outside compact mode the layout is torn down and rebuilt for the new configuration.
        // release resets playerState, so updateMediaViews redoes the view choice.
        if (!MediaItem.getInstance().isCompactMode())
        {
            release();
            commonInit();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                captureInsetsWhenDrawn();
        }
    }

    @Override public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus makes shouldHideControls true, so the refresh brings the controls back.
        refreshVisibility();
    }

    public void scheduleHideControls(boolean schedule)
    {
        // Hides the controls after the three-second delay; passing false only cancels a pending
        // hide.
        scheduleMessage(MSG_HIDE_CONTROLS, HIDE_DELAY, schedule);
    }

    private final Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback()
    {
        @Override
        public void onPropertyChanged(Observable observable, int prop)
        {
            // Property id 12 triggers a full display refresh; any other property refreshes the
            // media views.
            if (prop == 12)
                refreshDisplay();
            else
                updateMediaViews();
        }
    };

    /*
     * Update all media views to the current playback state
     */
    public void updateMediaViews()
    {
        MediaVideoFrame videoFrame = findViewById(R.id.video_frame);
        if (videoFrame != null)
            videoFrame.updateAttachment();

        MediaBackgroundView backgroundView = findViewById(R.id.media_background_view);
        if (backgroundView != null)
            backgroundView.refresh();

        MediaInfoView infoView = findViewById(R.id.media_info_view);
        if (infoView != null)
            infoView.update();

        MediaTopControls topControls = findViewById(R.id.top_controls);
        if (topControls != null)
            topControls.refreshState();

        MediaBottomControls bottomControls = findViewById(R.id.bottom_controls);
        if (bottomControls != null)
            bottomControls.refreshPlayerState();

        MediaPlayerState oldState = playerState;
        playerState = MediaItem.getInstance().getState();
        MediaPlayerState playbackState = playerState;

        // The video-or-background choice is made on the first update after Idle or while
        // Preparing. For example, preferVideo true, local playback and forceVideoFrame false give
        // videoHidden false, so the video frame shows and the background and info views hide.
        if (oldState == MediaPlayerState.Idle || playbackState == MediaPlayerState.Preparing)
        {
            boolean videoHidden = !MediaItem.getInstance().forceVideoFrame && (!MediaItem.getInstance().preferVideo || !MediaItem.getInstance().isLocalPlayback());
            ViewUtils.setVisible(findViewById(R.id.video_frame), !videoHidden);
            ViewUtils.setVisible(findViewById(R.id.media_background_view), videoHidden);
            ViewUtils.setVisible(findViewById(R.id.media_info_view), videoHidden);

            ImageView bottomGradient = findViewById(R.id.media_bottom_gradient);
            // Uses the dark gradient when video is preferred and the light one otherwise.
            if (bottomGradient != null)
                bottomGradient.setImageResource(MediaItem.getInstance().preferVideo ? R.drawable.nowplaying_bottom_controls_gradient_dark : R.drawable.nowplaying_bottom_controls_gradient_light);
        }

        // The shutter is hidden while a seek is pending and shown otherwise.
        ViewUtils.setVisible(findViewById(R.id.video_shutter_view), !MediaItem.getInstance().isSeekPending());

        // Ends every update by re-evaluating controls, fullscreen and auto-hide for the new state.
        refreshVisibility();
    }
}
