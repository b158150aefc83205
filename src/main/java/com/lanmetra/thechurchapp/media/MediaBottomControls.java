/*
 * Builds the now-playing control bar: it inflates a bound layout, wires the play, skip, seek,
 * speed and action-menu controls, and redraws them from the MediaItem singleton on each update.
 * Only playerState, the action menu and the speed dialog are held between calls; everything else
 * is read fresh from MediaItem.getInstance(). MediaItem and PlaylistLibrary callbacks and
 * "playbackEvent" local broadcasts drive updateSeekBar and updatePlayButton; they are registered
 * in onAttachedToWindow and removed in onDetachedFromWindow. The sheet menu is rebuilt on a
 * CAPTIONS broadcast or on certain state changes, and its selections come back through
 * onSheetItemSelected.
 */
package com.lanmetra.thechurchapp.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AnalyticsTracker;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.cast.CastUtil;
import com.lanmetra.util.touch.RepeatTouchListener;
import com.lanmetra.widgets.BottomSheetDialog;
import com.lanmetra.widgets.LiveBadge;
import com.lanmetra.widgets.SheetItem;

import java.lang.ref.WeakReference;

public class MediaBottomControls extends FrameLayout
	implements MediaItem.PlaybackListener, 
				PlaylistLibrary.Listener, 
				BottomSheetDialog.OnSheetItemSelectedListener, 
				SeekBar.OnSeekBarChangeListener, 
				View.OnClickListener
{
	/**
	 * Last state seen by refreshPlayerState. Because it starts as Idle, the first refresh always
	 * builds the action menu and applies the seek bar color.
	 */
	private MediaPlayerState playerState = MediaPlayerState.Idle;
		
	/**
	 * setupViews runs here, so the views are inflated and the click and touch handlers wired
	 * before the view is attached. Listeners and the broadcast receiver are only registered in
	 * onAttachedToWindow.
	 */
	public MediaBottomControls(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setupViews();
	}
	
	/**
	 * Registered for the "playbackEvent" action by registerReceiver. It forwards every intent it
	 * receives.
	 */
	private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handlePlaybackEvent(intent);
		}
	};
	
	/**
	 * The "eventType" extra must be present, because a switch on a null enum throws
	 * NullPointerException. Only CAPTIONS has an effect here: it rebuilds the action menu.
	 */
	private MediaItem.PlaybackEventType handlePlaybackEvent(Intent intent) {
		MediaItem.PlaybackEventType eventType = (MediaItem.PlaybackEventType)intent.getSerializableExtra("eventType");
		switch (eventType) {
		case CAPTIONS:
			buildActionMenu();
			break;
			
		default:
			break;
		}
		return eventType;
	}	
	
	private void setupViews() {
		// In the layout editor the layout is inflated without data binding, listeners or any
		// MediaItem access, and nothing further is set up.
		if (isInEditMode()) {
			ViewUtils.inflateLayout(R.layout.media_bottom_controls, this, getContext());
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this FrameLayout. Every
		// later findViewById on this view depends on that.
		ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.media_bottom_controls, this, true);
		binding.setVariable(10, MediaItem.getInstance());
		ViewUtils.applyMarginPercent(binding, R.dimen.sdw_margin_percent_default);
		
		final ImageButton actionMenuButton = (ImageButton)findViewById(R.id.media_action_menu_button);
		if (actionMenuButton != null) {
			// The click listener holds this view only weakly; once the view is collected, taps do
			// nothing.
			final WeakReference<MediaBottomControls> controlsRef = new WeakReference<MediaBottomControls>(this);
			actionMenuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaBottomControls controls = controlsRef.get();
					// actionMenu is null until buildActionMenu runs, and again after
					// onDetachedFromWindow, so the tap is ignored in those windows.
					if (controls == null || controls.actionMenu == null)
						return;
					
					controls.actionMenu.show();
				}
			});
		}
		
		final Button speedButton = (Button)findViewById(R.id.media_playback_speed);
		if (speedButton != null) {
			final WeakReference<MediaBottomControls> controlsRef = new WeakReference<MediaBottomControls>(this);
			speedButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaBottomControls controls = controlsRef.get();
					if (controls == null)
						return;
					// The dialog is created on the first tap and reused afterwards. Detach clears
					// it and sets it to null, so the next tap after that creates a new one.
					if (controls.speedDialog == null) {
						controls.speedDialog = new PlaybackSpeedDialog(getContext());
					}
					
					controls.speedDialog.show();
				}
			});
		}
				
		// These must run before refreshPlayerState, which reads and updates the same buttons and
		// seek bar.
		setupPlayButton();
		setupSkipButtons();
		setupSeekBar();
		
		// Since playerState is still Idle at this point, this first refresh also builds the action
		// menu and applies the brand color.
		refreshPlayerState();
	}
	
	private void setupPlayButton() {
		// The array holds a single id. Each button found is routed to onClick.
		int[] playButtonIds = new int[]{R.id.nowplaying_play};
		for (int buttonId : playButtonIds) {
			View button = findViewById(buttonId);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
	}
	
	private void setupSeekBar() {
		SeekBar seekBar = (SeekBar)findViewById(R.id.nowplaying_seek); 
		
		// Half the thumb drawable's width is used both as the thumb offset and as the side
		// padding, which keeps the thumb inside the bar at 0 and at max. For example, a 32 px
		// drawable gives an offset of 16 and 16 px of padding on each side; a missing drawable
		// gives 0.
		int barOffset = 0;
		Drawable scrubberDrawable = ContextCompat.getDrawable(getContext(), R.drawable.scrubber_control_selector_holo);
		if (scrubberDrawable != null)
			barOffset = scrubberDrawable.getIntrinsicWidth() / 2;
		seekBar.setThumbOffset(barOffset);
		seekBar.setPadding(barOffset, 0, barOffset, 0);
		
		seekBar.setOnSeekBarChangeListener(this);
	}
	
	private void setupSkipButtons() {
		final WeakReference<MediaBottomControls> controlsRef = new WeakReference<MediaBottomControls>(this);
		// A single touch listener serves both skip buttons and chooses the action by view id. A
		// tap skips and then refreshes the labels; a hold starts scanning, with scan(true) for
		// rewind.
		RepeatTouchListener repeatTouchListener = new RepeatTouchListener(getContext()){
			@Override
			public void onTap(View v) {
				switch (v.getId()) {
				case R.id.nowplaying_forward:
					MediaItem.getInstance().fastForward();
					break;
				case R.id.nowplaying_rewind:
					MediaItem.getInstance().rewind();
					break;
				default:
					break;
				}
				
				if (controlsRef.get() != null) {
					controlsRef.get().refreshState();
				}
			}

			@Override
			public void onHoldStart(View v) {
				switch (v.getId()) {
				case R.id.nowplaying_forward:
					MediaItem.getInstance().scan(false);
					break;
				case R.id.nowplaying_rewind:
					MediaItem.getInstance().scan(true);
					break;
				default:
					break;
				}				
				
				if (controlsRef.get() != null) {
					controlsRef.get().updatePlayButton();
				}
			}

			@Override
			public void onHoldEnd(View v) {
				// do nothing
			}

			// Only a cancelled hold calls endScan. onHoldEnd leaves the scan running.
			@Override
			public void onHoldCancel(View v) {
				MediaItem.getInstance().endScan();
			}
		};
		
		ImageButton rewindButton = (ImageButton)findViewById(R.id.nowplaying_rewind);
		if (rewindButton != null)
			rewindButton.setOnTouchListener(repeatTouchListener);
		
		ImageButton forwardButton = (ImageButton)findViewById(R.id.nowplaying_forward);
		if (forwardButton != null)
			forwardButton.setOnTouchListener(repeatTouchListener);
	}
	
	private void applyBrandColor() {
		// The default bar color is white at 70% alpha. A brand color replaces it only when video
		// is preferred, the palette's primary color parses to a nonzero value, and that value has
		// contrast against black.
		int barColor = ColorUtils.withAlpha(Color.WHITE, 0.7f);		

		// check for brand color only if we're playing video
		if (MediaItem.getInstance().preferVideo) {
			ColorPalette palette = ApplicationInstance.getCurrentInstance().displayOptions.getPalette("brand");
			// 0 means "no brand color", so a parsed value of 0 is never applied.
			int argb = 0;
			if (palette != null && palette.primary != null) {
				argb = ColorUtils.parseColor(palette.primary);
			}
			if (argb != 0 && ColorUtils.hasContrast(argb, Color.BLACK)) {
				barColor = argb;
			}
		}		

		SeekBar seekBar = (SeekBar)findViewById(R.id.nowplaying_seek);
		ViewUtils.setSeekBarColor(seekBar, barColor);
	}
	
	public void refreshPlayerState() {
		// The previous state is captured before it is overwritten. The menu and color are rebuilt
		// when leaving Idle (the first refresh, or after playback stops) and on every refresh
		// while the state is Preparing, such as when a new item is loading.
		MediaPlayerState previousState = playerState;
		playerState = MediaItem.getInstance().getState();
		
		if (previousState == MediaPlayerState.Idle || playerState == MediaPlayerState.Preparing) {
			buildActionMenu();
			applyBrandColor();
		}
		refreshState();
		updatePlayButton();
		refreshSeekBar();
		updateLiveBadge();
	}
	
	private void updateLiveBadge() {
		LiveBadge badge = (LiveBadge)findViewById(R.id.media_playback_live_badge);
		if (badge != null) {
			// The badge is only active in Started. A seekable stream counts as live when the
			// position is within 11000 of the duration: with a duration of 600000 and a position
			// of 590000, adjustedMax is 589000, so it is live. A stream that cannot seek forward
			// is always live while Started.
			int progress = MediaItem.getInstance().getPosition();
			int max = MediaItem.getInstance().getDuration();
			boolean isLive = false;
			if (playerState == MediaPlayerState.Started) {
				if (MediaItem.getInstance().canSeekForward()) {
					int adjustedMax = max - 11000;
					isLive = progress >= adjustedMax;
				} else {
					isLive = true;
				}
			}
			badge.setActive(isLive);
		}
	}

	private void refreshSeekBar() {
		// The bar is hidden when forward seeking is unavailable, but updateSeekBar still runs so
		// the labels, skip buttons and play button stay current.
		boolean canSeek = MediaItem.getInstance().canSeekForward();
		View seekbar = findViewById(R.id.nowplaying_seek);
		ViewUtils.setVisible(seekbar, canSeek);
		updateSeekBar(MediaItem.getInstance().getPosition());
	}
	
	private void refreshState() {
		// The bar jumps back to the stored lastPlayedPosition only when playback is not locked, an
		// item exists, the state is not Seeking, nothing is scanning, and scan is not enabled
		// (that is, the user is not dragging). In every other case the bar keeps its current
		// value. The skip icons and the speed label are updated in all cases.
		MediaItem item = MediaItem.getInstance();
		PlaylistItem playlistItem = item.getCurrentItem();
		if (!item.playbackLocked) {
			if (playlistItem != null) {
				if (item.getState() != MediaPlayerState.Seeking && !item.isScanning()) {
					if (!item.isScanEnabled()) {
						updateSeekBar(playlistItem.lastPlayedPosition);
					}
				}
			}
		}
		
		updateSkipIcons();
		
		Button speedButton = (Button)findViewById(R.id.media_playback_speed);
		if (speedButton != null) {
			speedButton.setText(FormatUtil.formatMultiplier(MediaItem.getInstance().getPlaybackSpeed()));
		}
	}
	
	private void updateSeekBar(int progress) {
		MediaItem mediaItem = MediaItem.getInstance();
		// A null instance leaves every view untouched.
		if (mediaItem == null)
			return;
		
		SeekBar seekBar = (SeekBar)findViewById(R.id.nowplaying_seek);
		TextView timeElapsedTextView = (TextView)findViewById(R.id.nowplaying_elapsed);
		TextView timeElapsedScrubTextView = (TextView)findViewById(R.id.nowplaying_elapsed_scrub);
		TextView remainingTimeTextView = (TextView)findViewById(R.id.nowplaying_remaining);
		PlaylistItem playlistItem = mediaItem.getCurrentItem();

		// hide the position fields for live broadcasts and items that can't be seeked
		boolean isLive = mediaItem.isLiveBroadcast();
		boolean canSeekForward = mediaItem.canSeekForward();
		ViewUtils.setVisible(timeElapsedTextView, !isLive && canSeekForward);
		ViewUtils.setVisible(remainingTimeTextView, !isLive && canSeekForward);
		
		boolean isPlaying = mediaItem.isPlaying();
		// The time labels are dimmed while playback is locked, Preparing or Seeking, unless a scan
		// is under way.
		boolean isBuffering = ((mediaItem.playbackLocked || 
				mediaItem.getState() == MediaPlayerState.Preparing|| 
				mediaItem.getState() == MediaPlayerState.Seeking)
				&& !mediaItem.isScanning());
		
		int maximum = 0;
		// While playing, the maximum comes from the live player's duration. Otherwise it is the
		// active media item's stored duration multiplied by 1000. It stays 0 when there is no
		// playlist item or no active media item.
		if (playlistItem != null) {
			if (isPlaying) {
				maximum = mediaItem.getDuration();
			} else {
				maximum = playlistItem.getActiveMediaItem() == null ? 0 : (int)(playlistItem.getActiveMediaItem().duration * 1000.0);
			}
		}
			
		// clamp progress to duration
		progress = (progress > maximum) ? maximum : progress;		
		
		// short or unknown durations get a large placeholder maximum
		seekBar.setMax(maximum < 1000 ? 100000 : maximum);
		
		// remaining uses the real maximum even when the bar's max is the 100000 placeholder. For
		// example, with a maximum of 500 and progress of 200, the bar sits near its start while
		// remaining is 300.
		int remaining = maximum - progress;
		
		ImageButton rewindSkipButton = (ImageButton)findViewById(R.id.nowplaying_rewind);
		ImageButton forwardSkipButton = (ImageButton)findViewById(R.id.nowplaying_forward);
		
		ViewUtils.setVisible(rewindSkipButton, canSeekForward);
		ViewUtils.setVisible(forwardSkipButton, canSeekForward);
		
		// While preparing or locked, both skip buttons are disabled and both time labels receive
		// -1 instead of a position.
		boolean hideRunningTime = mediaItem.isPreparing() || mediaItem.playbackLocked;
		boolean enableSkipButtons = (!hideRunningTime) && (
				mediaItem.getState() == MediaPlayerState.Paused || 
				mediaItem.getState() == MediaPlayerState.Prepared ||
				mediaItem.getState() == MediaPlayerState.Started ||
				mediaItem.getState() == MediaPlayerState.Seeking);
		forwardSkipButton.setEnabled(enableSkipButtons);
		rewindSkipButton.setEnabled(enableSkipButtons);
		
		// Disabled skip buttons are drawn at 20% alpha.
		forwardSkipButton.setAlpha(enableSkipButtons ? 1.0f : 0.2f);
		rewindSkipButton.setAlpha(enableSkipButtons ? 1.0f : 0.2f);
		
		// The real progress is set on the bar before it is replaced by -1, so the thumb stays in
		// place while the labels are hidden. This programmatic change reaches onProgressChanged
		// with fromUser false, so it does not call back into this method.
		seekBar.setProgress(progress);
		
		if (hideRunningTime) {
			progress = -1;
			remaining = -1;
		}
		
		String progressStr = FormatUtil.formatPlaybackTime(progress, true);
		timeElapsedTextView.setText(progressStr);
		String remainingStr = FormatUtil.formatPlaybackTime(remaining, false);
		// For live broadcasts the scrub label shows the remaining-time string instead of elapsed
		// time.
		if (isLive) {
			timeElapsedScrubTextView.setText(remainingStr);
		} else {
			timeElapsedScrubTextView.setText(progressStr);
		}
		remainingTimeTextView.setText(remainingStr);
		timeElapsedTextView.setAlpha(isBuffering ? 0.2f : 1.0f);
		remainingTimeTextView.setAlpha(isBuffering ? 0.2f : 1.0f);
		
		
		
		// Runs after setMax above, so the buffered amount is clamped against the max that was just
		// set.
		updateSecondaryProgress();
		updatePlayButton();
	}
	
	/**
	 * getSeekLength is capped at the bar max and snapped to the max when within 2% of it. With a
	 * max of 100000, 98500 leaves 1500, which is under 2000, so it becomes 100000; 97000 leaves
	 * 3000 and is kept.
	 */
	private void updateSecondaryProgress() {
		SeekBar seekBar = (SeekBar)findViewById(R.id.nowplaying_seek);
		
		int secondaryProgress = MediaItem.getInstance().getSeekLength();

		int maximum = seekBar.getMax();
		
		// if the buffered amount is > 98% of max, set to max
		secondaryProgress = (secondaryProgress > maximum) ? maximum : secondaryProgress;		
		int remainingPercentage = maximum - secondaryProgress;
		if (remainingPercentage < maximum * 0.02) {
			secondaryProgress = maximum;
		}
		
		seekBar.setSecondaryProgress(secondaryProgress);
	}
	
	private void updatePlayButton() {
		
		MediaItem item = MediaItem.getInstance();
		
		int playId = R.drawable.nowplaying_button_play;
		int pauseId = R.drawable.nowplaying_button_pause;
		int iconId = 0;
		ImageButton btn = (ImageButton)findViewById(R.id.nowplaying_play);
		
		
		MediaPlayerState state = item.getState();
		// A lock always shows the spinner. Otherwise the spinner shows when not scanning and the
		// state is Preparing or Seeking, or the player is buffering. While the spinner shows, the
		// button is disabled and hidden, and it would carry the pause icon.
		boolean showSpinner = (item.playbackLocked || (!item.isScanning() &&
				(state == MediaPlayerState.Preparing || state == MediaPlayerState.Seeking || item.isBuffering())));
		iconId = (showSpinner || item.isPlaying()) ? pauseId : playId;
		
		
		btn.setEnabled(!showSpinner);
		btn.setImageResource(iconId);
		ViewUtils.setVisible(findViewById(R.id.nowplaying_play_loading), showSpinner);
		ViewUtils.setVisible(btn, !showSpinner);
	}
	
	/**
	 * The same 15 icons are set every time, whatever the state.
	 */
	private void updateSkipIcons() {
		ImageButton rewindButton = (ImageButton)findViewById(R.id.nowplaying_rewind);
		if (rewindButton != null) {
			int resId = R.drawable.nowplaying_button_rewind_15;
			rewindButton.setImageResource(resId);
		}
		
		ImageButton forwardButton = (ImageButton)findViewById(R.id.nowplaying_forward);
		if (forwardButton != null) {
			int resId = R.drawable.nowplaying_button_fastforward_15;
			forwardButton.setImageResource(resId);
		}
	}
	
	/**
	 * The item is always checked and offers the opposite mode: when video is preferred it shows
	 * switch-to-audio, otherwise switch-to-video.
	 */
	private void setupAudioVideoItem(SheetItem menuItem) {
		menuItem.setChecked(true);
		
		boolean preferVideo = MediaItem.getInstance().preferVideo;
		
		int iconId = preferVideo ? R.drawable.icon_actionmenu_switch_audio : R.drawable.icon_actionmenu_switch_video;
		int labelId = preferVideo ? R.string.media_actionmenu_switchtoaudio : R.string.media_actionmenu_switchtovideo;
		
		menuItem.setIconRes(iconId);
		menuItem.setLabelRes(labelId);
	}
	
	/**
	 * The checked state mirrors isScanActive, which onSheetItemSelected toggles for this item.
	 */
	private void setupCaptionItem(SheetItem menuItem) {
		menuItem.setChecked(MediaItem.getInstance().isScanActive());
	}
	
	/**
	 * The default is download. A completed download shows downloaded, and a pending or in-progress
	 * one shows downloading. The item is always checked.
	 */
	private void setupDownloadItem(SheetItem menuItem) {
		
		int iconId = R.drawable.icon_actionmenu_download;
		int labelId = R.string.nowplaying_button_download;
		
		PlaylistItem playlistItem = MediaItem.getInstance().getCurrentItem();
		if (playlistItem != null) {
			if (playlistItem.isDownloadComplete()) {
				iconId = R.drawable.icon_actionmenu_downloaded;
				labelId = R.string.nowplaying_button_downloaded;
			} else {
				PlaylistItem.DownloadState downloadState = playlistItem.downloadState;
				boolean isDownloading = (downloadState == PlaylistItem.DownloadState.DOWNLOAD_PENDING || downloadState == PlaylistItem.DownloadState.DOWNLOAD_IN_PROGRESS);
				if (isDownloading) {
					iconId = R.drawable.icon_actionmenu_downloading;
					labelId = R.string.nowplaying_button_downloading;
				}				
			}
		}
		
		menuItem.setChecked(true);
		menuItem.setIconRes(iconId);
		menuItem.setLabelRes(labelId);
	}
	
	/**
	 * Checked unless the mode is REPEAT_NONE. REPEAT_ONE gets its own icon and label; REPEAT_ALL
	 * keeps the default icon and changes only the label.
	 */
	private void setupRepeatItem(SheetItem menuItem) {
		MediaItem.RepeatMode repeatMode = MediaItem.getInstance().getRepeatMode();

		menuItem.setChecked(repeatMode != MediaItem.RepeatMode.REPEAT_NONE);
		
		int iconId = R.drawable.nowplaying_actionmenu_repeat;
		int labelId = R.string.nowplaying_button_repeat;
		
		if (repeatMode == MediaItem.RepeatMode.REPEAT_ONE) {
			iconId = R.drawable.icon_actionmenu_repeatone;
			labelId = R.string.nowplaying_button_repeat_one;
		} else if (repeatMode == MediaItem.RepeatMode.REPEAT_ALL) {
			labelId = R.string.nowplaying_button_repeat_all;
		}
		
		menuItem.setIconRes(iconId);
		menuItem.setLabelRes(labelId);
	}
	
	private void setupShuffleItem(SheetItem menuItem) {
		boolean shuffleEnabled = MediaItem.getInstance().isShuffle();
		menuItem.setChecked(shuffleEnabled);
	}

	/**
	 * Created on the first buildActionMenu, then emptied and refilled on later calls. Set to null
	 * on detach.
	 */
	private BottomSheetDialog actionMenu;
	
	/**
	 * Does nothing if the layout has no menu button. Items are added only when they apply, and the
	 * button is hidden when none do.
	 */
	private void buildActionMenu() {
		final ImageButton actionMenuButton = (ImageButton)findViewById(R.id.media_action_menu_button);
		if (actionMenuButton == null)
			return;
		
		if (actionMenu != null) {
			actionMenu.clearItems();
		} else {
			actionMenu = new BottomSheetDialog(getContext());
			actionMenu.setOnSheetItemSelectedListener(this);
		}
		
		PlaylistItem item = MediaItem.getInstance().getCurrentItem();
		if (item != null && item.getAudioMediaItem() != null && item.getVideoMediaItem() != null) {
			// The audio/video switch requires the current item to have both an audio and a video
			// media item, plus either available video or cast device capability 1.
			if (MediaItem.getInstance().isVideoAvailable() || CastUtil.hasDeviceCapability(1)) {
				// The label and icon here are placeholders; setupAudioVideoItem overwrites them in
				// updateMenuItems.
				SheetItem audioVideoMenuItem = new SheetItem(R.id.menuitem_audiovideoswitch, R.string.media_actionmenu_switchtoaudio, R.drawable.icon_actionmenu_switch_audio);			
				actionMenu.addItem(audioVideoMenuItem);
			}
		}
		
		if (MediaItem.getInstance().getPlaylistSize() > 1) {
			SheetItem shuffleMenuItem = new SheetItem(R.id.menuitem_shuffle, R.string.nowplaying_button_shuffle, R.drawable.nowplaying_actionmenu_shuffle);
			actionMenu.addItem(shuffleMenuItem);
			// Repeat and download are added with icon 0; updateMenuItems assigns their real icons
			// and labels.
			SheetItem repeatMenuItem = new SheetItem(R.id.menuitem_repeat, R.string.nowplaying_button_repeat, 0);
			actionMenu.addItem(repeatMenuItem);
		}
		
		if (MediaItem.getInstance().canShare()) {
			SheetItem shareMenuItem = new SheetItem(R.id.menuitem_share, R.string.button_share, R.drawable.nowplaying_actionmenu_share);
			actionMenu.addItem(shareMenuItem);
		}
		
		if (MediaItem.getInstance().isCurrentItemDownloadable()) {
			SheetItem downloadMenuItem = new SheetItem(R.id.menuitem_download, R.string.nowplaying_button_download, 0);
			actionMenu.addItem(downloadMenuItem);
		}		
		
		boolean hasClosedCaptionSupport = false;
		
		// Scans the current track selections and stops at the first selected format whose MIME
		// type is "text/vtt". Null groups and null formats are skipped. getPlayer() must not
		// return null here.
		TrackSelectionArray trackInfo = MediaItem.getInstance().getPlayer().getCurrentTrackSelections();
		int groups = (trackInfo == null ? 0 : trackInfo.length);
		for (int i=0; i<groups; i++) {
			Format format = null;
			TrackSelection group = trackInfo.get(i);
			if (group != null) {
				format = group.getSelectedFormat();
			}
			String sampleMimeType = (format == null ? null : format.sampleMimeType);
			if ("text/vtt".equals(sampleMimeType)) {
				hasClosedCaptionSupport = true;
				break;
			}
		}
		
		if (hasClosedCaptionSupport) {
			SheetItem captionItem = new SheetItem(R.id.menuitem_closedcaption, R.string.nowplaying_button_closedcaption, R.drawable.icon_actionmenu_closedcaption);
			actionMenu.addItem(captionItem);
		}
		
		// Must run after the items are added, or the placeholder labels and icons would remain.
		updateMenuItems();
		
		ViewUtils.setVisible(actionMenuButton, actionMenu.getItemCount() > 0);
	}
	
	/**
	 * Re-applies each item's icon, label and checked state from current MediaItem state, matched
	 * by item id. Share is simply marked checked.
	 */
	private void updateMenuItems() {
		if (actionMenu != null) {
			for (int i=0; i<actionMenu.getItemCount(); i++) {
				SheetItem item = actionMenu.getItem(i);
				switch (item.getItemId()) {
				case R.id.menuitem_audiovideoswitch:
					setupAudioVideoItem(item);
					break;
					
				case R.id.menuitem_closedcaption:
					setupCaptionItem(item);
					break;
					
				case R.id.menuitem_download:
					setupDownloadItem(item);
					break;
					
				case R.id.menuitem_repeat:
					setupRepeatItem(item);
					break;
					
				case R.id.menuitem_shuffle:
					setupShuffleItem(item);
					break;
					
				case R.id.menuitem_share:
					item.setChecked(true);
					break;
				}
			}
		}
	}
	
	/**
	 * Created on the first speed-button tap, cleared and set to null on detach.
	 */
	private PlaybackSpeedDialog speedDialog;

	@Override
	public void onClick(View v) {
		// block interaction with the play button while playback is locked
		if (MediaItem.getInstance().playbackLocked && v.getId() == R.id.nowplaying_play)
			return;
		
		// The icon is refreshed at once rather than waiting for a listener callback.
		if (v.getId() == R.id.nowplaying_play) {
			MediaItem.getInstance().togglePlayPause();
			updatePlayButton();
		}
	}

	@Override
	public void onSeekComplete(MediaItem mediaItem) {
		updatePlayButton();
		updateSeekBar(mediaItem.getPosition());
	}
	
	/**
	 * Position ticks are ignored while seeking, scanning, or while the user drags the thumb (scan
	 * enabled is set in onStartTrackingTouch), so the thumb is not moved from under the finger.
	 * Only progress is used; duration is re-read inside updateSeekBar.
	 */
	@Override
	public void onPositionChanged(PlaylistItem item, int progress, int duration) {
		
		MediaItem mediaItem = MediaItem.getInstance();
		if (mediaItem.getState() == MediaPlayerState.Seeking)
			return;
		
		if (mediaItem.isScanning())
			return;
		
		if (MediaItem.getInstance().isScanEnabled())
			return;
		
		updateSeekBar(progress);
	}

	@Override
	public void onBufferedChanged(int percent) {
		// percent is not used; the buffered amount is re-read from getSeekLength.
		updateSecondaryProgress();
	}

	/**
	 * Places the indicator over the thumb center using x = seek bar left + outer view left +
	 * fraction × (bar width − thumb width). For example, progress 25000 of 100000 gives 0.25; with
	 * a bar left of 0, an outer left of 16, a width of 400 and a 32 px thumb, x = 16 + 0.25 × 368
	 * = 108, and a 60 px indicator is set at 108 − 30 + 16 = 94.
	 */
	private void positionScrubIndicator(SeekBar seekBar) {
		View indicator = findViewById(R.id.now_playing_scrub_indicator);
		double pos = 1.0 * seekBar.getProgress() / seekBar.getMax();
		Drawable seekBarThumb = ContextCompat.getDrawable(getContext(), R.drawable.scrubber_control_selector_holo);
		int thumbOffset = seekBarThumb.getIntrinsicWidth();
		View outerView = findViewById(R.id.seek_bar);
		int paddingOuter = (outerView != null ? outerView.getLeft() : 0);
		int x = (int) (seekBar.getLeft() + paddingOuter + pos * (seekBar.getWidth() - thumbOffset));
		indicator.setX(x - indicator.getWidth() / 2 + thumbOffset / 2);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags update the labels and the indicator; programmatic setProgress calls are
		// ignored here.
		if (fromUser) {
			updateSeekBar(progress);
			positionScrubIndicator(seekBar);
		}
	}

	@Override
	public void onPlayerStateChanged(MediaPlayerState state) {
		// do nothing
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// dont update seek progress
		MediaItem.getInstance().setScanEnabled(true);
		
		findViewById(R.id.now_playing_scrub_indicator).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		ViewUtils.animateVisibility(findViewById(R.id.now_playing_scrub_indicator), false, getContext());
		
		// If the target is beyond the buffered seek length, the play button is refreshed, since
		// the player may need to load first. The scan flag is cleared only after seekTo, so no
		// position tick can move the bar back in between.
		MediaItem.getInstance().seekTo(seekBar.getProgress());
		if (MediaItem.getInstance().getSeekLength() < seekBar.getProgress())
			updatePlayButton();
		
		MediaItem.getInstance().setScanEnabled(false);
	}

	@Override
	public void onScan(MediaItem mediaItem) {
		updateSeekBar(mediaItem.getPosition());
	}
	
	/**
	 * Shares the current now playing data.
	 */
	public void shareMedia() {
		// Starts the chooser from this view's context with a fixed "Share via" title.
		Intent intent = Intent.createChooser(MediaItem.getInstance().getSharingData().getShareIntent(), "Share via");
		getContext().startActivity(intent);
	}
	
	public void registerReceiver() {
		// Uses the application context's LocalBroadcastManager and must be paired with
		// unregisterReceiver, which onDetachedFromWindow calls.
		LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).registerReceiver(playbackReceiver, new IntentFilter("playbackEvent"));
	}

	public void unregisterReceiver() {
		LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).unregisterReceiver(playbackReceiver);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Nothing is registered in the layout editor, which matches the early return in
		// onDetachedFromWindow.
		if (isInEditMode())
			return;
		
		registerReceiver();
		MediaItem.addListener(this);
		PlaylistLibrary.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (isInEditMode())
			return;
		
		// Menus are dismissed, emptied and unhooked before being set to null below. setupViews
		// does not run again on re-attach, so the menu returns only when buildActionMenu next
		// runs.
		if (actionMenu != null) {
			actionMenu.dismiss();
			actionMenu.clearItems();
			actionMenu.setOnSheetItemSelectedListener(null);
		}
		
		if (speedDialog != null) {
			speedDialog.clearAdapter();
		}
		
		unregisterReceiver();
		MediaItem.removeListener(this);
		PlaylistLibrary.removeListener(this);
		
		actionMenu = null;
		speedDialog = null;
	}

	@Override
	public boolean onSheetItemSelected(BottomSheetDialog sheet, SheetItem menuItem) {
		
		// disable download and share while playback is locked
		if (MediaItem.getInstance().playbackLocked) {
			switch (menuItem.getItemId()) {
			case R.id.menuitem_download:
			case R.id.menuitem_share:
				return false;
				
			default:
				break;
			}
		}
		
		switch (menuItem.getItemId()) {
		
		// Actions that leave the sheet (switch, download, share and unknown ids) return false.
		// Toggles fall through to refresh the item states and return true.
		case R.id.menuitem_audiovideoswitch:
			MediaItem.getInstance().reloadPlaylist();
			return false;
			
		case R.id.menuitem_closedcaption:
			MediaItem.getInstance().setScanActive(!MediaItem.getInstance().isScanActive());
			break;
			
		case R.id.menuitem_download:
			handleDownload();
			return false;
			
		case R.id.menuitem_repeat:
			MediaItem.getInstance().cycleRepeatMode();
			break;
			
		case R.id.menuitem_share:
			shareMedia();
			return false;
			
		case R.id.menuitem_shuffle:
			MediaItem.getInstance().setShuffle(MediaItem.getInstance().isShuffle() == false);
			break;
			
		default:
			return false;
		}
		
		updateMenuItems();
		
		return true;
	}
	
	@Override
	public void onLocalAudioItemDeleted(PlaylistItem item, MediaItem mediaItem) {
		
		PlaylistItem playingItem = MediaItem.getInstance().getCurrentItem();
		// Refreshes when nothing is playing or when the deleted item matches the current one.
		if (playingItem == null || playingItem.matches(item)) {
			refreshState();
			updatePlayButton();
		}
	}
	
	@Override
	public void onItemUpdated(PlaylistItem item) {
		// only the download item depends on the current item's state, so update it in place
		if (item != null && item.matches(MediaItem.getInstance().getCurrentItem()) && actionMenu != null) {
			// matches is called on the incoming non-null item, so a null current item is handled
			// by matches itself.
			for (int i=0; i<actionMenu.getItemCount(); i++) {
				SheetItem menuItem = actionMenu.getItem(i);
				if (menuItem.getItemId() == R.id.menuitem_download) {
					setupDownloadItem(menuItem);
				}
			}
		}
	}
	
	@Override
	public void onLibraryChanged() {
	}
	
	/**
	 * Resolves the download state for the currently playing item and takes appropriate action.
	 */
	private void handleDownload() {
		PlaylistItem playlistItem = MediaItem.getInstance().getCurrentItem();
		// The download state is resolved before it is read, even when the item is null.
		PlaylistLibrary.resolveDownloadState(playlistItem);
		// Only ONLINE_FILE starts a download from here. A null item or any other state goes to the
		// downloads screen and finishes the host Activity when the context is one.
		if (playlistItem == null || playlistItem.downloadState != PlaylistItem.DownloadState.ONLINE_FILE) {
			// otherwise show the download management screen
			NavigationHandler.navigate("mediaDownloads", (String) null, getContext());
			if (getContext() instanceof Activity) {
				((Activity)getContext()).finish();
			}
		} else {
			// The analytics event is logged before the download request.
			AnalyticsTracker.INSTANCE.logEvent("download_started_from_player", null);
			PlaylistLibrary.downloadItem(playlistItem);
		}
	}
	
	/**
	 * Only hides the menus. Unlike detach, it keeps their items and references.
	 */
	public void dismissMenus() {
		if (actionMenu != null) {
			actionMenu.dismiss();
		}
		if (speedDialog != null) {
			speedDialog.dismiss();
		}
	}
	
}
