/*
 * Copies the "textToCopy" extra to the system clipboard as plain text labelled "link", shows a
 * "Copied" toast and finishes without any layout of its own. The toast appears whether or not
 * there was text to copy.
 */
package com.lanmetra.thechurchapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetra.util.AppUtil;
import com.lanmetra.util.StringUtils;

public class ClipboardActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("textToCopy");
        if (StringUtils.isNotEmpty(stringExtra)) {
            ((ClipboardManager) TheChurchApp.getAppContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("link", stringExtra));
        }
        AppUtil.showToast(this, String.format("Copied %s", new Object[]{stringExtra}));
        finish();
    }
}
