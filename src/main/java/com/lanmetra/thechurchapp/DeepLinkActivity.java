/*
 * A null intent is ignored. Otherwise the incoming intent, with its extras and data unchanged, is
 * retargeted to SplashActivity and started, and this activity finishes, both on first launch and
 * for a new intent.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Receives deep links and forwards them into SplashActivity.
 */
public final class DeepLinkActivity extends AppCompatActivity {
    private final void forwardIntent(Intent intent) {
        if (intent == null) return;
        intent.setClass(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        forwardIntent(intent);
    }
}
