/*
 * Sends the user to feedback by creating an "externalBrowser" handler for the feedback URL from
 * ApiManager and navigating with it. The request code and enter animation are ignored, and hasData
 * always returns true.
 */
package com.lanmetra.thechurchapp.handlers.feedback;

import android.content.Context;

import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public class FeedbackHandler extends NavigationHandler {

    public FeedbackHandler() {
        type = HandlerType.Feedback;
        handlerName = "feedback";
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public void navigate(Context context, int requestCode, int enterAnim) {
        NavigationHandler handler = CreateHandler("externalBrowser", ApiManager.getFeedbackUrl());
        handler.navigate(context);
    }
}
