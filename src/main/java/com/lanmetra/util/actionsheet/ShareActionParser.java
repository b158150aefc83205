/*
 * Wires SAX listeners under feed/actionsheet/action so that each action's body, handler and
 * raw_url text fills one shared ShareAction. When the action element ends and the action is
 * complete, a copy is applied to the caller's SharingData and the shared action is cleared. The
 * listeners fire only later, when the caller runs the SAX parse over the feed root.
 */
package com.lanmetra.util.actionsheet;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

public class ShareActionParser {

    public static void parse(Element feed, final SharingData sharingData)
    {

        // One instance is shared by all listeners and reused for every action element; an
        // incomplete action is not cleared, so its fields remain when the next action element
        // starts.
        final ShareAction action = new ShareAction() ;

        Element actionsheet = feed.getChild("actionsheet");
        Element actionElement = actionsheet.getChild("action");

        actionElement.getChild("body").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                action.setBody(s);
            }
        });

        actionElement.getChild("handler").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                action.setHandler(s);
            }
        });

        actionElement.getChild("raw_url").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                action.setRawUrl(s);
            }
        });

        actionElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end()
            {
                if (action.isComplete()) {
                    //set the appropriate share data field based on the type
                    apply(sharingData, new ShareAction(action));

                    // clear out the action
                    action.clear();
                }
            }
        });

    }

    /**
     * Matches the handler case-sensitively: defaultShare writes the body and URL, htmlShare writes
     * the HTML body, and any other handler changes nothing, while a later action overwrites
     * earlier values.
     */
    private static void apply(SharingData sharingData, ShareAction action)
    {

        //set the appropriate share data field based on the type
        if (StringUtils.isNotEmpty(action.getHandler())) {
            if (action.getHandler().equals("defaultShare")) {
                sharingData.setBody(action.getBody());
                sharingData.setUrl(action.getRawUrl());
            } else if (action.getHandler().equals("htmlShare")) {
                sharingData.setHtmlBody(action.getBody());
            }
        }
    }
}
