package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.quabezo.R;

/**
 * The "copy link" entry of a custom tab's menu: copies the link in the intent's data to the
 * clipboard and closes at once.
 */
public class CopyToClipboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.copy_link), getIntent().getDataString()));
            Toast.makeText(this, R.string.link_copied, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
