package com.quabezo.models.api.config;

import androidx.annotation.StringDef;

import com.google.common.base.Function;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A style sheet or script the article pages embed, by name, with where to fetch it. */
public class Asset {

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Type.CSS, Type.JS})
    public @interface Type {
        String CSS = "css";
        String JS = "js";
    }

    public static final Function<Asset, String> GET_NAME = new Function<Asset, String>() {
        @Override
        public String apply(Asset input) {
            return input == null ? null : input.getName();
        }
    };

    @SerializedName("name")
    private String mName;
    @SerializedName("url")
    private String mUrl;
    // the fetched text, filled from the cache or the network
    private transient volatile String mContent;

    public Asset() {
    }

    public Asset(String name, String url) {
        mName = name;
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
