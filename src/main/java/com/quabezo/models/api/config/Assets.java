/*
 * Keeps the config's assets in a Guava table keyed by kind, then by name. Only kind, name and URL
 * cross a parcel, so fetched texts are lost there. reloadContents refills them from AssetCache and
 * posts an AssetLoadEvent for every asset on the default EventBus.
 */
package com.quabezo.models.api.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import com.quabezo.models.events.api.AssetLoadEvent;

import org.greenrobot.eventbus.EventBus;

import app.data2.AssetCache;

/** The config's assets, by kind (row: css or js) and name (column), with their cached contents. */
public class Assets implements Parcelable {

    private final Table<String, String, Asset> mAssets;

    public Assets() {
        this(HashBasedTable.<String, String, Asset>create());
    }

    public Assets(Table<String, String, Asset> assets) {
        mAssets = assets;
    }

    public Table<String, String, Asset> getAssets() {
        return mAssets;
    }

    /** The text of an asset, or null while it was neither cached nor fetched. */
    public String getAssetContent(@Asset.Type String type, String name) {
        // Table.get returns null when either key is absent, so an unknown kind or name gives null,
        // just as an asset with no loaded text does.
        Asset asset = mAssets.get(type, name);
        return asset == null ? null : asset.getContent();
    }

    /** Takes each asset's text from the cache, then asks for a fresh copy from the network. */
    public void reloadContents(Context context) {
        AssetCache cache = AssetCache.getInstance(context);
        for (Table.Cell<String, String, Asset> cell : mAssets.cellSet()) {
            Asset asset = cell.getValue();
            // The cache takes the name first and the kind second, the reverse of the table's
            // row-then-column order.
            String cached = cache.load(cell.getColumnKey(), cell.getRowKey());
            if (cached != null) {
                asset.setContent(cached);
            }
            // Posted for each asset whether or not the cache held a copy.
            EventBus.getDefault().post(new AssetLoadEvent(asset, cell.getRowKey()));
        }
    }

    protected Assets(Parcel in) {
        mAssets = HashBasedTable.create();
        // The count written first tells how many type, name and URL triples follow; the reads must
        // stay in the order writeToParcel writes them.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String type = in.readString();
            String name = in.readString();
            mAssets.put(type, name, new Asset(name, in.readString()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Table.size counts cells, one per asset, which matches the number of triples the loop
        // below writes.
        dest.writeInt(mAssets.size());
        for (Table.Cell<String, String, Asset> cell : mAssets.cellSet()) {
            dest.writeString(cell.getRowKey());
            dest.writeString(cell.getColumnKey());
            dest.writeString(cell.getValue().getUrl());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Assets> CREATOR = new Creator<Assets>() {
        @Override
        public Assets createFromParcel(Parcel in) {
            return new Assets(in);
        }

        @Override
        public Assets[] newArray(int size) {
            return new Assets[size];
        }
    };
}
