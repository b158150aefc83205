/*
 * Shows the detail screen for one media item whose feed URL arrives as the launching intent's data
 * URI. onCreate passes that URL to the Lanmetra API with this activity as delegate, and
 * StructureLoaded parses the returned XML into mediaDetail and then fills the layout.
 * configureContentForDisplay chooses among the countdown, the full-width audio or video control,
 * and the paired play buttons from the item's live-event state and its audio and video URLs. It
 * also builds the pre and post navigation buttons with ids drawn from fixed offsets, and the two
 * shared listeners find the tapped item by recomputing the same ids. A self-reposting runnable
 * ticks the countdown each second while the event is in the future, and onDestroy removes it.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ViewUtil;
import com.lanmetra.widgets.BetterImageView;

import java.util.Date;

/**
 * mediaDetail stays null until StructureLoaded runs, and the layout code, the button listeners and
 * the countdown all dereference it, so none of them may run before the data has loaded.
 */
public class DetailActivity extends StatefulActivity implements StructureDelegate
{
    //---------------------------------------------------------------------------------------------
    // static members
    //---------------------------------------------------------------------------------------------
    private static final String EVENT_AUDIO_START = "play audio start";
    private static final String EVENT_VIDEO_START = "play video start";
    private static final double CORNER_RADIUS = 8;
    private static final int LAYOUT = R.layout.legacy_detail;
    /**
     * A generated button's id is this offset plus its position among the visible pre buttons, so
     * the third visible pre button gets 1202; post buttons count from 1300, and the two ranges
     * stay apart while there are fewer than 100 visible pre buttons.
     */
    private static final int PRE_BUTTON_ID_OFFSET = 1200;
    private static final int POST_BUTTON_ID_OFFSET = 1300;
    //---------------------------------------------------------------------------------------------
    // static private members
    //---------------------------------------------------------------------------------------------
    private static final String TAG = "DetailActivity";
    //---------------------------------------------------------------------------------------------
    // data members
    //---------------------------------------------------------------------------------------------
    private MediaDetail mediaDetail;

    /**
     * Rebuilds the same visible-only index that configureContentForDisplay used when it assigned
     * ids, and compares the tapped view with the view holding each id; on a match it loads that
     * item's navigation handler.
     */
    View.OnClickListener preButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int i = 0;
            // The count must skip hidden items exactly as the builder does, or every id after the
            // first hidden item would point at the wrong item.
            for (NavigationItem item : mediaDetail.preButtons)
            {
                // hidden items get no button and no id
                if (item.hideItem()) continue;
                if (v == findViewById(i + PRE_BUTTON_ID_OFFSET))
                {
                    NavigationHandler.loadHandler(TAG, item.getNavigationHandler(), DetailActivity.this);
                }
                i++;
            }
        }
    };

    /**
     * Works like the pre-button listener, but over postButtons and the post id range.
     */
    View.OnClickListener postButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int i = 0;
            for (NavigationItem item : mediaDetail.postButtons)
            {
                // hidden items get no button and no id
                if (item.hideItem()) continue;
                if (v == findViewById(i + POST_BUTTON_ID_OFFSET))
                {
                    NavigationHandler.loadHandler(TAG, item.getNavigationHandler(), DetailActivity.this);
                }
                i++;
            }
        }
    };
    //---------------------------------------------------------------------------------------------
    // activity management
    //---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setContentView(LAYOUT);
        setBackgroundResource(R.drawable.background_themed);
        showTitleBar(false);
        //get and load the data
        Intent sender = getIntent();
        // A detail screen cannot load anything without a feed URL, so a missing data URI ends the
        // activity with an exception.
        if (sender.getData() == null)
        {
            throw new RuntimeException("DetailActivity received no data.");
        }

        String feedUrl = sender.getData().toString();
        Log.i(TAG, feedUrl);
        // Nothing is displayed yet; the content appears only when the API calls StructureLoaded or
        // StructureLoadError.
        loadData(feedUrl);
    }

    //---------------------------------------------------------------------------------------------
    // layout
    //---------------------------------------------------------------------------------------------
    protected void configureContentForDisplay()
    {
        // Runs first from StructureLoaded and again from the countdown once the event is in
        // progress, so every step must be safe to repeat: listeners are replaced, visibilities are
        // set on each branch, and the button containers are emptied before being refilled.
        TextView title = (TextView) findViewById(R.id.detail_title);
        BetterImageView image = (BetterImageView) findViewById(R.id.detail_artwork);
        ImageView artworkBorder = (ImageView) findViewById(R.id.detail_artwork_border);
        TextView subtitle = (TextView) findViewById(R.id.detail_subtitle);
        TextView alt1 = (TextView) findViewById(R.id.detail_alt1);
        TextView alt2 = (TextView) findViewById(R.id.detail_alt2);
        TextView alt3 = (TextView) findViewById(R.id.detail_alt3);
        LinearLayout buttons = (LinearLayout) findViewById(R.id.detail_buttons);
        LinearLayout preButtons = (LinearLayout) findViewById(R.id.detail_pre_buttons);
        LinearLayout postButtons = (LinearLayout) findViewById(R.id.detail_post_buttons);

        ImageView audioHalf = (ImageView) findViewById(R.id.detail_play_audio);
        ImageView videoHalf = (ImageView) findViewById(R.id.detail_play_video);
        ImageView audioFull = (ImageView) findViewById(R.id.detail_play_audio_full);
        ImageView videoFull = (ImageView) findViewById(R.id.detail_play_video_full);

        TextView countdown = (TextView) findViewById(R.id.detail_countdown);
        TextView description = (TextView) findViewById(R.id.detail_description);

        audioHalf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playAudio();
            }
        });
        audioFull.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playAudio();
            }
        });
        videoHalf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playVideo();
            }
        });
        videoFull.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playVideo();
            }
        });

        // With no image source, the artwork border is hidden along with the image, so no empty
        // frame is left.
        if (mediaDetail.getImageSource() != null)
        {
            image.setVisibility(View.VISIBLE);
            image.setCornerRadius(CORNER_RADIUS);
            getImageLoader().load(image, mediaDetail.getImageSource(), true);
        }
        else
        {
            image.setVisibility(View.GONE);
            artworkBorder.setVisibility(View.GONE);
        }

        title.setText(mediaDetail.title);
        description.setText(mediaDetail.description);
        // A null or empty subtitle hides the view rather than leaving a blank line in the layout.
        if (mediaDetail.subtitle != null && !mediaDetail.subtitle.equals(""))
        {
            subtitle.setText(mediaDetail.subtitle);
            subtitle.setLineSpacing((float) -2.0, (float) 1.0);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        // Fills at most three alternative rows, in list order; extra rows are ignored, and an alt
        // view with no matching row keeps the text the layout gave it.
        int altRows = mediaDetail.alternativeRows.size();
        if (altRows > 0)
        {
            alt1.setText(mediaDetail.alternativeRows.get(0));
        }
        if (altRows > 1)
        {
            alt2.setText(mediaDetail.alternativeRows.get(1));
        }
        if (altRows > 2)
        {
            alt3.setText(mediaDetail.alternativeRows.get(2));
        }

        // The first matching branch wins. Take an item that is not a live event and has both an
        // audio URL and a playable video: it falls to the fourth branch, which hides the
        // full-width controls and shows the paired audio and video buttons. Audio alone shows only
        // audioFull, and an item with neither hides every play control.
        if (mediaDetail.isFutureLiveEvent())
        {
            countdown.setVisibility(View.VISIBLE);
            // Calling run directly draws the first countdown text at once and schedules the
            // following ticks.
            countdownRunnable.run();
            audioFull.setVisibility(View.GONE);
            videoFull.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
        } else if (mediaDetail.isPastLiveEvent()) {
            countdown.setVisibility(View.VISIBLE);
            countdown.setText("Event Concluded");
            audioFull.setVisibility(View.GONE);
            videoFull.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
        } else if ((mediaDetail.getAudioUrl() != null) && !mediaDetail.hasPlayableVideoUrl()) {
            countdown.setVisibility(View.GONE);
            audioFull.setVisibility(View.VISIBLE);
            videoFull.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
        } else if ((mediaDetail.getAudioUrl() == null) && mediaDetail.hasPlayableVideoUrl()) {
            countdown.setVisibility(View.GONE);
            audioFull.setVisibility(View.GONE);
            videoFull.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.GONE);
        } else if ((mediaDetail.getAudioUrl() != null) && mediaDetail.hasPlayableVideoUrl()) {
            countdown.setVisibility(View.GONE);
            audioFull.setVisibility(View.GONE);
            videoFull.setVisibility(View.GONE);
            buttons.setVisibility(View.VISIBLE);
        } else {
            countdown.setVisibility(View.GONE);
            audioFull.setVisibility(View.GONE);
            videoFull.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
        }

        // The sharing bar is shown only when the parsed item carries sharing data.
        SharingView sharingBar = (SharingView) findViewById(R.id.detail_sharing);
        if (mediaDetail.sharing != null)
        {
            sharingBar.setSharing(mediaDetail.sharing);
            sharingBar.setStyle(0);
            sharingBar.setVisibility(View.VISIBLE);
        }
        else
        {
            sharingBar.setVisibility(View.GONE);
        }

        int shadowDy = getResources().getInteger(R.integer.button_shadow_dy);
        int shadowColor = getResources().getColor(R.color.button_shadow_color);
        int textColor = getResources().getColor(R.color.button_text_color);
        float textSize = ViewUtil.getDimensionInSP(this, R.dimen.button_text_size);
        // One LayoutParams object is shared by every generated button, giving each a 300 by 40 dip
        // size and a 13-pixel top margin, since setMargins takes pixels.
        LinearLayout.LayoutParams spacer = new LinearLayout.LayoutParams(ViewUtil.pixelsFromDIP(300), ViewUtil.pixelsFromDIP(40));
        spacer.setMargins(0,13,0,0);
        // Clearing both containers keeps a repeat call from doubling the buttons.
        preButtons.removeAllViews();
        postButtons.removeAllViews();

        // i only advances for visible items, so the ids stay contiguous from the offset;
        // preButtonListener depends on this numbering.
        int i = 0;
        for (NavigationItem item : mediaDetail.preButtons)
        {
            if (!item.hideItem())
            {
                Button button = new Button(this);
                button.setBackgroundResource(R.drawable.button_full);
                button.setId(i + PRE_BUTTON_ID_OFFSET);
                button.setOnClickListener(preButtonListener);
                button.setShadowLayer((float) .1, 0, shadowDy, shadowColor);
                button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                button.setTextColor(textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                button.setText(item.getName());
                preButtons.addView(button, spacer);
                i++;
            }
        }

        // The counter restarts at zero because post buttons use their own offset.
        i = 0;
        for (NavigationItem item : mediaDetail.postButtons)
        {
            if (!item.hideItem())
            {
                Button button = new Button(this);
                button.setBackgroundResource(R.drawable.button_full);
                button.setId(i + POST_BUTTON_ID_OFFSET);
                button.setOnClickListener(postButtonListener);
                button.setShadowLayer((float) .1, 0, shadowDy, shadowColor);
                button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                button.setTextColor(textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                button.setText(item.getName());
                postButtons.addView(button, spacer);
                i++;
            }
        }
    }

    private Handler countdownHandler = new Handler();
    /**
     * While the event is still in the future, updates the countdown text and reposts itself after
     * 1000 ms. Once the item reports itself in progress, it rebuilds the layout, so the play
     * controls take the countdown's place.
     */
    private Runnable countdownRunnable = new Runnable()
    {
        public void run()
        {
            if (mediaDetail.isFutureLiveEvent())
            {
                updateCountdown();
                countdownHandler.postDelayed(this, 1000);
            }
            if (mediaDetail.isInProgress()) configureContentForDisplay();
        }
    };

    private void updateCountdown()
    {
        TextView countdown = (TextView) findViewById(R.id.detail_countdown);
        // The label is the localized event_begins_in string, a space, then the formatted remaining
        // time.
        countdown.setText(getString(R.string.event_begins_in) + " " + formatCountdown());
    }

    private String formatCountdown()
    {
        StringBuilder countdown = new StringBuilder();
        Date now = new Date();
        Date start;
        // With no start date the start is taken as now, so the difference is about zero and the
        // text reads "0s".
        if (mediaDetail.startDate != null)
        {
            start = mediaDetail.startDate;
        }
        else
        {
            start = new Date();
        }
        // Milliseconds are divided down to whole seconds, and the division truncates toward zero.
        int diff = (int) ((start.getTime() - now.getTime()) / 1000);

        long SECONDS_PER_MINUTE = 60;
        long SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
        long SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

        // Splits the seconds into days, hours, minutes and seconds. Take diff = 90061: 90061 /
        // 86400 gives 1 day, the remaining 3661 gives 1 hour, the remaining 61 gives 1 minute, and
        // 1 second is left, so the text is "1d 1h 1m 1s".
        int numberOfDays    = (int) diff / (int) SECONDS_PER_DAY;
        int numberOfHours   = (int) (diff - (numberOfDays * SECONDS_PER_DAY)) / (int) SECONDS_PER_HOUR;
        int numberOfMinutes = (int)(diff - (numberOfDays * SECONDS_PER_DAY) - (numberOfHours * SECONDS_PER_HOUR)) / (int) SECONDS_PER_MINUTE;
        int numberOfSeconds = (int) (diff - (numberOfDays * SECONDS_PER_DAY) - (numberOfHours * SECONDS_PER_HOUR) - (numberOfMinutes * SECONDS_PER_MINUTE));

        // Zero days, hours or minutes are left out, but seconds always appear, so diff = 3605
        // gives "1h 5s".
        boolean showDays = ((numberOfDays > 0) ? true : false);
        boolean showHours = ((numberOfHours > 0) ? true : false);
        boolean showMinutes = ((numberOfMinutes > 0) ? true : false);

        if (showDays) countdown.append(numberOfDays).append("d ");
        if (showHours) countdown.append(numberOfHours).append("h ");
        if (showMinutes) countdown.append(numberOfMinutes).append("m ");
        countdown.append(numberOfSeconds).append("s");

        return countdown.toString();
    }

    //---------------------------------------------------------------------------------------------
    // loading data
    //---------------------------------------------------------------------------------------------

    private void loadData(String feedUrl)
    {
        //Start a service call to get data
        Lanmetra api = Lanmetra.getInstance();
        // This activity is passed as the StructureDelegate, so the result comes back through
        // StructureLoaded or StructureLoadError.
        api.loadStructure(feedUrl, this);
    }

    private void showErrorScreen(String title, String details)
    {
        // Sets the error title and drops any pending image loads before the shared error display
        // is shown.
        TextView errorTitle = (TextView) findViewById(R.id.error_title);
        errorTitle.setText(title);
        getImageLoader().clearQueue();
        showError(title);
    }

    public void StructureLoaded(String xml)
    {
        // The parsed result replaces mediaDetail, which every later display and playback step
        // reads.
        DetailParser parser = new DetailParser();
        mediaDetail = parser.parse(xml);
        setTitle(mediaDetail.headerTitle);
        // showContent runs before configureContentForDisplay, so the content views are shown by
        // the time they are filled.
        showContent();
        configureContentForDisplay();
    }

    public void StructureLoadError(Exception e)
    {
        Log.e(TAG, "Structure Load Error: " + e.toString());
        // The exception text goes only to the log; the user sees a fixed title and the localized
        // error_handler_content string.
        showErrorScreen("Data Error", getString(R.string.error_handler_content));
    }

    //---------------------------------------------------------------------------------------------
    // playing media
    //---------------------------------------------------------------------------------------------

    private void playAudio()
    {
        // Plays only when the shared AudioPlayer instance exists; otherwise a toast tells the user
        // the player is not ready.
        if (hasPlayer())
        {
            AudioTrack song = mediaDetail.getAudioTrack();
            // The play is logged to analytics under the track's handler before playback starts.
            TheChurchApp.getSharedAnalytics().logEvent(song.getHandler(), "play");
            getPlayer().play(song);
            getPlayer().show(this);
        }
        else
        {
            AppUtil.showToast(this, getString(R.string.error_player_not_ready));
        }
    }

    private void playVideo()
    {
        // Pauses any audio that is playing, so it does not overlap the video.
        if (hasPlayer()) getPlayer().pause();

        NavigationHandler videoHandler;
        // A streaming URL takes precedence and opens under the "rtsp" handler type; otherwise the
        // plain video URL uses the "video" type.
        if (mediaDetail.hasStreamingVideo())
        {
            videoHandler = new NavigationHandler("rtsp", mediaDetail.getStreamingVideoUrl());
        }
        else
        {
            videoHandler = new NavigationHandler("video", mediaDetail.getVideoUrl());
        }

        NavigationHandler.loadHandler(TAG, videoHandler, this);
    }

    private AudioPlayer getPlayer()
    {
        return AudioPlayer.getInstance();
    }

    private boolean hasPlayer()
    {
        return (getPlayer() != null);
    }

    //---------------------------------------------------------------------------------------------
    // managing options menu
    //---------------------------------------------------------------------------------------------
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // The application menu is added only when this activity is not hosted inside subtabs.
        if (!isChildOfSubtabs()) ApplicationStructure.populateMenu(menu);
        return true;
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        super.onMenuItemSelected(featureId, item);
        ApplicationStructure.menuItemSelected(item, this);
        return true;
    }

    //---------------------------------------------------------------------------------------------
    // cleanup
    //---------------------------------------------------------------------------------------------
    public void onDestroy()
    {
        super.onDestroy();
        // Removes any pending countdown tick, so the runnable stops reposting itself and touching
        // this activity's views after destruction.
        countdownHandler.removeCallbacks(countdownRunnable);
        getImageLoader().clearQueue();
        // Only a real finish, not a destroy for a configuration change, tells the application that
        // it may be closing.
        if (this.isFinishing()) TheChurchApp.applicationMightClose();
    }

}
