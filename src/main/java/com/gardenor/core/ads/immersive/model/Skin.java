/*
 * Parcelable look of an ad whose color strings are turned into color ints on each call with
 * Color.parseColor. The named "colors" map is parceled as a Bundle of strings. A name missing from
 * the map falls back to the text color.
 */
package com.gardenor.core.ads.immersive.model;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import java.util.HashMap;
import java.util.Map;

/**
 * The look of an ad: {@code {"color": "black", "textColor": "#FFFFFF", "backgroundColor": "#000000",
 * "colors": {"bottomArrow": "#FFFFFF", "callToAction": "#FFFFFF"}}}. "color" names the tone of the
 * background; a color missing from "colors" is the text color.
 */
public class Skin implements Parcelable {
    private String color;
    private String textColor;
    private String backgroundColor;
    private Map<String, String> colors;

    /**
     * writeToParcel always writes a Bundle, empty when colors is null, so after unparceling colors
     * is a non-null map, possibly empty.
     */
    protected Skin(Parcel in) {
        color = in.readString();
        textColor = in.readString();
        backgroundColor = in.readString();
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        colors = new HashMap<>();
        for (String key : bundle.keySet()) {
            colors.put(key, bundle.getString(key));
        }
    }

    public String getColor() {
        return color;
    }

    /**
     * Example: with colors {"bottomArrow": "#FFFFFF"}, getColor("callToAction") finds no entry and
     * returns getTextColor(). A null map takes the same path.
     */
    @ColorInt
    public int getColor(String name) {
        String value = colors == null ? null : colors.get(name);
        // Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names; any other string
        // throws IllegalArgumentException.
        return value == null ? getTextColor() : Color.parseColor(value);
    }

    @ColorInt
    public int getTextColor() {
        return Color.parseColor(textColor);
    }

    @ColorInt
    public int getBackgroundColor() {
        return Color.parseColor(backgroundColor);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeString(textColor);
        dest.writeString(backgroundColor);
        // The map is copied into a Bundle of strings so the constructor can rebuild it key by key.
        Bundle bundle = new Bundle();
        if (colors != null) {
            for (Map.Entry<String, String> entry : colors.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Skin> CREATOR = new Creator<Skin>() {
        @Override
        public Skin createFromParcel(Parcel in) {
            return new Skin(in);
        }

        @Override
        public Skin[] newArray(int size) {
            return new Skin[size];
        }
    };
}
