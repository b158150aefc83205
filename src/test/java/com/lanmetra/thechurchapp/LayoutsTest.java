/*
 * Drives a single test from the LAYOUTS table: each layout is inflated into a throwaway parent
 * inside a Robolectric activity themed with AppTheme, then each listed id is looked up in it and
 * the view found is compared with the expected class. Inflation failures, missing ids and wrong
 * classes are gathered into one list, so one run reports them all, and the final assertion prints
 * that list. viewClass turns the short class names of the table into classes. An id name absent
 * from R.id, or a class name that loads from none of the tried packages, throws out of the test at
 * once instead of being listed.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanmetra.thechurchapp.ligonier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates the app's layouts through their R.layout ids and checks that each holds the views the code
 * looks up, with the ids it uses and of the classes it casts them to ("id:Class", Class in android.widget,
 * android.view or android.webkit unless fully qualified).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Each row is {R.layout id, spec}, where the spec is a space-separated list of
     * "idName:ClassName" pairs and an empty spec checks only that the layout inflates. Id names
     * are resolved by reflection on R.id, so each one must exist there as written, including its
     * case (e.g. debugOverlay_buttonGrid1). Rows that share a spec, such as the host activity
     * layouts with their drawer and toolbar views, are each inflated and checked on their own.
     * Problems are reported in the order of these rows.
     */
    private static final Object[][] LAYOUTS = {
        {R.layout.actionbar_fading_title, ""},
        {R.layout.activity_coordinator_layout, "app_bar:com.google.android.material.appbar.AppBarLayout collapsing_toolbar:com.google.android.material.appbar.CollapsingToolbarLayout collapsing_background:View toolbar_content:FrameLayout toolbar:androidx.appcompat.widget.Toolbar actionbar_title:com.lanmetra.widgets.FadingTextView"},
        {R.layout.activity_layout, "activity_viewport:FrameLayout"},
        {R.layout.activity_layout_with_translucent_title_bar, "activity_viewport:FrameLayout title_bar:com.lanmetra.thechurchapp.TitleBar"},
        {R.layout.app_detail, "app_detail_artwork_shadow:ImageView app_detail_artwork:com.lanmetra.widgets.BetterImageView app_detail_artwork_shine:ImageView app_detail_title:TextView app_detail_alt1:TextView app_detail_alt2:TextView app_detail_start:Button app_detail_description:TextView otherfields_cardview:androidx.cardview.widget.CardView"},
        {R.layout.app_loading_view, "loading_image_view_container:FrameLayout loading_image_view:ImageView loading_text_view:TextView loading_cancel_button:Button"},
        {R.layout.app_menu_header, ""},
        {R.layout.app_menu_item, "row_selected_indicator:View row_alpha:LinearLayout row_indicator:ImageView loading_spinner:ProgressBar row_name:TextView row_secondary_action:ImageButton"},
        {R.layout.auth_login, "button_container:LinearLayout"},
        {R.layout.authentication, "banner:com.lanmetra.widgets.BetterImageView username:EditText password:EditText remember_me_checkbox:CheckBox sign_in_button:Button spinner:ProgressBar"},
        {R.layout.bible, "bible_webview:WebView"},
        {R.layout.bible_book_row, "bible_book_name:TextView bible_book_current:ImageView"},
        {R.layout.bible_chapter_row, "bible_chapter_name:TextView bible_chapter_current:ImageView"},
        {R.layout.bible_menu_item, ""},
        {R.layout.bible_translation_row, "bible_translation_name:TextView bible_translation_current:ImageView"},
        {R.layout.bible_translation_section, "bible_translation_header_name:TextView bible_translation_rows:LinearLayout"},
        {R.layout.bottom_sheet, ""},
        {R.layout.browser, "browser_webview:WebView browser_bar:LinearLayout browser_back:ImageButton browser_forward:ImageButton browser_refresh:ImageButton browser_actions:ImageButton"},
        {R.layout.button, ""},
        {R.layout.button_listen_no_download, "detail_play_audio_button_action_main:LinearLayout button_listen_imageview:ImageView button_listen_textview:TextView"},
        {R.layout.button_listen_with_download, "detail_play_audio_button_action_main:LinearLayout button_listen_imageview:ImageView button_listen_textview:TextView detail_play_audio_button_action_cap:FrameLayout detail_play_audio_icon_download:ImageView"},
        {R.layout.debug, "debugOverlay_buttonGrid1:LinearLayout debugCopy:Button debugEmail:Button debugContent:LinearLayout debugOverlay_buttonGrid2:LinearLayout"},
        {R.layout.debug_item, "title:TextView subtitle:TextView"},
        {R.layout.detail, "action_bar_spacer:LinearLayout detail_poster_container:FrameLayout detail_artwork:com.lanmetra.widgets.BetterImageView detail_artwork_border:ImageView video_play_button_overlay:ImageButton detail_play_audio:ImageView detail_play_video:ImageView detail_play_audio_full:ImageView detail_play_video_full:ImageView detail_title:TextView detail_subtitle:TextView detail_alt1:TextView detail_alt2:TextView detail_alt3:TextView detail_countdown:TextView detail_share_action_menu_view:androidx.appcompat.widget.ActionMenuView button_container:LinearLayout detail_pre_buttons:androidx.gridlayout.widget.GridLayout detail_post_buttons:androidx.gridlayout.widget.GridLayout detail_buttons:LinearLayout detail_divider:View detail_description:TextView error_title:TextView"},
        {R.layout.detail_item, "detailItem:LinearLayout detailItemContent:LinearLayout title:com.lanmetra.widgets.TypefaceTextView subtitle:com.lanmetra.widgets.TypefaceTextView"},
        {R.layout.empty, ""},
        {R.layout.error, "error_background_image:ImageView error_title:TextView error_text:TextView error_button:com.lanmetra.widgets.KitButton"},
        {R.layout.event, "event_title:TextView event_date:TextView event_location:TextView event_address:RelativeLayout event_address1:TextView event_address2:TextView event_address_button:Button event_address_disclosure:ImageView event_description:TextView event_signup:Button event_contact:LinearLayout event_email:Button event_phone:Button event_email_half:Button event_phone_half:Button event_sharing:com.lanmetra.thechurchapp.SharingView"},
        {R.layout.event_detail, "headerContainer:RelativeLayout background_artwork:ImageView artwork:ImageView infoContainer:LinearLayout title:TextView subtitle:TextView time:TextView calendar:Button itemsContainer:LinearLayout"},
        {R.layout.event_detail_no_image, "headerContainer:RelativeLayout infoContainer:LinearLayout title:TextView subtitle:TextView time:TextView calendar:Button itemsContainer:LinearLayout"},
        {R.layout.facebook_post, "close:ImageButton title:TextView posting_spinner:ProgressBar post_button:Button logout:TextView edit_text_container:FrameLayout text:EditText success_text_container:FrameLayout"},
        {R.layout.fadingtextview_widget, "text:TextView button:Button"},
        {R.layout.failure_activity, "title_bar:com.lanmetra.thechurchapp.TitleBar failure_offline_audio_image:ImageView failure_heading:TextView failure_message:TextView"},
        {R.layout.favorites_item, "row_container:RelativeLayout row_indicator:ImageView row_name:TextView home_indicator_shadow:View home_indicator:View"},
        {R.layout.favorites_menu_header, "content_container:LinearLayout title:TextView close_button:ImageButton"},
        {R.layout.favorites_menu_header_without_search_action, "content_container:LinearLayout title:TextView close_button:ImageButton"},
        {R.layout.fragment_host_activity, "main_drawer_layout:androidx.drawerlayout.widget.DrawerLayout fragment_container:FrameLayout toolbar_container:FrameLayout top_bar_background:View main_toolbar:androidx.appcompat.widget.Toolbar actionbar_title:com.lanmetra.widgets.FadingTextView app_menu_container:LinearLayout app_menu_badge_container:FrameLayout badge_chevron:View badge_logo:ImageView app_menu_active_app_bar:View drawer_list:androidx.recyclerview.widget.RecyclerView favorites_list:androidx.recyclerview.widget.RecyclerView app_menu_bottom_bar_divider:View app_menu_expand_bar:LinearLayout title:TextView"},
        {R.layout.fragment_subtabs, "tab_layout:com.google.android.material.tabs.TabLayout viewPager:androidx.viewpager2.widget.ViewPager2"},
        {R.layout.fullscreen_fragment_host_activity, "main_drawer_layout:androidx.drawerlayout.widget.DrawerLayout fragment_container:FrameLayout toolbar_container:FrameLayout top_bar_background:View main_toolbar:androidx.appcompat.widget.Toolbar actionbar_title:com.lanmetra.widgets.FadingTextView app_menu_container:LinearLayout app_menu_badge_container:FrameLayout badge_chevron:View badge_logo:ImageView app_menu_active_app_bar:View drawer_list:androidx.recyclerview.widget.RecyclerView favorites_list:androidx.recyclerview.widget.RecyclerView app_menu_bottom_bar_divider:View app_menu_expand_bar:LinearLayout title:TextView"},
        {R.layout.grid_item, "row_container:FrameLayout row_thumbnail_shadow:View row_indicator:androidx.cardview.widget.CardView row_thumbnail:ImageView indicator_tint:View grid_indicator_name:TextView grid_indicator_alt:TextView row_month:TextView row_dayOfMonth:TextView row_position:TextView row_name:TextView row_alt:TextView selection_indicator:View"},
        {R.layout.grid_item_container, ""},
        {R.layout.inbox, "swipe_refresh:androidx.swiperefreshlayout.widget.SwipeRefreshLayout recycler_view:androidx.recyclerview.widget.RecyclerView"},
        {R.layout.inbox_detail, "inbox_detail_poster_container:FrameLayout inbox_detail_poster_content:FrameLayout poster_image:ImageView title_icon:ImageView inbox_detail_channel:TextView inbox_detail_date:TextView inbox_detail_text:TextView inbox_detail_more_information:TextView inbox_detail_button:Button"},
        {R.layout.inbox_error_disabled, "error_title:TextView edit_settings_button:Button"},
        {R.layout.inbox_error_empty, "error_title:TextView"},
        {R.layout.inbox_list_footer, "show_more_button:Button show_more_loading:ProgressBar"},
        {R.layout.inbox_row, "row_container:RelativeLayout title_icon:ImageView row_name:TextView row_date:TextView inbox_item_indicator:View"},
        {R.layout.kit_button, "kit_button_frame:FrameLayout kit_button_text:TextView"},
        {R.layout.list_rows_cell, "row_container:FrameLayout row_thumbnail_shadow:View row_indicator:androidx.cardview.widget.CardView row_thumbnail:ImageView indicator_tint:View grid_indicator_name:TextView grid_indicator_alt:TextView row_month:TextView row_dayOfMonth:TextView row_position:TextView row_name:TextView row_alt:TextView selection_indicator:View"},
        {R.layout.live_badge, "dot:View textView:TextView button:Button"},
        {R.layout.loading, "loading_spinner:ProgressBar"},
        {R.layout.location_detail, "location_detail_title:TextView mapContainer:FrameLayout infoContainer:RelativeLayout title:TextView address:TextView directions:Button itemsContainer:LinearLayout location_detail_tables_container:LinearLayout"},
        {R.layout.location_detail_table, ""},
        {R.layout.location_item, "title:TextView address:TextView distance:TextView"},
        {R.layout.locations, "title_bar:com.lanmetra.thechurchapp.TitleBar toggle_button:Button"},
        {R.layout.locations_map, "drawer:androidx.drawerlayout.widget.DrawerLayout contentContainer:FrameLayout mapView:FrameLayout loading_spinner:ProgressBar locationPopup:FrameLayout drawerMenuButton:ImageButton recycler_view:androidx.recyclerview.widget.RecyclerView"},
        {R.layout.locations_map_dialog, "location_title:TextView location_address:TextView location_distance:TextView"},
        {R.layout.locations_map_tab, "toggle_button:Button"},
        {R.layout.locations_nearby, "swipe_refresh:androidx.swiperefreshlayout.widget.SwipeRefreshLayout recycler_view:androidx.recyclerview.widget.RecyclerView"},
        {R.layout.locations_nearby_row, "location_title:TextView location_address:TextView location_distance:TextView location_separator:ImageView"},
        {R.layout.locations_nearby_section, "locations_nearby_header_name:TextView locations_nearby_rows:LinearLayout"},
        {R.layout.locations_nearby_tab, "toggle_button:Button"},
        {R.layout.main_activity, "main_drawer_layout:androidx.drawerlayout.widget.DrawerLayout viewPager:androidx.viewpager2.widget.ViewPager2 bottom_tabbar:com.google.android.material.bottomnavigation.BottomNavigationView toolbar_container:FrameLayout top_bar_background:View main_toolbar:androidx.appcompat.widget.Toolbar actionbar_title:com.lanmetra.widgets.FadingTextView app_menu_container:LinearLayout app_menu_badge_container:FrameLayout badge_chevron:View badge_logo:ImageView app_menu_active_app_bar:View drawer_list:androidx.recyclerview.widget.RecyclerView favorites_list:androidx.recyclerview.widget.RecyclerView app_menu_bottom_bar_divider:View app_menu_expand_bar:LinearLayout title:TextView"},
        {R.layout.media_activity, "fragment_container:FrameLayout toolbar_container:FrameLayout main_toolbar:androidx.appcompat.widget.Toolbar actionbar_title:com.lanmetra.widgets.FadingTextView"},
        {R.layout.media_downloads_item, "row_container:FrameLayout item_albumart_background:ImageView item_albumart:ImageView item_playing_indicator:View item_newitem_indicator:View item_title:TextView item_subtitle:TextView item_alternative:TextView item_duration:TextView item_listen_progress:ProgressBar item_loaded_progress:ProgressBar item_action_menu_button:ImageButton"},
        {R.layout.media_speed_control, "indicator_text:TextView reset:Button min_value:TextView seek:SeekBar max_value:TextView"},
        {R.layout.media_top_controls, "media_close_button:ImageButton title:TextView subtitle:TextView media_give_button:ImageButton media_route_action_menu_view:androidx.appcompat.widget.ActionMenuView media_playlist_button:ImageButton"},
        {R.layout.modal_fragment_host_activity, "main_drawer_layout:androidx.drawerlayout.widget.DrawerLayout fragment_container:FrameLayout toolbar_container:FrameLayout top_bar_background:View main_toolbar:androidx.appcompat.widget.Toolbar actionbar_title:com.lanmetra.widgets.FadingTextView app_menu_container:LinearLayout app_menu_badge_container:FrameLayout badge_chevron:View badge_logo:ImageView app_menu_active_app_bar:View drawer_list:androidx.recyclerview.widget.RecyclerView favorites_list:androidx.recyclerview.widget.RecyclerView app_menu_bottom_bar_divider:View app_menu_expand_bar:LinearLayout title:TextView"},
        {R.layout.more, "banner_background:FrameLayout banner_container:FrameLayout more_banner:com.lanmetra.widgets.SlideShowImageView more_badge:ImageButton content_container:LinearLayout more_description:TextView more_pre_buttons:com.lanmetra.widgets.ButtonGridLayout more_map_give_buttons:LinearLayout more_map_full:Button more_map_half:Button more_give_full:Button more_give_half:Button more_twitter_facebook_buttons:LinearLayout more_twitter_full:Button more_twitter_half:Button more_facebook_full:Button more_facebook_half:Button more_post_buttons:com.lanmetra.widgets.ButtonGridLayout"},
        {R.layout.note, "richTextToolbar:com.lanmetra.widgets.RichTextToolbar browser_webview:WebView browser_bar:LinearLayout browser_back:ImageButton browser_forward:ImageButton browser_refresh:ImageButton browser_actions:ImageButton"},
        {R.layout.notes, "swipe_refresh:androidx.swiperefreshlayout.widget.SwipeRefreshLayout recycler_view:androidx.recyclerview.widget.RecyclerView emptyStateView:TextView createNoteButton:com.google.android.material.floatingactionbutton.FloatingActionButton"},
        {R.layout.notes_row, "row_container:RelativeLayout section_title:TextView row_padding_top:ImageView cell_container:FrameLayout logo_loader_container:FrameLayout row_thumbnail_shadow:View row_thumbnail:ImageView row_thumbnail_border:ImageView row_indicator:FrameLayout row_month:TextView row_dayOfMonth:TextView row_position:TextView row_name:TextView row_alt:TextView row_date:TextView row_overlay:ImageView row_padding_bottom:ImageView"},
        {R.layout.now_playing, "nowplaying_close:ImageButton nowplaying_toggle_downloads:Button nowplaying_playlist:ImageButton nowplaying_artwork:ImageView nowplaying_title:TextView nowplaying_subtitle:TextView nowplaying_alt1:TextView nowplaying_alt2:TextView nowplaying_alt3:TextView nowplaying_elapsed:TextView nowplaying_progress:ProgressBar nowplaying_seek:SeekBar nowplaying_remaining:TextView nowplaying_rewind:ImageButton nowplaying_play:ImageButton nowplaying_forward:ImageButton"},
        {R.layout.now_playing_downloads, "nowplaying_downloads_close:ImageButton nowplaying_downloads_toggle_nowplaying:Button nowplaying_downloads_edit:Button nowplaying_downloads_current_album_art:com.lanmetra.widgets.BetterImageView nowplaying_downloads_current_track_title:TextView nowplaying_downloads_download_button:ImageButton"},
        {R.layout.now_playing_downloads_currently_downloading_row, "nowplaying_downloads_current_download_container:LinearLayout nowplaying_downloads_current_download_title:TextView nowplaying_downloads_current_download_progress:ProgressBar nowplaying_downloads_current_download_remaining:TextView nowplaying_downloads_current_download_cancel_container:FrameLayout nowplaying_downloads_current_download_cancel:Button"},
        {R.layout.now_playing_downloads_downloaded_row, "nowplaying_downloads_downloaded_container:LinearLayout nowplaying_downloads_downloaded_playing_indicator:ImageView nowplaying_downloads_downloaded_title:TextView nowplaying_downloads_downloaded_listen_progress_indicator:ImageView nowplaying_downloads_downloaded_delete:Button"},
        {R.layout.now_playing_playlist, "nowplaying_playlist_back:ImageButton nowplaying_playlist_close:ImageButton"},
        {R.layout.now_playing_playlist_row, "row_track_number:TextView row_track_title:TextView row_playing_indicator:ImageView"},
        {R.layout.otherfields_row, "row_key:TextView row_value:TextView row_indicator:ImageView row_separator:View"},
        {R.layout.pdf, "pdf_downloading:ProgressBar pdf_launch:Button"},
        {R.layout.popuplist_item, "icon:CheckBox label:TextView"},
        {R.layout.react_container, ""},
        {R.layout.reader_table, "swipe_refresh:androidx.swiperefreshlayout.widget.SwipeRefreshLayout recycler_view:androidx.recyclerview.widget.RecyclerView"},
        {R.layout.rss, ""},
        {R.layout.rss_row, "item_viewed_flag:ImageView item_title:TextView item_summary:TextView item_date:TextView"},
        {R.layout.settings, "recycler_view:androidx.recyclerview.widget.RecyclerView"},
        {R.layout.settings_row, "row_container:LinearLayout row_thumbnail:ImageView row_name:TextView row_alt:TextView setting_control_container:FrameLayout row_indicator:ImageView"},
        {R.layout.settings_row_header, "header_content:FrameLayout row_name:TextView row_alt:TextView"},
        {R.layout.settings_text_input, "row_container:LinearLayout row_thumbnail:ImageView row_name:TextView row_alt:TextView setting_control_container:FrameLayout row_indicator:ImageView"},
        {R.layout.settings_toggle_row, "row_container:LinearLayout row_thumbnail:ImageView row_name:TextView row_alt:TextView setting_control_container:FrameLayout row_indicator:ImageView"},
        {R.layout.sharing, "facebook:ImageButton twitter:ImageButton email:ImageButton buy:ImageButton"},
        {R.layout.subtabs, "subtabs_title_bar:com.lanmetra.thechurchapp.TitleBar"},
        {R.layout.subtabs_indicator, "segment_left:View tab_label:TextView segment_divider:View segment_right:View"},
        {R.layout.tab_indicator, "tab_icon:ImageView tab_label:TextView"},
        {R.layout.table_carousel, "large_carousel:androidx.viewpager.widget.ViewPager small_carousel_container:HorizontalScrollView small_carousel:LinearLayout small_carousel_indicator:ImageView description:TextView"},
        {R.layout.table_carousel_item, "loading_spinner:ProgressBar carousel_image_large:ImageView"},
        {R.layout.table_drawer, "viewPager:androidx.viewpager.widget.ViewPager drawer_menu_button:ImageButton swipe_refresh:androidx.swiperefreshlayout.widget.SwipeRefreshLayout recycler_view:androidx.recyclerview.widget.RecyclerView"},
        {R.layout.table_grid, "swipe_refresh:androidx.swiperefreshlayout.widget.SwipeRefreshLayout recycler_view:androidx.recyclerview.widget.RecyclerView"},
        {R.layout.table_grouped, ""},
        {R.layout.table_header, "table_header_background:View table_banner:ImageView"},
        {R.layout.table_header_featured, "table_featured1:com.lanmetra.widgets.BetterImageView table_featured1_overlay:LinearLayout table_featured1_title:TextView table_featured1_subtitle:TextView table_featured2:com.lanmetra.widgets.BetterImageView table_featured2_overlay:LinearLayout table_featured2_title:TextView table_featured2_subtitle:TextView"},
        {R.layout.table_plain, "swipe_refresh:androidx.swiperefreshlayout.widget.SwipeRefreshLayout recycler_view:androidx.recyclerview.widget.RecyclerView"},
        {R.layout.table_row_grouped, "row_container:RelativeLayout section_title:TextView row_padding_top:ImageView cell_container:FrameLayout logo_loader_container:FrameLayout row_thumbnail_shadow:View row_thumbnail:ImageView row_thumbnail_border:ImageView row_indicator:FrameLayout row_month:TextView row_dayOfMonth:TextView row_position:TextView row_name:TextView row_alt:TextView row_date:TextView row_overlay:ImageView row_padding_bottom:ImageView"},
        {R.layout.table_row_plain, "row_container:RelativeLayout section_title:TextView row_padding_top:ImageView cell_container:FrameLayout logo_loader_container:FrameLayout row_thumbnail_shadow:View row_thumbnail:ImageView row_thumbnail_border:ImageView row_indicator:FrameLayout row_month:TextView row_dayOfMonth:TextView row_position:TextView row_name:TextView row_alt:TextView row_date:TextView row_overlay:ImageView row_padding_bottom:ImageView"},
        {R.layout.title_bar, "titlebar_bar:FrameLayout titlebar_tint:View titlebar_sub_app_button:ImageButton titlebar_title:TextView titlebar_title_button:ImageButton titlebar_now_playing_button:ImageButton"},
        {R.layout.twitter_login, "close:ImageButton spinner:ProgressBar username:EditText password:EditText login_button:Button"},
        {R.layout.twitter_tweet, "close:ImageButton hello:TextView spinner:ProgressBar tweet_button:Button logout:TextView text:EditText count:TextView"},
        {R.layout.utility, "utility_version:TextView utility_copyright:TextView utility_input:EditText utility_submit:ImageButton"},
        {R.layout.video, "video:VideoView"},
        // bound by data binding or shown by the older screens: their views are checked where they are shown (the
        // media views merge their layouts into themselves and are shown by the media screen)
        {R.layout.app_menu_icon_header, ""},
        {R.layout.app_menu_icon_header_with_settings, ""},
        {R.layout.connection_bar, ""},
        {R.layout.legacy_activity_layout, ""},
        {R.layout.legacy_detail, ""},
        {R.layout.legacy_locations_map, ""},
        {R.layout.legacy_locations_nearby, ""},
        {R.layout.legacy_more, ""},
        {R.layout.legacy_table_carousel, ""},
        {R.layout.legacy_table_plain, ""},
        {R.layout.media_bottom_controls, ""},
        {R.layout.media_info_view, ""},
        {R.layout.settings_icon_header, ""},
        {R.layout.splash, ""},
    };

    /**
     * Declared to throw Exception because the reflective R.id lookup (NoSuchFieldException,
     * IllegalAccessException) and viewClass (ClassNotFoundException) throw checked exceptions;
     * these end the test with that exception, so a misspelt id or class name in the table shows up
     * as an error rather than as a collected problem.
     */
    @Test
    public void layoutsInflateWithTheViewsTheCodeLooksUp() throws Exception {
        // An activity, as the older design's SharingView (in event) takes its context to be one.
        Activity context = Robolectric.buildActivity(Activity.class).create().get();
        // Set before the inflater is taken and before anything is inflated, so that theme
        // attributes the layouts refer to resolve against AppTheme instead of the activity's
        // default theme.
        context.setTheme(R.style.AppTheme);
        // Taken from the activity, so every inflated view gets the activity, and with it the theme
        // set just above, as its context.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Problems are collected rather than asserted one at a time, so a single run names every
        // broken layout and view, not only the first one met.
        List<String> problems = new ArrayList<>();
        // Rows are visited in table order, and the problems list keeps that order.
        for (Object[] entry : LAYOUTS) {
            // The int from R.layout was boxed into an Integer when the Object[] row was built;
            // this cast unboxes it.
            int layoutId = (Integer) entry[0];
            // The layout's resource entry name, e.g. "app_detail" for R.layout.app_detail,
            // prefixes every problem message of this row.
            String name = context.getResources().getResourceEntryName(layoutId);
            View root;
            // Only RuntimeException is caught, which covers InflateException and any unchecked
            // exception a view constructor throws while the layout is built.
            try {
                // The new FrameLayout serves only as the parent whose LayoutParams the root's
                // layout_width and layout_height are read into; with attachToRoot false the root
                // is not added to it, and the view returned is the layout's own root, which the
                // lookups below search.
                root = inflater.inflate(layoutId, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                // Inflation errors usually arrive wrapped, an InflateException around the
                // exception a view class or constructor raised, so this walks getCause down to the
                // innermost one, whose text names the real failure.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                // The layout is recorded as not inflating, with the innermost cause appended to
                // the message.
                problems.add(name + ": does not inflate: " + cause);
                // There is no root to search, so the expected views of this row are skipped rather
                // than each reported as missing.
                continue;
            }
            // Splits on single spaces; an empty spec splits into one empty string, not into an
            // empty array.
            for (String expected : ((String) entry[1]).split(" ")) {
                // Skips that one empty string, so rows listed with "" only have their inflation
                // checked.
                if (expected.isEmpty()) continue;
                // parts[0] is the id name and parts[1] the class name, e.g.
                // "app_bar:com.google.android.material.appbar.AppBarLayout" gives "app_bar" and
                // "com.google.android.material.appbar.AppBarLayout"; class names hold no colon, so
                // the split yields exactly these two parts.
                String[] parts = expected.split(":");
                // R.id holds one public static int field per id name, so getField finds the
                // constant by name and getInt(null) reads it without an instance. findViewById
                // then searches the root and its descendants and returns the first match it meets.
                View view = root.findViewById(R.id.class.getField(parts[0]).getInt(null));
                // R.id is shared by all layouts of the app, so an id that exists there can still
                // be absent from this layout; that is the case reported here.
                if (view == null) {
                    problems.add(name + ": no view with id " + parts[0]);
                } else if (!viewClass(parts[1]).isInstance(view)) {
                    // The message gives the fully qualified class that was actually inflated next
                    // to the expected name as written in the table.
                    problems.add(name + ": " + parts[0] + " is a " + view.getClass().getName() + ", not a " + parts[1]);
                }
            }
        }
        // The joined problems, one per line, become the failure message; the test passes only when
        // the list is empty.
        assertTrue(String.join("\n", problems), problems.isEmpty());
    }

    /**
     * Resolves a class name from the table: a name with a dot is loaded as written, and a short
     * name is tried against android.widget., android.view. and android.webkit. in that order,
     * returning the first that loads. For example "Button" loads at once as android.widget.Button,
     * "View" fails in android.widget and loads as android.view.View, and "WebView" fails in the
     * first two and loads as android.webkit.WebView.
     */
    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        // A dot marks a fully qualified name such as androidx.recyclerview.widget.RecyclerView, so
        // no package prefix is added to it.
        if (name.contains(".")) return Class.forName(name);
        // If a short name existed in more than one of these packages, the earlier package in this
        // list would be used.
        for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."}) {
            // A ClassNotFoundException here only means the name is not in this package, so it is
            // dropped and the next package is tried.
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Reached when the short name loads from none of the three packages; the exception carries
        // the name as written and ends the test.
        throw new ClassNotFoundException(name);
    }
}
