/*
 * Fullscreen activity hosting media playback that keeps its window in step with the shared
 * MediaItem singleton. onCreate turns off autoplay, lays the content under the system bars,
 * updates video mode and keep-screen-on, then registers playerCallback so each player property
 * change recolors the status and navigation bars. onDestroy unregisters the callback. Leaving the
 * app on API 28 or later with video preferred enters picture-in-picture, and each
 * picture-in-picture change is mirrored into the player's compact mode.
 */
package com.lanmetra.thechurchapp.media;

import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.MediaPlayerState;

public class MediaActivity extends FullscreenFragmentActivity {

    /**
     * This is the state last seen by updateStatusBarColor. Starting at Idle makes the first call
     * always recolor the bars.
     */
    private MediaPlayerState playerState = MediaPlayerState.Idle;

    @Override
    protected boolean usesActionBar() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish so the override applies to this close. The 0 gives the
        // incoming screen no enter animation, while this activity leaves with the exit animation.
        overridePendingTransition(0, R.anim.showcase_content_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Never auto-play when opening the activity.
        MediaItem.getInstance().autoPlay = false;

        // Autoplay is switched off before the base setup runs, so the flag is already false during
        // that setup.
        super.onCreate(savedInstanceState);

        // Overlap the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // This flag is needed for the setStatusBarColor and setNavigationBarColor calls in
        // updateStatusBarColor to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Keep the screen on if we are in video mode.
        boolean wasVideoMode = MediaItem.getInstance().isVideoMode();
        MediaItem.getInstance().updateVideoMode();
        // Example: false before and false after gives setKeepScreenOn(false). If video mode went
        // from false to true, no call is made here.
        if (wasVideoMode == MediaItem.getInstance().isVideoMode()) {
            setKeepScreenOn(wasVideoMode);
        }

        // Registered only after the initial window setup; it must be paired with the removal in
        // onDestroy.
        MediaItem.getInstance().addOnPropertyChangedCallback(playerCallback);
        updateStatusBarColor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The singleton outlives this activity, so without removal it would keep calling back into
        // a destroyed window.
        MediaItem.getInstance().removeOnPropertyChangedCallback(playerCallback);
    }

    private Observable.OnPropertyChangedCallback playerCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            updateStatusBarColor();
        }
    };

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, configuration);
        // Compact mode follows picture-in-picture in both directions; the launcher task is
        // restored only on leaving it.
        MediaItem.getInstance().setCompactMode(isInPictureInPictureMode);
        if (!isInPictureInPictureMode) {
            // If this is not in picture-in-picture mode, then restore the normal launcher task.
            AppUtil.restoreLauncherTask();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.media_activity;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    private void updateStatusBarColor() {
        MediaPlayerState previousState = playerState;
        playerState = MediaItem.getInstance().getState();
        // Example: Idle to Playing recolors, Playing to Paused does not, and Paused to Preparing
        // recolors. playerState is updated on every call, even when the bars are not recolored.
        if (previousState == MediaPlayerState.Idle || playerState == MediaPlayerState.Preparing) {
            int statusColor = R.color.transparent;
            // The bars are transparent unless video is preferred and currently playing.
            if (MediaItem.getInstance().preferVideo && MediaItem.getInstance().isPlaying()) {
                statusColor = R.color.now_playing_status_bar;
            }

            int color = ContextCompat.getColor(TheChurchApp.getAppContext(), statusColor);
            getWindow().setNavigationBarColor(color);
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Video mode is re-evaluated each time the activity returns to the foreground, not only in
        // onCreate.
        MediaItem.getInstance().updateVideoMode();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Picture-in-picture is requested only on API 28 and later and only when video is
        // preferred; otherwise leaving just backgrounds the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (MediaItem.getInstance().preferVideo) {
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            }
        }
    }
}
