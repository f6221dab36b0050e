/*
 * Connects a native ad to the views of an AdViewHolder. The holder's admobContainer is the
 * NativeAdView. bindAdView registers the media view or image, the title and the call-to-action as
 * its assets. Overrides must call super so these assets stay registered.
 */
package card.presenter;

import android.view.LayoutInflater;

import androidx.annotation.CallSuper;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.cells.AdViewHolder;

public abstract class NativeAdPresenter<T, VH extends AdViewHolder> extends CellPresenter<T, VH> {

    public NativeAdPresenter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    protected NativeAdView getNativeAdView(VH holder, int viewType) {
        return holder.admobContainer;
    }

    @Override
    @CallSuper
    protected void bindAdView(final NativeAdView adView, final VH holder, final NativeAd nativeAd, final int viewType) {
        MediaView media = holder.media;
        // Layouts with a MediaView register it; otherwise the holder's image is registered as the
        // icon.
        if (media != null) {
            adView.setMediaView(media);
        } else {
            adView.setIconView(holder.image);
        }
        adView.setHeadlineView(holder.title);
        adView.setCallToActionView(holder.callToAction);
    }
}
