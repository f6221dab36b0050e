/*
 * Draws the home screen widget and handles its clicks. updateWidget builds the frame for one id: a
 * title chosen from the stored type, a list bound to ListWidgetService, a refresh button and a
 * click template for rows. It then either queues a data load through WidgetUpdateWorker or tells
 * the list to reread cached data. onReceive opens the app or an item, or queues a refresh, holding
 * a Realm for the broadcast. onDeleted clears a removed widget's type and cached list.
 */
package com.quabezo.ui.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.quabezo.R;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.videos.Video;
import com.quabezo.ui.activity.BlockActivity;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.VideoPlayerActivity;
import com.quabezo.util.premium.PremiumUtils;

import app.util.PreferencesManager;

import io.realm.Realm;

public class WidgetProvider extends AppWidgetProvider implements PremiumUtils.RealmProvider {

    private static final SparseArray<String> titles = new SparseArray<>(5);
    /**
     * Shared by updateWidget and onUpdate to limit unforced data loads to one per minute.
     */
    public static long lastUpdateTime = 0;

    static {
        titles.put(50, "News");
        titles.put(53, "Dossier");
        titles.put(55, "Aperçu");
        titles.put(56, "Test");
        titles.put(13, "Vidéo");
    }

    private Realm realm;

    public static void updateWidget(Context context, AppWidgetManager wm, int appWidgetId, boolean forceUpdate) {
        final int type = WidgetPrefs.getType(context, appWidgetId);
        final Intent serviceIntent = new Intent(context, ListWidgetService.class)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            .putExtra("com.quabezo.EXTRA_TYPE", type);
        // Setting the intent's own URI form as its data makes the intent differ per widget id and
        // type. Without it, the system would treat two widgets' adapter intents as equal, because
        // extras are ignored in that comparison.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));


        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setRemoteAdapter(R.id.list, serviceIntent);
        views.setEmptyView(R.id.list, R.id.empty_view);
        final String title;
        if(type == 0) {
            title = context.getString(R.string.headlines);
        } else {
            // A missing allNewsType preference gives -1. A stored 53 shows Dossier, and values not
            // in titles show the news string.
            final int numberType = PreferencesManager.getInstance(context).getInt("allNewsType", -1);
            title = titles.get(numberType, context.getString(R.string.news));
        }
        views.setTextViewText(R.id.widget_title, title);

        Intent reloadIntent = new Intent(context, WidgetProvider.class)
            .setAction("com.quabezo.REFRESH_ACTION")
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            .putExtra("com.quabezo.EXTRA_TYPE", type);
        // The distinct data keeps each widget's refresh PendingIntent separate even though all use
        // request code 0. Otherwise FLAG_UPDATE_CURRENT would overwrite one widget's extras with
        // another's.
        reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_MUTABLE lets the list merge each row's fill-in extras into the template
        // PendingIntent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_MUTABLE;
        views.setOnClickPendingIntent(R.id.refresh_button,
            PendingIntent.getBroadcast(context, 0, reloadIntent, flags)
        );

        Intent listenIntent = new Intent(context, WidgetProvider.class)
            .setAction("com.quabezo.OPEN_ACTION")
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        listenIntent.setData(Uri.parse(listenIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setPendingIntentTemplate(R.id.list,
            PendingIntent.getBroadcast(context, 0, listenIntent, flags));
        wm.updateAppWidget(appWidgetId, views);

        // Suppose onUpdate at time 0 sets lastUpdateTime. An onUpdate 30 seconds later only
        // notifies the list to reread the provider, while one at 61 seconds queues a new load.
        // forceUpdate skips the check.
        if(forceUpdate || System.currentTimeMillis() - lastUpdateTime > 60 * 1000) {
            WidgetUpdateWorker.enqueue(context, type, appWidgetId);
        } else {
            wm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
        }
    }

    @Override
    public Realm getRealm() {
        return realm;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if(appWidgetIds != null) {
            ContentResolver cr = context.getContentResolver();
            for (int appWidgetId : appWidgetIds) {
                WidgetPrefs.clearType(context, appWidgetId);

                cr.delete(WidgetContentProvider.getUri(context, appWidgetId), null, null);
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // This Realm backs getRealm and openBean's read marking. It is closed after the superclass
        // dispatch, so it is usable only during this call.
        realm = Realm.getDefaultInstance();
        if ("com.quabezo.OPEN_ACTION".equals(intent.getAction())) {
            if (intent.getBooleanExtra("com.quabezo.EXTRA_OPEN_LIST", false)) {
                final int type = intent.getIntExtra("com.quabezo.EXTRA_TYPE", 0);
                context.startActivity(new Intent(context,MainActivity.class)
                        .putExtra("com.quabezo.EXTRA_DEFAULT_HOME_PAGE", type == 0 ? 0 : 1)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                );
            } else {
                final int id = intent.getIntExtra("com.quabezo.EXTRA_BEAN", -1);
                final int category = intent.getIntExtra("com.quabezo.EXTRA_BEAN_CATEGORY", -1);
                final int type = intent.getIntExtra("com.quabezo.EXTRA_BEAN_TYPE", -1);
                final String title = intent.getStringExtra("com.quabezo.EXTRA_BEAN_TITLE");
                // Missing extras default to -1, so such clicks are ignored.
                if (id >= 0 && category >= 0 && type >= 0) {
                    openBean(context, new JVBean.BeanInfo(id, category, type, title));
                }
            }
        } else if("com.quabezo.REFRESH_ACTION".equals(intent.getAction())) {
            // The refresh button's extras, the widget id and type, go to the worker unchanged.
            WidgetUpdateWorker.enqueueWithData(context, intent.getExtras());
        }
        super.onReceive(context, intent);
        realm.close();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for(int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, false);
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    private void openBean(Context context, JVBean.BeanInfo beanInfo) {
        if(beanInfo != null) {
            ReadStore.getInstance().markRead(realm, beanInfo.getId());
            Intent intent;
            // Category 13 items open the video player with an empty video built from the item
            // info, and others open BlockActivity. MainActivity sits beneath either one in a fresh
            // task, so Back returns to the main screen.
            if(beanInfo.getCategory() == 13) {
                ReadStore.getInstance().markRead(realm, beanInfo.getId());
                Video video = (Video) JVBean.createEmptyBean(beanInfo);
                intent = VideoPlayerActivity.createIntent(context, video, null);
            } else {
                intent = new Intent(context, BlockActivity.class)
                        .putExtra("beanInfo", beanInfo);
            }
            Intent mainIntent = new Intent(context, MainActivity.class)
                    .putExtra("fromWidget", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            TaskStackBuilder.create(context)
                    .addNextIntent(mainIntent)
                    .addNextIntent(intent)
                    .startActivities();
        }
    }
}
