/*
 * One campaign, parcelable so it can travel in intents and bundles. The nested period, skin and
 * loader are parceled with their own class loaders, and panels go through Panel.CREATOR. getAssets
 * flattens the loader's and panels' urls into the list of files to fetch, skipping empty ones.
 */
package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One campaign of the campaigns document: {@code {"id": 12, "name": ..., "period": {...},
 * "skin": {...}, "loader": {...}, "panels": [...]}}.
 */
public class EasyImmersiveAd implements Parcelable {
    private int id;
    private String name;
    private Period period;
    private Skin skin;
    private Loader loader;
    private List<Panel> panels;

    /**
     * Field order must match writeToParcel exactly: id, name, period, skin, loader, panels.
     */
    protected EasyImmersiveAd(Parcel in) {
        id = in.readInt();
        name = in.readString();
        period = in.readParcelable(Period.class.getClassLoader());
        skin = in.readParcelable(Skin.class.getClassLoader());
        loader = in.readParcelable(Loader.class.getClassLoader());
        // A null panel list written by writeTypedList comes back as null here, so readers must
        // still check for null after unparceling.
        panels = in.createTypedArrayList(Panel.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Period getPeriod() {
        return period;
    }

    public Skin getSkin() {
        return skin;
    }

    public Loader getLoader() {
        return loader;
    }

    public List<Panel> getPanels() {
        return panels;
    }

    /**
     * The files the ad shows from disk: the loader's images, and each panel's video and
     * call-to-action image. Child videos are streamed, so they are not in it.
     */
    public List<DownloadableAsset> getAssets() {
        // Order is the loader background, then the loader image, then for each panel its video
        // followed by its call-to-action image. Example: a loader with both urls and two panels,
        // where the second panel's image is empty, gives 5 entries: background, image, video1,
        // cta1, video2.
        List<DownloadableAsset> assets = new ArrayList<>();
        if (loader != null) {
            add(assets, loader.getBackground(), DownloadableAsset.TYPE_IMAGE);
            add(assets, loader.getImage(), DownloadableAsset.TYPE_IMAGE);
        }
        if (panels != null) {
            for (Panel panel : panels) {
                add(assets, panel.getMediaUrl(), DownloadableAsset.TYPE_VIDEO);
                if (panel.getCallToAction() != null) {
                    add(assets, panel.getCallToAction().getImage(), DownloadableAsset.TYPE_IMAGE);
                }
            }
        }
        return assets;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so missing urls never produce an entry.
     */
    private static void add(List<DownloadableAsset> assets, String url, int assetType) {
        if (!TextUtils.isEmpty(url)) {
            assets.add(new DownloadableAsset(url, assetType));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // A null period, skin or loader is written as a null marker and read back as null.
        dest.writeParcelable(period, flags);
        dest.writeParcelable(skin, flags);
        dest.writeParcelable(loader, flags);
        dest.writeTypedList(panels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EasyImmersiveAd> CREATOR = new Creator<EasyImmersiveAd>() {
        @Override
        public EasyImmersiveAd createFromParcel(Parcel in) {
            return new EasyImmersiveAd(in);
        }

        @Override
        public EasyImmersiveAd[] newArray(int size) {
            return new EasyImmersiveAd[size];
        }
    };
}
