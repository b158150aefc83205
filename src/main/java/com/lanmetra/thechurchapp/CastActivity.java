/*
 * Entry point from a cast session: it takes CastUtil's playlist handler and finishes immediately
 * in every case. When it is not the task root, it navigates to the handler, showing the
 * unavailable-content error if that fails; as the task root, it queues the handler in
 * sapHandlerQueue and starts SplashActivity, or just starts SplashActivity when there is no
 * handler.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.cast.CastUtil;

public class CastActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NavigationHandler playlistHandler = (NavigationHandler) CastUtil.getPlaylistHandler();
        if (!isTaskRoot()) {
            NavigationHandler.navigateOrShowError((NavigationHandler) playlistHandler, (Activity) this, R.string.error_content_is_unavailable, 537001984);
        } else if (playlistHandler != null) {
            TheChurchApp.sapHandlerQueue.add(playlistHandler);
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(268435456);
            startActivity(intent);
        } else {
            Intent intent2 = new Intent(this, SplashActivity.class);
            intent2.setFlags(268435456);
            startActivity(intent2);
        }
        finish();
    }
}
