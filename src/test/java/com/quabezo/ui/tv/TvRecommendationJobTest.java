/*
 * Follows recommendations from boot to screen. The boot broadcast goes straight to
 * RecommendationReceiver, and the alarm it sets is read back from the shadow AlarmManager. The
 * service is started by hand with that alarm's intent, and the posted notifications are polled
 * until they arrive. The Borealis card's content intent is then launched, and the details page is
 * stepped until it shows the title.
 */
package com.quabezo.ui.tv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quabezo.ui.tv.activity.GameDetailsActivity;
import com.quabezo.ui.tv.recommendation.RecommendationReceiver;
import com.quabezo.ui.tv.recommendation.UpdateRecommendationService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After boot the TV schedules its recommendations: cards of awaited games that open the game's details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w960dp-h540dp-television")
public class TvRecommendationJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void bootSchedulesRecommendationsThatOpenAGamesDetails() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Called directly rather than broadcast, so only this receiver runs.
        new RecommendationReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        final ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("no alarm after boot", alarm);
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        // The intent saved inside the alarm's PendingIntent is what firing the alarm would
        // deliver.
        final Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UpdateRecommendationService.class.getName(), update.getComponent().getClassName());

        // The alarm fires: the service fetches the awaited games and posts one card each.
        // The service works on its own thread (its image loads call back through the main looper).
        Robolectric.buildIntentService(UpdateRecommendationService.class, update).create().get().onStartCommand(update, 0, 1);
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for at least two notifications, 100 rounds of idling plus a 100 ms sleep, about
        // ten seconds at most. The check below only needs Borealis among them.
        for (int i = 0; i < 100 && shadowOf(notifications).size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        final List<Notification> cards = shadowOf(notifications).getAllNotifications();
        final List<String> titles = new ArrayList<>();
        for (Notification card : cards) {
            // String.valueOf turns the CharSequence title into a String, so contains compares text
            // rather than object types.
            titles.add(String.valueOf(card.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(titles.toString(), titles.contains("Borealis"));

        // A card opens the game's details.
        final Notification borealis = cards.get(titles.indexOf("Borealis"));
        final Intent[] opened = shadowOf(borealis.contentIntent).getSavedIntents();
        // In a PendingIntent over several activities, the last intent is the one on top, the
        // screen the user lands on.
        final Intent open = opened[opened.length - 1];
        final Launcher launcher = new Launcher();
        final Activity details = launcher.launch(open);
        assertTrue("card: " + details, details instanceof GameDetailsActivity);
        for (int i = 0; i < 10 && !Launcher.visibleTexts(details).contains("Borealis"); i++) {
            launcher.settle();
        }
        assertTrue(Launcher.visibleTexts(details).toString(), Launcher.visibleTexts(details).contains("Borealis"));
    }
}
