/*
 * Hosts the authentication screens and lets a fragment receive activity results by setting
 * resultListener. It also flattens the action bar and adds the auth_activity menu on top of the
 * host's menu.
 */
package com.lanmetra.thechurchapp.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.ligonier.R;

public class AuthActivity extends FragmentHostActivity {
    // Receives the results forwarded from onActivityResult.
    public ActivityResultListener resultListener = null;
    public interface ActivityResultListener
    {
        /**
         * The boolean a listener returns is ignored by onActivityResult.
         */
        boolean onResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // With no listener set, the result is dropped, because the superclass handler is not
        // called here.
        if (resultListener != null)
        {
            resultListener.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean toRet = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.auth_activity, menu);
        return toRet;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without calling the superclass, so the menu is always shown.
        return true;
    }
}
