package com.quabezo.models.api.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.HashMap;
import java.util.Map;

import app.data2.AssetCache;

/** The config's assets, by kind (row: css or js) and name (column), with their cached contents. */
public class Assets implements Parcelable {

    private final Table<String, String, Asset> mAssets;
    private final Map<String, String> mContents = new HashMap<>();

    public Assets(Table<String, String, Asset> assets) {
        mAssets = assets;
    }

    public Table<String, String, Asset> getAssets() {
        return mAssets;
    }

    /** The cached text of an asset, or null before reloadContents found it. */
    public synchronized String getAssetContent(@Asset.Type String type, String name) {
        return mContents.get(type + "/" + name);
    }

    /** Reads the assets' texts from the asset cache, where they are stored by name and kind. */
    public synchronized void reloadContents(Context context) {
        AssetCache cache = AssetCache.getInstance(context);
        mContents.clear();
        for (Table.Cell<String, String, Asset> cell : mAssets.cellSet()) {
            String content = cache.load(cell.getColumnKey(), cell.getRowKey());
            if (content != null) {
                mContents.put(cell.getRowKey() + "/" + cell.getColumnKey(), content);
            }
        }
    }

    protected Assets(Parcel in) {
        mAssets = HashBasedTable.create();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String type = in.readString();
            String name = in.readString();
            mAssets.put(type, name, new Asset(name, in.readString()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
