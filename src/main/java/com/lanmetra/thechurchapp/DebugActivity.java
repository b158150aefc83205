/*
 * Shows a debug screen that lists diagnostic title and subtitle pairs from ApiManager and offers
 * copy and email actions for the full diagnostics text. onCreate sets the debug layout before
 * calling populateDebugContent, because that method looks up views in that layout. A single click
 * listener, built around the diagnostics string, serves all four buttons and branches on the
 * clicked view's id.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.ViewUtils;

import java.util.ArrayList;

public class DebugActivity extends BaseActivity {

    /**
     * Inflates one debug_item row per pair into debugContent, in list order. An empty list leaves
     * the container empty, but the buttons are still wired.
     */
    private void populateDebugContent() {
        ViewGroup debugContent = findViewById(R.id.debugContent);
        ArrayList<Pair<String, String>> diagnosticsList = ApiManager.getDiagnosticsList();
        final String diagnosticsString = ApiManager.getDiagnosticsString();

        for (Pair<String, String> pair : diagnosticsList) {
            View view = getLayoutInflater().inflate(R.layout.debug_item, null);
            ViewUtils.setChildText(view, R.id.title, pair.first, false);
            ViewUtils.setChildText(view, R.id.subtitle, pair.second, false);
            debugContent.addView(view);
        }

        // Both grids hold views with the same debugCopy and debugEmail ids, so each id is looked
        // up inside its own grid. A lookup on the activity would return only the first match.
        View debugOverlay_buttonGrid1 = findViewById(R.id.debugOverlay_buttonGrid1);
        View debugOverlay_buttonGrid2 = findViewById(R.id.debugOverlay_buttonGrid2);

        View.OnClickListener action = createActionListener(diagnosticsString);
        debugOverlay_buttonGrid1.findViewById(R.id.debugCopy).setOnClickListener(action);
        debugOverlay_buttonGrid1.findViewById(R.id.debugEmail).setOnClickListener(action);
        debugOverlay_buttonGrid2.findViewById(R.id.debugCopy).setOnClickListener(action);
        debugOverlay_buttonGrid2.findViewById(R.id.debugEmail).setOnClickListener(action);
    }

    /**
     * Copy sends the text to ClipboardActivity under the textToCopy extra. Email opens a chooser
     * for a send intent that carries the text as its body. A click from any other id does nothing.
     */
    private View.OnClickListener createActionListener(final String text) {
        final Activity context = this;
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays null on the email branch, which starts its own chooser, so only the copy
                // branch reaches the launch below.
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.debugCopy:
                        intent = new Intent(context, ClipboardActivity.class);
                        intent.putExtra("textToCopy", text);
                        break;
                    case R.id.debugEmail:
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Debug Menu");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                        emailIntent.setType("plain/text");
                        //launch the email chooser
                        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.email_chooser)));
                        break;
                }
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DeviceUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.debug);

        populateDebugContent();
    }
}
