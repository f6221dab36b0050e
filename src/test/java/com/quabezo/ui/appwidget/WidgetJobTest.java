/*
 * Plays the home screen's part for the widget. It binds a widget, launches ConfigActivity with its
 * id, picks the headlines option and checks the result code, the stored type 0 and the drawn
 * title. It then creates ListWidgetService, gets its factory for the widget and polls it on one
 * background thread until rows appear. The first row is applied as a collection child, and the
 * fill-in intent it carries is read back. That intent is sent with an OPEN_ACTION broadcast, which
 * must start MainActivity marked fromWidget and a BlockActivity whose item title matches the
 * row's.
 */
package com.quabezo.ui.appwidget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.BlockActivity;
import com.quabezo.ui.activity.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.PreferencesManager;
import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget, driven as a launcher would: configure it, show its list, tap an item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class WidgetJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void headlinesWidgetShowsTheApisHeadlinesAndATapOpensTheItem() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        PreferencesManager.getInstance(app).putBoolean("FIRST_LAUNCH", false);
        final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        final ShadowAppWidgetManager home = shadowOf(widgets);

        // The home screen binds a new widget, then opens its configuration screen.
        home.setAllowedToBindAppWidgets(true);
        final int id = home.createWidget(WidgetProvider.class, R.layout.widget);
        final Launcher launcher = new Launcher();
        final Activity config = launcher.launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, ConfigActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The screen may reach the widget service through a context of its own (one service on a device).
        final ShadowAppWidgetManager service = shadowOf(AppWidgetManager.getInstance(config));
        // If the configuration screen's context yields another shadow manager, the widget is bound
        // there too with the same provider and layout. That lets the screen find and update it.
        // Every later view read goes through this service.
        if (service != home) {
            final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, WidgetProvider.class);
            info.initialLayout = R.layout.widget;
            service.addBoundWidget(id, info);
        }
        // Tapping the headlines option must end the configuration with RESULT_OK and store type 0
        // for the widget.
        UserSteps.tap(config.getWindow().getDecorView(), app.getString(R.string.headlines));
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Type 0 is what the headlines choice stores, and it matches the EXTRA_TYPE of 0 given to
        // the list service below.
        assertEquals(0, WidgetPrefs.getType(app, id));
        final View shown = service.getViewFor(id);
        assertEquals(app.getString(R.string.headlines), ((TextView) shown.findViewById(R.id.widget_title)).getText().toString());

        // The update worker fetches the headlines; the list service shows them.
        final RemoteViewsService.RemoteViewsFactory list = Robolectric.buildService(ListWidgetService.class).create().get()
                .onGetViewFactory(new Intent(app, ListWidgetService.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("com.quabezo.EXTRA_TYPE", 0));
        // A home screen calls the list's factory on a binder thread, not on its main thread.
        final ExecutorService binder = Executors.newSingleThreadExecutor();
        int count = 0;
        // Runs up to 100 rounds, each idling the main looper, waiting 100 ms, then refreshing and
        // counting on the binder thread. The loop stops once the factory reports any row.
        for (int i = 0; i < 100 && count == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            count = binder.submit(() -> {
                list.onDataSetChanged();
                return list.getCount();
            }).get();
        }
        // The loop stops at any row, but this check needs more than one, so a list of a single
        // headline fails here.
        assertTrue("no headlines in the widget", count > 1);
        // getViewAt runs on the same thread as onDataSetChanged; the executor is shut down once no
        // more factory calls are needed.
        final RemoteViews first = binder.submit(() -> list.getViewAt(0)).get();
        binder.shutdown();
        // Applied as the home screen's list adapter applies a row (a collection's child).
        first.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // apply inflates the row into a real View under a throwaway parent, so its title text and
        // tags can be read.
        final View cell = first.apply(app, new FrameLayout(app));
        final String title = ((TextView) cell.findViewById(R.id.title)).getText().toString();
        assertTrue(title, title.length() > 0);

        // A tap on the cell sends the list's template broadcast with the cell's fill-in extras.
        final Object response = cell.findViewById(R.id.cell).getTag(app.getResources().getIdentifier("fillInIntent", "id", "android"));
        final Intent fillIn = ReflectionHelpers.getField(response, "mFillIntent");
        // The broadcast carries the action, the widget id and every extra of the fill-in intent.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction("com.quabezo.OPEN_ACTION")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtras(fillIn));
        shadowOf(Looper.getMainLooper()).idle();
        final Map<String, Intent> started = new HashMap<>();
        // Drains every started activity into a map keyed by class name, so the order in which the
        // two start does not matter; a later start of the same class replaces the earlier one.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.put(next.getComponent().getClassName(), next);
        }
        assertTrue("the item opens over the home: " + started.keySet(), started.get(MainActivity.class.getName()).getBooleanExtra("fromWidget", false));
        final Intent item = started.get(BlockActivity.class.getName());
        // The BeanInfo sent to BlockActivity must carry the same title the row showed.
        assertEquals(title, ((JVBean.BeanInfo) item.getParcelableExtra("beanInfo")).getTitle());
    }

}
