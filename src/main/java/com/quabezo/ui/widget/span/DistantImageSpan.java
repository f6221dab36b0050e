package com.quabezo.ui.widget.span;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import android.text.style.ImageSpan;

/**
 * The image of a PlaceholderSpan once it has been downloaded: draws the bitmap from the url in
 * place of the placeholder, or keeps the space blank while a spoiler hides it.
 */
public class DistantImageSpan extends ImageSpan implements ContextDependantSpan, Spoilable {
    private final String url;
    private final boolean video;
    private final boolean smiley;
    private boolean hidden;
    private Context context;

    public DistantImageSpan(Activity activity, Bitmap bitmap, String url, boolean video, boolean smiley) {
        super(activity, bitmap, ALIGN_BASELINE);
        this.context = activity;
        this.url = url;
        this.video = video;
        this.smiley = smiley;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isSmiley() {
        return smiley;
    }

    @Override
    public void setContext(Activity context) {
        this.context = context;
    }

    @Override
    public void setHiddenBySpoiler(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // A hidden image keeps its space and draws nothing.
        if (!hidden) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
