package com.quabezo.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.UriHandlerActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.Launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the video job tests share: the start as a returning user, links, and finding views. */
final class VideoJobs {

    private VideoJobs() {
    }

    /** A returning user opens the app: the home screen shows, and the app's start-up has run. */
    static Launcher startApp() {
        // Robolectric gives activities a display only with this on; the player's full-screen handler reads it.
        System.setProperty("robolectric.createActivityContexts", "true");
        final Launcher launcher = new Launcher();
        UserSteps.home(launcher);
        return launcher;
    }

    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), UriHandlerActivity.class);
    }

    /** The visible view showing exactly this text. */
    static View textView(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final View found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list cell that shows this title, as a finger would (the cell, not its text). */
    static void tapCell(Activity activity, String title) {
        View view = textView(activity.getWindow().getDecorView(), title);
        assertTrue("no cell " + title, view != null);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The ExoPlayer of the screen's player view. */
    static Player player(Activity activity) {
        final StyledPlayerView view = find(activity.getWindow().getDecorView(), StyledPlayerView.class);
        assertTrue("no player view", view != null && view.getPlayer() != null);
        return view.getPlayer();
    }

    /** Runs the clock while the player retries a failed load (ExoPlayer waits longer after each try), until it gives up. */
    static void waitForError(Player player) {
        for (int i = 0; i < 120 && player.getPlayerError() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
