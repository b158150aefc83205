/*
 * Parses an XML string into a CarouselContentHandler using Android's SAX element listeners.
 * Listeners under each content element collect a plain image URL and a namespaced double-screen
 * image URL into an ImageUrlStore, and copy the description text into the handler's body. When the
 * content element closes, the collected URLs become the handler's ImageSet. The handler passed in
 * must be a CarouselContentHandler, or the cast at the start throws. Parse errors are logged and
 * swallowed, so fields set before the error stay on the handler.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.ImageUrlStore;
import com.lanmetra.util.StringUtils;

import java.io.ByteArrayInputStream;

/**
 *
 * Parse the XML for the content of a carousel item (images and description)
 *
 */
public class CarouselContentParser implements FeedParser {

    @Override
    public void parse(String xmlData, ActionHandler handler) {
        // Parse the data here...
        final CarouselContentHandler contentHandler = ((CarouselContentHandler)handler);
        // One store is shared by all the image listeners for this parse and is read only when a
        // content element ends.
        final ImageUrlStore store = new ImageUrlStore();

        RootElement root = new RootElement("data");

        Element itemElement = root.getChild("content");

        itemElement.getChild("image").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                store.put(ImageUrlStore.ScreenType.NONE, ImageUrlStore.ImageType.IMAGE, StringUtils.parseUrl("CarouselContentParser", body));
            }
        });

        // Only an image element in this namespace matches here, and it is stored under the DOUBLE
        // screen type, apart from the unqualified image stored under NONE.
        itemElement.getChild("http://dashboard.feeds-host.example/platform/feeds/schemas/double/", "image").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                store.put(ImageUrlStore.ScreenType.DOUBLE, ImageUrlStore.ImageType.IMAGE, StringUtils.parseUrl("CarouselContentParser", body));
            }
        });

        itemElement.getChild("description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                contentHandler.body = body;
            }
        });

        // Runs after the element's children have been handled, so the ImageSet is built from every
        // image URL the child listeners stored.
        itemElement.setEndElementListener(new EndElementListener() {
            public void end() {
                contentHandler.images = ImageSet.CreateFromLegacyResourceSet(store, ImageUrlStore.ImageType.IMAGE);
            }
        });

        try {
            // Feed the parser from these raw bytes
            ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlData.getBytes());

            Xml.parse(xmlStream, Xml.Encoding.UTF_8, root.getContentHandler());

            Log.i("CarouselContentParser", "Parsed");

            xmlStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CarouselContentParser", "Error Parsing Photo Detail XML: " + e.toString());
        }
    }

}
