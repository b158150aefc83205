/*
 * Supplies the Cast framework with its options: the receiver application id, a media notification
 * and an expanded controller that both open CastActivity, and reconnection support.
 */
package com.lanmetra.util.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.lanmetra.thechurchapp.CastActivity;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.StringUtils;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider
{
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context)
    {
        // Null here means no session providers beyond the framework's default Cast one.
        return null;
    }
    
    @Override
    public CastOptions getCastOptions(Context context)
    {
        // default media receiver application
        String appId = (StringUtils.isNotBlank("") == false)? "CC1AD845" : "";
        
        // The int array lists indices into the three actions that the compact notification shows,
        // here all of them; the skip step sets how far rewind jumps, 15000 ms or 15 seconds.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions((List<String>)Arrays.asList("com.google.android.gms.cast.framework.action.REWIND",
                                "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                                "com.google.android.gms.cast.framework.action.STOP_CASTING"),
                        new int[] {0, 1, 2})
                .setSmallIconDrawableResId(R.drawable.icon_notification)
                .setTargetActivityClassName(CastActivity.class.getName())
                .setSkipStepMs(15000L)
                .build();
        
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setExpandedControllerActivityClassName(CastActivity.class.getName())
                .setNotificationOptions(notificationOptions)
                .build();

        CastOptions options = new CastOptions.Builder()
                .setCastMediaOptions(mediaOptions)
                .setEnableReconnectionService(true)
                .setReceiverApplicationId(appId)
                .build();
        
        return options;
    }
    
}
