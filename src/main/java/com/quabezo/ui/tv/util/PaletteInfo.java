/*
 * Derives three colors (a background rgb, a title text color and a body text color) from one
 * Palette swatch, preferring dark vibrant, then vibrant, then the swatch with the highest
 * population. create stores each result in a static LRU cache keyed by game id, and getCached
 * reads it back later. Parceling writes and reads the three ints in the same fixed order. If no
 * swatch is found, all three colors stay 0.
 */
package com.quabezo.ui.tv.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.palette.graphics.Palette;

import com.quabezo.models.api.games.Game;

public class PaletteInfo implements Parcelable {

    /**
     * Shared by all instances and keyed by Game.getId(). With the default entry-count sizing it
     * holds 20 entries and evicts the least recently used.
     */
    private static final LruCache<Integer, PaletteInfo> cache = new LruCache<>(20);

    @ColorInt
    private int rgb;

    @ColorInt
    private int titleTextColor;

    @ColorInt
    private int bodyTextColor;

    /**
     * With a null palette this returns null and leaves the cache alone; otherwise the new result
     * replaces any earlier entry for the same game id.
     */
    public static PaletteInfo create(@NonNull Game game, Palette palette) {
        PaletteInfo paletteInfo = null;

        if (palette != null) {
            paletteInfo = new PaletteInfo(palette);
            cache.put(game.getId(), paletteInfo);
        }

        return paletteInfo;
    }

    public static PaletteInfo getCached(@NonNull Game game) {
        // Returns null for a game that was never created through create or has been evicted.
        return cache.get(game.getId());
    }

    public PaletteInfo(Palette palette) {

        Palette.Swatch swatch = palette.getDarkVibrantSwatch();
        if (swatch == null) {
            swatch = palette.getVibrantSwatch();
        }

        // if swatches were not found, we lookup amongst existing ones the one with the highest population
        if (swatch == null) {
            Palette.Swatch topPopulationSwatch = null;
            // Null swatches are skipped, and the strict greater-than keeps the first of equal
            // populations; populations 5, 9, 9 select the first swatch with 9.
            for (Palette.Swatch swatchItem : palette.getSwatches()) {
                if (swatchItem != null
                        && (topPopulationSwatch == null
                        || swatchItem.getPopulation() > topPopulationSwatch.getPopulation())) {
                    topPopulationSwatch = swatchItem;
                }
            }
            swatch = topPopulationSwatch;
        }

        // When the palette has no usable swatch the fields keep their default 0.
        if (swatch != null) {
            this.rgb = swatch.getRgb();
            this.titleTextColor = swatch.getTitleTextColor();
            this.bodyTextColor = swatch.getBodyTextColor();
        }
    }

    public int getRgb() {
        return rgb;
    }

    public int getBodyTextColor() {
        return bodyTextColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order rgb, title, body must match the read order in the Parcel constructor.
        dest.writeInt(this.rgb);
        dest.writeInt(this.titleTextColor);
        dest.writeInt(this.bodyTextColor);
    }

    protected PaletteInfo(Parcel in) {
        this.rgb = in.readInt();
        this.titleTextColor = in.readInt();
        this.bodyTextColor = in.readInt();
    }

    public static final Parcelable.Creator<PaletteInfo> CREATOR = new Parcelable.Creator<PaletteInfo>() {
        @Override
        public PaletteInfo createFromParcel(Parcel source) {
            return new PaletteInfo(source);
        }

        @Override
        public PaletteInfo[] newArray(int size) {
            return new PaletteInfo[size];
        }
    };
}
