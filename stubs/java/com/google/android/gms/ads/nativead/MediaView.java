// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    private MediaContent mediaContent;

    public MediaView(Context context) { super(context); }
    public MediaView(Context context, @Nullable AttributeSet attrs) { super(context, attrs); }
    public MediaView(Context context, @Nullable AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setMediaContent(@Nullable MediaContent content) { mediaContent = content; }
    @Nullable public MediaContent getMediaContent() { return mediaContent; }
    /**
     * Ignores the type here, whereas the SDK applies it to how the view scales image media.
     */
    public void setImageScaleType(ImageView.ScaleType type) {}
}
