package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: it does what the phone's launcher and activity manager would do
 * under Robolectric. It starts an activity, runs the main looper, and brings up each activity the
 * app starts, until the screen the app settles on shows.
 */
public final class Launcher {

    private Activity current;

    /** Starts the activity of the given intent and follows the app until it settles. */
    public Activity launch(Intent intent) {
        // Frames come only as the looper's clock is run, as on a device; otherwise a screen that
        // redraws on every frame (the splash screen held on screen) keeps Robolectric in one frame loop.
        ShadowChoreographer.setPaused(true);
        show(intent);
        settle();
        return current;
    }

    public Activity current() {
        return current;
    }

    /** Runs the main looper and starts what the app asks for, until nothing new comes for a while. */
    public void settle() {
        int quietRounds = 0;
        for (int round = 0; round < 600 && quietRounds < 15; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            final Intent next = lastStartedIntent();
            if (next != null) {
                show(next);
                quietRounds = 0;
            } else {
                quietRounds++;
            }
            try {
                // Background threads of the app (its start-up thread, network calls) run meanwhile.
                Thread.sleep(quietRounds < 5 ? 50 : 10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private Intent lastStartedIntent() {
        final Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        Intent last = null;
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("Started outside the app: " + intent);
            return;
        }
        try {
            final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (!controller.get().isFinishing()) {
                current = controller.get();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + intent.getComponent(), e);
        }
    }

    /** The texts of the visible views of the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        final List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the activity on screen and its texts, and writes a picture of it. */
    public static void report(Activity activity, File png) throws IOException {
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        final CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("Toast: " + toast);
        }
        final View decor = activity.getWindow().getDecorView();
        final int width = Math.max(decor.getWidth(), 1);
        final int height = Math.max(decor.getHeight(), 1);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getPath());
    }
}
