/*
 * Turns a showcase's title, body and items into an alert dialog, shown only from an activity that
 * is not finishing. Up to three items become buttons, and pressing one navigates that item's
 * handler. From just before the dialog shows until it is dismissed, the root app instance's
 * activeShowcaseHandler points at this showcase.
 */
package com.lanmetra.widgets.showcase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.ApplicationInstance;

import java.util.List;

/**
 * Shows the content of a ShowcaseContentHandler as a prompt whose buttons are its items: a button navigates the
 * handler of its item, then the prompt closes. While the prompt shows, it is the root app's active showcase.
 */
public class PromptHandler extends NavigationHandler {

    private final ShowcaseContentHandler showcaseHandler;

    public PromptHandler(ShowcaseContentHandler showcaseHandler) {
        this.showcaseHandler = showcaseHandler;
        type = HandlerType.Prompt;
    }

    @Override
    public void navigate(final Context context, int errorMessageResId, int flags) {
        // Returns without a dialog for a context that is not an activity, for a finishing activity
        // or when there is no showcase, since a dialog needs a live activity window.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || showcaseHandler == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(showcaseHandler.title)
                .setMessage(showcaseHandler.body);

        List<NavigationItem> items = showcaseHandler.items;
        int count = items != null ? items.size() : 0;
        // Items map to buttons in order: first positive, second negative, third neutral. Items
        // past the third get no button, and an empty or null list gives a dialog with no buttons.
        if (count > 0) {
            builder.setPositiveButton(items.get(0).getName(), createClickListener(context, items.get(0)));
        }
        if (count > 1) {
            builder.setNegativeButton(items.get(1).getName(), createClickListener(context, items.get(1)));
        }
        if (count > 2) {
            builder.setNeutralButton(items.get(2).getName(), createClickListener(context, items.get(2)));
        }

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ApplicationInstance rootInstance = ApplicationInstance.getRootInstance();
                // Cleared only while it still points at this showcase, so a prompt shown later and
                // still open keeps its own entry.
                if (rootInstance != null && rootInstance.activeShowcaseHandler == showcaseHandler) {
                    rootInstance.activeShowcaseHandler = null;
                }
            }
        });

        ApplicationInstance rootInstance = ApplicationInstance.getRootInstance();
        if (rootInstance != null) {
            rootInstance.activeShowcaseHandler = showcaseHandler;
        }
        builder.show();
    }

    private DialogInterface.OnClickListener createClickListener(final Context context, final NavigationItem item) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An AlertDialog button also dismisses the dialog, which runs the dismiss listener
                // above.
                NavigationHandler.navigate(item.getNavigationHandler(), context);
            }
        };
    }
}
