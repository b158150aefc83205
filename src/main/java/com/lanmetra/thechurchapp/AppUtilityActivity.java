/*
 * Lets the user type an app code and launch that app: the code is uppercased, saved to the default
 * preferences and passed to MainActivity.startApp, and the saved code refills the field on the
 * next visit. On creation, when no ApplicationInstance exists yet, it asks ApiManager to load a
 * fixed app key with this activity as the listener, whose three callbacks do nothing. If
 * TheChurchApp.sapHandlerQueue already holds handlers, the saved code is submitted straight away
 * without waiting for input.
 */
package com.lanmetra.thechurchapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.api.ApplicationLoadListener;
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.ImageLoader;

import java.util.Calendar;

public class AppUtilityActivity extends AppCompatActivity implements ApplicationLoadListener {
    @Override
    public void onLoadStarted(ApplicationInstance instance) {
    }

    @Override
    public void onLoadComplete(ApplicationInstance instance) {
    }

    @Override
    public void onLoadFailed(ApplicationInstance instance, AppLoadContext appLoadContext, Exception exception) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Phones are locked to portrait
        if (!DeviceUtil.isTablet()) {
            setRequestedOrientation(7);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Only the first instance triggers this load; later visits use whatever instance already
        // exists.
        if (ApplicationInstance.getInstanceCount() <= 0) {
            ApiManager.getInstance().loadApp("JF2Q5K", this);
        }
        // Must come before the setup calls below, since each looks its views up by id in this
        // layout.
        setContentView(R.layout.utility);
        hideKeyboard();
        setupSubmitButton();
        setupInputField();
        showVersion();
        showCopyright();
        ImageLoader.clearCache();
        TheChurchApp.incrementLaunchCount();
        // Runs after setupInputField, so the field already holds the last saved code, and that
        // code is launched at once.
        if (TheChurchApp.sapHandlerQueue.size() > 0) {
            submitCode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a real finish pops the app instance; a recreation that is not finishing keeps it.
        if (isFinishing()) {
            ApplicationInstance.popInstance();
        }
    }

    private void setupInputField() {
        getInputField().setInputType(524288);
        getInputField().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's send action submits the code
                if (actionId == 4) {
                    AppUtilityActivity.this.getSubmitButton().performClick();
                }
                // Returns true for every action, so the field consumes all editor actions, not
                // only send.
                return true;
            }
        });
        // With nothing saved yet, getLastCode falls back to its empty default.
        getInputField().setText(getLastCode());
    }

    private void setupSubmitButton() {
        getSubmitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtilityActivity.this.submitCode();
            }
        });
    }

    private void showVersion() {
        TextView textView = (TextView) findViewById(R.id.utility_version);
        if (textView != null) {
            textView.setText(String.format(getResources().getString(R.string.utility_version), "5.11.0"));
        }
    }

    private void showCopyright() {
        TextView textView = (TextView) findViewById(R.id.utility_copyright);
        if (textView != null) {
            textView.setText(String.format(getResources().getString(R.string.utility_copyright), Integer.valueOf(Calendar.getInstance().get(1))));
        }
    }

    private EditText getInputField() {
        return (EditText) findViewById(R.id.utility_input);
    }

    private ImageButton getSubmitButton() {
        return (ImageButton) findViewById(R.id.utility_submit);
    }

    private String getLastCode() {
        return TheChurchApp.getDefaultPreferences().getString("apputility_last_code", "");
    }

    private void submitCode() {
        // Registers this activity as foreground before launching, also on the automatic submit
        // from onCreate.
        TheChurchApp.onActivityForeground(this);
        String upperCase = getInputField().getText().toString().toUpperCase();
        // commit writes synchronously, so the code is stored before startApp runs.
        saveLastCode(upperCase);
        MainActivity.startApp(upperCase, this, 0);
    }

    private void hideKeyboard() {
        AppUtil.showKeyboard(getInputField(), this);
    }

    private void saveLastCode(String str) {
        SharedPreferences.Editor edit = TheChurchApp.getDefaultPreferences().edit();
        edit.putString("apputility_last_code", str);
        edit.commit();
    }
}
