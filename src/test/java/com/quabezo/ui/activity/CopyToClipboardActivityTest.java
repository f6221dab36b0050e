/*
 * Checks, under Robolectric with a plain Application, that CopyToClipboardActivity copies the link
 * in its launching intent's data to the system clipboard and then finishes. A second case launches
 * it with no data and expects the clipboard to stay empty while the activity still finishes. Each
 * test drives the activity only through create, so every effect it checks must already have
 * happened by then.
 */
package com.quabezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

/** The "copy link" entry of a custom tab's menu puts the page's link on the clipboard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CopyToClipboardActivityTest {

    @Test
    public void copiesTheLinkAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CopyToClipboardActivity.class)
                .setData(Uri.parse("https://www.quabezo.com/news/12345"));
        // Only create() runs, so the copy and the call to finish() must both happen in onCreate;
        // anything done in a later lifecycle step would go unchecked here.
        ActivityController<CopyToClipboardActivity> controller =
                Robolectric.buildActivity(CopyToClipboardActivity.class, intent).create();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.hasPrimaryClip());
        // The clip's first item must hold the URI string exactly as it was set on the intent.
        assertEquals("https://www.quabezo.com/news/12345",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutLinkLeavesTheClipboardAlone() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<CopyToClipboardActivity> controller = Robolectric.buildActivity(
                CopyToClipboardActivity.class, new Intent(context, CopyToClipboardActivity.class)).create();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no data on the intent, nothing may be put on the clipboard, yet the activity must
        // still finish.
        assertFalse(clipboard.hasPrimaryClip());
        assertTrue(controller.get().isFinishing());
    }
}
