/*
 * Wraps a ListView adapter so that one ad view appears at a set position among the wrapped items.
 * Each method maps the outer position to the wrapped one by subtracting one after the ad, and
 * answers the ad position itself with ad values. Data-set observers are registered on the wrapped
 * adapter, so change notices reach the ListView through it. One ad view is inflated in the
 * constructor and reused. It stays collapsed to one pixel until the ad is marked inserted. Whether
 * it counts as attached is read from the ListView's visible range.
 */
package app.melsadex.ad;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.container.ExpandableAdapterAdContainer;

import logging.Logger;

import app.util.ResourceUtils;

import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.adContent.views.AdapterAdContentView;

public class ListAdAdapter extends BaseAdapter implements SectionIndexer, InsertableAdapter {

    @NonNull
    private final BaseAdapter wrapped;
    private ListView listView;
    private Context context;
    private LayoutInflater inflater;
    private ExpandableAdapterAdContainer adSession;

    @Nullable
    private AdapterAdContentView adView;
    /**
     * Defaults to 0, so until setAdPosition is called the first row is the ad.
     */
    private int adPosition;
    private boolean adInserted;

    public ListAdAdapter(@NonNull Context context, @NonNull BaseAdapter wrappedAdapter, ListView listView){
        this.context = context;
        this.wrapped = wrappedAdapter;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        // adInserted is false when bindAdView runs below, so the new view starts collapsed.
        // adSession is still null at this point.
        adInserted = false;

        adView = (AdapterAdContentView) inflater.inflate(ResourceUtils.getIdentifier(this.context, "layout", "melsadex_ad_view_adapter"), null);
        if(adView != null){
            adView.setId(ResourceUtils.getIdentifier(this.context, "id", "melsadex_NativeVideoLayout"));
        }
        this.bindAdView(adView);
    }

    public void bindAdView(AdapterAdContentView adAdapterView){
        if(!adInserted){
            Logger.debug("MelsadexInReadAdapter", "Ad Not inserted, setting default height");
            // A view inflated with a null parent has no layout params, so new list params are
            // created here instead of editing the old ones.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = 1;
            adAdapterView.setLayoutParams(layoutParams);
            adAdapterView.requestLayout();
        }else {
            Logger.debug("MelsadexInReadAdapter", "Ad inserted");
        }

        adAdapterView.setLayoutListener(adSession, true);
    }

    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    public void invalidate() {
        this.notifyDataSetInvalidated();
    }

    public void notifyChanged(){
        this.notifyDataSetChanged();
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdSession(ExpandableAdapterAdContainer session) {
        adSession = session;
    }

    public void setAdInserted(boolean inserted) {
        adInserted = inserted;
    }

    @Override
    public int getCount() {
        // An ad position past the last wrapped item is not counted. Example: 4 items with position
        // 4 give 5 rows, and position 5 gives 4.
        if (adPosition > wrapped.getCount()) {
            return wrapped.getCount();
        }
        return wrapped.getCount() + 1;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Drop-down views come from the wrapped adapter at the unshifted position.
        return wrapped.getDropDownView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        if (position == adPosition) {
            // The item for the ad row is the boxed integer -1, not a wrapped item.
            return -1;
        }
        if (position > adPosition) {
            return wrapped.getItem(position - 1);
        }
        return wrapped.getItem(position);
    }

    @Override
    public int getItemCount() {
        return this.getCount();
    }

    @Override
    public long getItemId(int position) {
        if (position > adPosition) {
            return wrapped.getItemId(position - 1);
        } else if (position == adPosition) {
            return position;
        }
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == adPosition) {
            // The ad type is one past the wrapped type range, which matches the extra slot in
            // getViewTypeCount. Example: wrapped types 0 and 1 make the ad type 2 and the count 3.
            return wrapped.getViewTypeCount();
        }
        if (position > adPosition) {
            return wrapped.getItemViewType(position - 1);
        }
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getPositionForSection(int section) {
        if (wrapped instanceof SectionIndexer) {
            return ((SectionIndexer) wrapped).getPositionForSection(section);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The ad row maps to the wrapped item just before it, and later rows shift back by one.
        // Example: with the ad at 3, row 3 and row 2 both give wrapped 2, and row 5 gives wrapped
        // 4. With the ad at 0, row 0 stays 0, so the index never goes negative.
        if (position >= adPosition && position > 0) {
            position -= 1;
        }
        if (wrapped instanceof SectionIndexer) {
            return ((SectionIndexer) wrapped).getSectionForPosition(position);
        }
        return 0;
    }

    @NonNull
    @Override
    public Object[] getSections() {
        // An empty array is returned when the wrapped adapter is not a SectionIndexer.
        Object[] defaultSections = new Object[0];
        if (wrapped instanceof SectionIndexer) {
            return ((SectionIndexer) wrapped).getSections();
        }
        return defaultSections;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if(position == adPosition){
            if(this.adView == null) {
                this.adView = (AdapterAdContentView) this.inflater.inflate(ResourceUtils.getIdentifier(this.context, "layout", "melsadex_ad_view_adapter"), null);
                this.adView.setId(ResourceUtils.getIdentifier(this.context, "id", "melsadex_NativeVideoLayout"));
            }
            // The view is rebound on each request, so its collapsed height follows the current
            // inserted flag and session.
            this.bindAdView(this.adView);
            return this.adView;

        }
        if(position > adPosition){
            position -= 1;
        }

        // Each time a wrapped row is built while an inserted ad lies outside the visible range,
        // the session receives onDetached, so it can be told this more than once.
        if(this.adSession != null && !this.isAdAttached() && this.adInserted){
            this.adSession.onDetached((Bundle) null);
        }

        // An ad view handed back as convertView is not passed on to the wrapped adapter
        if(convertView instanceof AdContentView){
            return wrapped.getView(position, null, parent);
        }

        return wrapped.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // One extra type for the ad row.
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        if (position == adPosition) {
            // The ad row is always enabled, whatever the wrapped adapter reports.
            return true;
        }
        if (position > adPosition) {
            return wrapped.isEnabled(position - 1);
        }
        return wrapped.isEnabled(position);
    }

    @Override
    public boolean isAdAttached() {
        int start = this.listView.getFirstVisiblePosition();
        int end = this.listView.getLastVisiblePosition();
        // Both ends are inclusive, so a row that is only partly on screen still counts as
        // attached.
        return start <= adPosition && adPosition <= end;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Observers are registered on the wrapped adapter, so its own notify is what reaches the
        // ListView.
        wrapped.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Only the wrapped adapter is notified, because it holds every observer registered here.
        wrapped.notifyDataSetInvalidated();
    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    /**
     * Nothing is reset. The ad position, session and view are kept.
     */
    @Override
    public void reset() {
    }
}
