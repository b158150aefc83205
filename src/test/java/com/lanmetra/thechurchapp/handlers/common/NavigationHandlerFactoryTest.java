/*
 * Tests the NavigationHandler.CreateHandler factory. It maps each name to an exact handler class
 * and keeps both the given name and the feed source. Special cases are covered: a PDF feed
 * overrides the name, an unknown name gives null, and "audio" and "video" share a class but differ
 * in type. A second test covers ActionHandler.CreateHandler on a JSON action, where a list's
 * "style" can choose the class instead of its "handler".
 */
package com.lanmetra.thechurchapp.handlers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;
import com.lanmetra.thechurchapp.ApplicationStructure;
import com.lanmetra.thechurchapp.auth.AuthBrowserHandler;
import com.lanmetra.thechurchapp.auth.AuthLoginHandler;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.appDetail.AppDetailHandler;
import com.lanmetra.thechurchapp.handlers.bible.BibleHandler;
import com.lanmetra.thechurchapp.handlers.blockPage.BlockPageHandler;
import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.browser.ExternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.chat.ChatHandler;
import com.lanmetra.thechurchapp.handlers.detail.MediaDetailHandler;
import com.lanmetra.thechurchapp.handlers.eventDetail.EventDetailHandler;
import com.lanmetra.thechurchapp.handlers.feedback.FeedbackHandler;
import com.lanmetra.thechurchapp.handlers.inbox.InboxDetailHandler;
import com.lanmetra.thechurchapp.handlers.inbox.InboxHandler;
import com.lanmetra.thechurchapp.handlers.location.LocationsHandler;
import com.lanmetra.thechurchapp.handlers.more.MoreHandler;
import com.lanmetra.thechurchapp.handlers.notes.NoteHandler;
import com.lanmetra.thechurchapp.handlers.notes.NoteListHandler;
import com.lanmetra.thechurchapp.handlers.pdf.PDFHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler;
import com.lanmetra.thechurchapp.handlers.reader.ReaderHandler;
import com.lanmetra.thechurchapp.handlers.rss.RssHandler;
import com.lanmetra.thechurchapp.handlers.settings.SettingsHandler;
import com.lanmetra.thechurchapp.handlers.sharing.ShareHandler;
import com.lanmetra.thechurchapp.handlers.subtabs.SubtabsHandler;
import com.lanmetra.thechurchapp.handlers.system.EmailHandler;
import com.lanmetra.thechurchapp.handlers.system.PhoneHandler;
import com.lanmetra.thechurchapp.handlers.table.CarouselTableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.media.MediaDownloadsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The factory that turns the handler names of the structure and of the feeds into their handler classes.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationHandlerFactoryTest {

    /**
     * The feed URL is not a PDF, so the name alone decides the class in the table below.
     */
    private static final String FEED = "http://host.example/feeds/item.xml";

    /**
     * Each row pairs a name with its expected class. Several names share a class. Names with extra
     * words after a space ("plain header", "audio 2", "internalBrowser hidenavbar") must still
     * resolve. "nohandler" maps to the base NavigationHandler itself, unlike the unknown name
     * checked below.
     */
    private static final Object[][] NAMES = {
            {"home", ApplicationStructure.class},
            {"app", AppHandler.class},
            {"list", TableHandler.class},
            {"plain header", TableHandler.class},
            {"grouped featured", TableHandler.class},
            {"carousel", CarouselTableHandler.class},
            {"table carousel", CarouselTableHandler.class},
            {"reader", ReaderHandler.class},
            {"subtabs", SubtabsHandler.class},
            {"detail", MediaDetailHandler.class},
            {"eventDetail", EventDetailHandler.class},
            {"locations", LocationsHandler.class},
            {"more", MoreHandler.class},
            {"appDetail", AppDetailHandler.class},
            {"churchDetail", AppDetailHandler.class},
            {"rss", RssHandler.class},
            {"atom", RssHandler.class},
            {"browser", BrowserHandler.class},
            {"internalBrowser hidenavbar", InternalBrowserHandler.class},
            {"externalBrowser", ExternalBrowserHandler.class},
            {"pdf", PDFHandler.class},
            {"audio 2", PlaylistHandler.class},
            {"video", PlaylistHandler.class},
            {"mediaDownloads", MediaDownloadsHandler.class},
            {"email", EmailHandler.class},
            {"phone", PhoneHandler.class},
            {"call", PhoneHandler.class},
            {"defaultShare", ShareHandler.class},
            {"htmlShare", ShareHandler.class},
            {"feedback", FeedbackHandler.class},
            {"inbox", InboxHandler.class},
            {"inboxDetail", InboxDetailHandler.class},
            {"settings", SettingsHandler.class},
            {"chat", ChatHandler.class},
            {"bible", BibleHandler.class},
            {"blockPage", BlockPageHandler.class},
            {"authLogin", AuthLoginHandler.class},
            {"authBrowser", AuthBrowserHandler.class},
            {"note", NoteHandler.class},
            {"notes", NoteListHandler.class},
            {"nohandler", NavigationHandler.class},
    };

    @Test
    public void eachHandlerNameCreatesItsHandlerClass() {
        // The row name is the assertion message, so a failure reports which name broke.
        for (Object[] row : NAMES) {
            String name = (String) row[0];
            NavigationHandler handler = NavigationHandler.CreateHandler(name, FEED);
            assertNotNull(name, handler);
            // getClass equality is exact: a subclass of the expected class fails.
            assertEquals(name, row[1], handler.getClass());
            // The handler keeps the full name, extra words included, not only the part that picked
            // the class.
            assertEquals(name, name, handler.getHandlerName());
            assertEquals(name, FEED, handler.getFeedSource());
        }

        // Both names build a PlaylistHandler (see NAMES), so the type field is the only thing that
        // tells audio from video.
        assertEquals(HandlerType.PlayAudio, NavigationHandler.CreateHandler("audio", FEED).type);
        assertEquals(HandlerType.PlayVideo, NavigationHandler.CreateHandler("video", FEED).type);
        // a PDF feed is shown as a PDF whatever the name; an unknown name has no handler
        assertEquals(PDFHandler.class, NavigationHandler.CreateHandler("internalBrowser", "http://host.example/a/Guide.PDF").getClass());
        // An unrecognised name yields null rather than a base NavigationHandler; only "nohandler"
        // gives the base class.
        assertNull(NavigationHandler.CreateHandler("unknownThing", FEED));
    }

    @Test
    public void aListActionIsCreatedFromItsStyle() {
        // Here "handler" says list, but "style":"reader" wins and gives a ReaderHandler.
        ActionHandler reader = ActionHandler.CreateHandler(JsonParser.parseString(
                "{\"handler\":\"list\",\"style\":\"reader\",\"url\":\"" + FEED + "\"}").getAsJsonObject());
        // With no style, a list action falls back to TableHandler.
        ActionHandler list = ActionHandler.CreateHandler(JsonParser.parseString(
                "{\"handler\":\"list\",\"url\":\"" + FEED + "\"}").getAsJsonObject());

        assertEquals(ReaderHandler.class, reader.getClass());
        assertEquals(TableHandler.class, list.getClass());
        // The JSON "url" value becomes the handler's feed source.
        assertEquals(FEED, list.getFeedSource());
    }
}
