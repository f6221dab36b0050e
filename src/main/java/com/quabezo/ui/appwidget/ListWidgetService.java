/*
 * Feeds the rows of the widget's list. The service reads the widget type and id from the binding
 * intent and gives them to a factory. On each data refresh the factory queries
 * WidgetContentProvider for that widget's URI and copies the rows into WidgetBean objects. The
 * list host then asks the factory for a count and for each row's views: every row but the last
 * shows one item, and the last row is a load-more button.
 */
package com.quabezo.ui.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Binder;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.gardenor.util.collection.IterUtil;

import app.support.FrenchDateUtils;
import app.support.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        final int type = intent.getIntExtra("com.quabezo.EXTRA_TYPE", 0);
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        return new ListFactory(this, type, appWidgetId);
    }

    private static class ListFactory implements RemoteViewsFactory {

        private Context context;
        private int type;
        private int appWidgetId;
        /**
         * Stays null until the first onDataSetChanged, and becomes null again when the query
         * returns no cursor; getCount treats null and empty alike.
         */
        private List<WidgetBean> beans;

        ListFactory(Context context, int type, int appWidgetId) {
            this.context = context.getApplicationContext();
            this.type = type;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public int getCount() {
            // An empty or missing list gives 0 rows, so no load-more row appears either. With 5
            // beans the count is 6, and position 5 is the load-more row.
            return IterUtil.isEmpty(beans) ? 0 : beans.size() + 1; // +1 for load more
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(context.getPackageName(), R.layout.widget_progress);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            final RemoteViews views;
            // The fill-in intent merges into the list's pending intent template from
            // WidgetProvider.updateWidget. EXTRA_OPEN_LIST makes WidgetProvider.onReceive open the
            // main screen instead of a single item.
            if (position == getCount() - 1) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_load_more);
                views.setOnClickFillInIntent(R.id.load_more, new Intent()
                        .putExtra("com.quabezo.EXTRA_OPEN_LIST", true)
                        .putExtra("com.quabezo.EXTRA_TYPE", type)
                );
            }
            else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_cell);
                // A position outside the list gets the cell layout with no content.
                if (beans != null && !beans.isEmpty() && position < beans.size()) {
                    WidgetBean bean = beans.get(position);
                    final int imageSize = context.getResources().getDimensionPixelSize(R.dimen.widget_cell_image_size);
                    try {
                        // get() fetches the bitmap synchronously, which a RemoteViewsFactory may
                        // do in getViewAt. A null bitmap and an IOException both fall back to a
                        // placeholder of the same size.
                        Bitmap bmp = ImageLoader.with(context)
                                .loadString(bean.getImageUrl())
                                .resize(imageSize, imageSize).scaleType(ImageView.ScaleType.CENTER_CROP).get();
                        if(bmp == null) {
                            views.setImageViewResource(R.id.image, ImageLoader.getPlaceholderRes(context, imageSize, imageSize));
                        } else {
                            views.setImageViewBitmap(R.id.image, bmp);
                        }
                    } catch (IOException e) {
                        Log.w("ListProvider", "Unable to load image", e);
                        views.setImageViewResource(R.id.image, ImageLoader.getPlaceholderRes(context, imageSize, imageSize));
                    }
                    views.setTextViewText(R.id.type, bean.isEditor() ? context.getString(R.string.sponsored) : Config.getTypeName(bean.getType()));
                    views.setTextViewText(R.id.publish_date, "| " + FrenchDateUtils.formatShortDate(bean.getPublishDate()));


                    views.setTextViewText(R.id.title, bean.getTitle());
                    // These extras are what WidgetProvider.onReceive reads to open the item. It
                    // ignores the click if the id, category or type is missing.
                    views.setOnClickFillInIntent(R.id.cell, new Intent()
                        .putExtra("com.quabezo.EXTRA_BEAN", bean.getId())
                        .putExtra("com.quabezo.EXTRA_BEAN_CATEGORY", bean.getCategory())
                        .putExtra("com.quabezo.EXTRA_BEAN_TYPE", bean.getType())
                        .putExtra("com.quabezo.EXTRA_BEAN_TITLE", bean.getTitle())
                    );
                }
            }
            return views;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onCreate() {}

        @Override
        public void onDataSetChanged() {
            // Clearing the calling identity makes the provider query run as this app rather than
            // as the binder caller that triggered the refresh.
            long identity = Binder.clearCallingIdentity();
            Cursor c = null;
            try {
                c = context.getContentResolver().query(
                    WidgetContentProvider.getUri(context, appWidgetId),
                    WidgetBean.COLUMNS,
                    null, null, null, null);
                // The provider returns null when it has no cached list for this widget, so the
                // list shows its empty view.
                if(c == null) {
                    beans = null;
                } else {
                    beans = new ArrayList<>(c.getCount());
                    while(c.moveToNext()) {
                        beans.add(new WidgetBean(c));
                    }
                }
            } finally {
                if(c != null) c.close();
            }
            Binder.restoreCallingIdentity(identity);
        }

        @Override
        public void onDestroy() {}
    }
}
