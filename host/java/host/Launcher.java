package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: it does what the phone's launcher and activity manager would do
 * under Robolectric. It starts an activity, runs the main looper, and brings up each activity the
 * app starts, until the screen the app settles on shows.
 */
public final class Launcher {

    private Activity current;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    /** The activities started for a result, with the one that asked for it and its request. */
    private final Map<ActivityController<? extends Activity>, Object[]> callers = new HashMap<>();
    /** Results waiting for their caller to come back on top, as (request, result code, data). */
    private final Map<ActivityController<? extends Activity>, List<Object[]>> results = new HashMap<>();

    /** Starts the activity of the given intent and follows the app until it settles. */
    public Activity launch(Intent intent) {
        // Frames come only as the looper's clock is run, as on a device; otherwise a screen that
        // redraws on every frame (the splash screen held on screen) keeps Robolectric in one frame loop.
        ShadowChoreographer.setPaused(true);
        show(new IntentForResult(intent, -1));
        settle();
        return current;
    }

    public Activity current() {
        return current;
    }

    /** Runs the main looper and starts what the app asks for, until nothing new comes for a while. */
    public void settle() {
        int quietRounds = 0;
        for (int round = 0; round < 600 && quietRounds < 35; round++) {
            // A screen the test's own tap finished goes first, as the system brings the one below
            // back before the app's answers come in.
            closeFinished();
            if (quietRounds < 15) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                // Then only waits, without moving the clock, for what the app's threads (disk, network) post back.
                shadowOf(Looper.getMainLooper()).idle();
            }
            final List<IntentForResult> started = startedIntents();
            for (IntentForResult next : started) {
                show(next);
            }
            if (!started.isEmpty()) {
                quietRounds = 0;
            } else {
                quietRounds++;
            }
            closeFinished();
            try {
                // Background threads of the app (its start-up thread, network calls) run meanwhile.
                Thread.sleep(quietRounds < 5 || quietRounds >= 15 ? 50 : 10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The activities the app started since the last look, in the order it started them. */
    private List<IntentForResult> startedIntents() {
        final Application application = RuntimeEnvironment.getApplication();
        final List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        // The same starts with their request codes, less those that a test has taken already.
        final List<IntentForResult> inOrder = new ArrayList<>();
        for (IntentForResult intent; (intent = shadowOf(application).getNextStartedActivityForResult()) != null; ) {
            if (started.contains(intent.intent)) {
                inOrder.add(0, intent);
            }
        }
        return inOrder;
    }

    @SuppressWarnings("unchecked")
    private void show(IntentForResult started) {
        final Intent intent = started.intent;
        if (intent.getComponent() == null) {
            System.out.println("Started outside the app: " + intent);
            return;
        }
        try {
            final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            final ActivityController<? extends Activity> existing = reusable(type, intent);
            if (existing != null) {
                existing.newIntent(intent);
                bringBack(existing);
                current = existing.get();
                return;
            }
            // As on a device: the screen shown pauses, the new one comes up, then the old one stops.
            final ActivityController<? extends Activity> below = top();
            if (below != null && !stopped.contains(below)) {
                below.pause();
            }
            final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            if (started.requestCode >= 0 && below != null) {
                callers.put(controller, new Object[] {below, intent});
            }
            if (below != null && !stopped.contains(below)) {
                // Under a translucent screen the one below stays visible: paused, not stopped.
                paused.add(below);
                if (!translucent(controller.get())) {
                    for (ActivityController<? extends Activity> hidden : paused) {
                        hidden.stop();
                        stopped.add(hidden);
                    }
                    paused.clear();
                }
            }
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + intent.getComponent(), e);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Destroys the activities that finished; the one below a finished top comes back on screen. */
    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            final ActivityController<? extends Activity> shown = stack.get(i);
            if (shown.get().isFinishing() && !shown.get().isDestroyed()) {
                close(shown);
            }
        }
        final ActivityController<? extends Activity> top = top();
        if (top != null) {
            bringBack(top);
            current = top.get();
        }
    }

    /**
     * A stopped or paused activity that is on top again resumes; the results of the screens it
     * started for one come to its onActivityResult first, as the activity manager does.
     */
    private void bringBack(ActivityController<? extends Activity> shown) {
        final List<Object[]> waiting = results.remove(shown);
        if (stopped.remove(shown)) {
            shown.restart();
        } else if (!paused.remove(shown)) {
            if (waiting == null) {
                return;
            }
            shown.pause();
        }
        if (waiting != null) {
            for (Object[] result : waiting) {
                shadowOf(shown.get()).receiveResult((Intent) result[0], (Integer) result[1], (Intent) result[2]);
            }
        }
        shown.resume();
    }

    private static boolean translucent(Activity activity) {
        final TypedArray attributes = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            return attributes.getBoolean(0, false);
        } finally {
            attributes.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private void close(ActivityController<? extends Activity> shown) {
        if (paused.remove(shown)) {
            shown.stop();
        } else if (!stopped.remove(shown)) {
            shown.pause().stop();
        }
        // The result it set goes to the screen that started it for one.
        final Object[] request = callers.remove(shown);
        if (request != null && stack.contains(request[0])) {
            results.computeIfAbsent((ActivityController<? extends Activity>) request[0], c -> new ArrayList<>())
                    .add(new Object[] {request[1], shadowOf(shown.get()).getResultCode(), shadowOf(shown.get()).getResultIntent()});
        }
        shown.destroy();
        stack.remove(shown);
        results.remove(shown);
    }

    /** The user leaves the app for the home screen, then comes back to the screen shown. */
    public void leaveAndComeBack() {
        closeFinished();
        final ActivityController<? extends Activity> top = top();
        if (!paused.remove(top)) {
            top.pause();
        }
        top.stop();
        stopped.add(top);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        closeFinished();
        settle();
    }

    /**
     * The shown activity that takes the intent as a new intent, as the activity manager does: the top one
     * when it is single-top, or one further down when the intent clears the activities above it.
     */
    private ActivityController<? extends Activity> reusable(Class<? extends Activity> type, Intent intent) {
        final boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode(intent) != ActivityInfo.LAUNCH_MULTIPLE;
        final boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            final ActivityController<? extends Activity> shown = stack.get(i);
            if (shown.get().getClass() == type && !shown.get().isFinishing()) {
                if (i < stack.size() - 1 && !clearTop || !singleTop && !clearTop) {
                    return null;
                }
                while (stack.size() > i + 1) {
                    close(top());
                }
                if (!singleTop) {
                    // Cleared down to it, and started again.
                    close(shown);
                    return null;
                }
                return shown;
            }
        }
        return null;
    }

    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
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

    /** The first text view under the root, in layout order, whose text starts with the given one; or null. */
    public static View viewWithText(View root, String start) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final View found = viewWithText(((ViewGroup) root).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
