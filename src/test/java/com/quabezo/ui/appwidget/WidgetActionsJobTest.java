/*
 * Exercises the widget's actions without a real home screen. A widget is created through the
 * shadow AppWidgetManager, and waitForRows polls WidgetContentProvider until the widget's list has
 * rows. The test switches the widget to type 1, deletes its rows and redraws it, expects the news
 * title, and checks that the refresh button fills the list again. Two OPEN_ACTION broadcasts
 * follow. One, marked as the list opener for type 1, must start MainActivity on home page 1 with
 * the task cleared; the other, carrying only an item id, must start nothing.
 */
package com.quabezo.ui.appwidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quabezo.R;
import com.quabezo.ui.activity.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.util.PreferencesManager;
import host.HostApplication;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widget's own actions: refresh fetches its list again, "more" opens the home on that list, a tap without an item opens nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class WidgetActionsJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void refreshFetchesAgainMoreOpensTheHomeAndAnEmptyTapOpensNothing() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        PreferencesManager.getInstance(app).putBoolean("FIRST_LAUNCH", false);
        final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        final int id = home.createWidget(WidgetProvider.class, R.layout.widget);
        assertTrue("the new widget fetched nothing", waitForRows(app, id) > 0);

        // Switched to the news feed, its list dropped: the refresh button fetches it again.
        WidgetPrefs.setType(app, id, 1);
        // Deleting the widget's rows from the provider empties its list, so rows counted later can
        // only come from the refresh.
        app.getContentResolver().delete(WidgetContentProvider.getUri(app, id), null, null);
        WidgetProvider.updateWidget(app, AppWidgetManager.getInstance(app), id, false);
        final View widget = home.getViewFor(id);
        // After the redraw, the title must follow the new type and show the news string.
        assertEquals(app.getString(R.string.news), ((TextView) widget.findViewById(R.id.widget_title)).getText().toString());
        widget.findViewById(R.id.refresh_button).performClick();
        assertTrue("the refresh fetched nothing", waitForRows(app, id) > 0);

        // The list's last row, "more", opens the home on the news feed, as a new task.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction("com.quabezo.OPEN_ACTION")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra("com.quabezo.EXTRA_OPEN_LIST", true).putExtra("com.quabezo.EXTRA_TYPE", 1));
        // Idling the main looper delivers the broadcast to WidgetProvider before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), more.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check rather than match.
        assertEquals(1, more.getIntExtra("com.quabezo.EXTRA_DEFAULT_HOME_PAGE", -1));
        // The flag is tested by bit mask, so other flags may be set as well.
        assertTrue((more.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A tap that carries no item opens nothing.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction("com.quabezo.OPEN_ACTION")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("com.quabezo.EXTRA_BEAN", 1001));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null only if no activity was queued since the last one
        // was taken, so this broadcast must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static int waitForRows(Application app, int id) throws InterruptedException {
        int rows = 0;
        // Runs up to 100 rounds, each idling the main looper, sleeping 100 ms and then counting.
        // That gives at most about ten seconds, and the loop stops at the first non-empty count.
        // The method returns 0 if the list never fills. The real sleep gives time to any work not
        // run by the main looper.
        for (int i = 0; i < 100 && rows == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            // A null cursor counts as no rows; try-with-resources closes each round's cursor.
            try (Cursor list = app.getContentResolver().query(WidgetContentProvider.getUri(app, id), WidgetBean.COLUMNS, null, null, null)) {
                rows = list == null ? 0 : list.getCount();
            }
        }
        return rows;
    }
}
