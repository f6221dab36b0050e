/*
 * Base for presenters that create and fill RecyclerView rows for content or for ads. bind fills a
 * content row by calling bindContent and then bindDetails, but skips null content unless
 * isBindable allows it. bindAd branches on the ad object's type. A Google native ad is wrapped,
 * passed through the prepareAd and bindAdWrapper hooks, and attached to the NativeAdView a
 * subclass supplies. An AdManagerAdView is placed directly inside the row, and anything else hides
 * the row. Static helpers fill machine and genre text and load images with a placeholder fallback.
 */
package card.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.models.ads.AdWrapper;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Genre;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.view.TextViewUtil;

import app.support.ImageLoader;
import app.support.DataVideoUtilsKt;

import java.util.List;

public abstract class CellPresenter<T, VH extends RecyclerView.ViewHolder> {

    protected LayoutInflater inflater;

    public CellPresenter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @LayoutRes
    public abstract int getLayoutRes(int viewType);

    @LayoutRes
    protected int getAdLayoutRes(int viewType) {
        return 0;
    }

    public abstract void bindContent(FragmentActivity activity, VH holder, T content, int viewType, int position);

    public abstract void bindDetails(FragmentActivity activity, VH holder, T content, int viewType, int position);

    protected void prepareAd(FragmentActivity activity, VH holder, AdWrapper wrappedAd, int viewType, int position) {
        // does nothing by default
    }

    protected void bindAdWrapper(FragmentActivity activity, VH holder, AdWrapper wrappedAd, int viewType, int position) {
        // does nothing by default
    }

    protected NativeAdView getNativeAdView(VH holder, int viewType) {
        return null;
    }

    protected void bindAdView(NativeAdView adView, VH holder, com.google.android.gms.ads.nativead.NativeAd nativeAd, int viewType) {
        // does nothing
    }

    /**
     * With the default getNativeAdView returning null, a native ad binds nothing here.
     */
    protected void bindNativeAdView(VH holder, com.google.android.gms.ads.nativead.NativeAd nativeAd, int viewType) {
        NativeAdView adView = getNativeAdView(holder, viewType);
        if (adView != null) {
            bindAdView(adView, holder, nativeAd, viewType);
            // setNativeAd is posted, so it runs on the UI thread after the current bind returns,
            // once bindAdView has registered the asset views.
            holder.itemView.post(() -> bindNativeAd(adView, nativeAd, holder));
        }
    }

    public View createView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return inflater.inflate(getLayoutRes(viewType), parent, false);
    }

    public View createAdView(ViewGroup parent, int viewType) {
        int layoutRes = getAdLayoutRes(viewType);
        return layoutRes > 0 ? inflater.inflate(layoutRes, parent, false) : null;
    }

    protected boolean isBindable() {
        return false;
    }

    public void bind(FragmentActivity activity, VH holder, T content, int viewType, int position) {
        // A subclass returning true from isBindable must handle null content in both bindContent
        // and bindDetails.
        if (content != null || isBindable()) {
            bindContent(activity, holder, content, viewType, position);
            bindDetails(activity, holder, content, viewType, position);
        }
    }

    public void bindAd(FragmentActivity activity, VH holder, Object object, int viewType, int position) {
        if (object instanceof com.google.android.gms.ads.nativead.NativeAd) {
            AdWrapper wrappedAd = new AdWrapper(activity, (com.google.android.gms.ads.nativead.NativeAd) object);
            // The row is made visible again because a recycled row may have been hidden by an
            // earlier call that got no usable ad.
            holder.itemView.setVisibility(View.VISIBLE);
            prepareAd(activity, holder, wrappedAd, viewType, position);
            bindAdWrapper(activity, holder, wrappedAd, viewType, position);
            // The ad taken back out of the wrapper is the one registered with the NativeAdView.
            bindNativeAdView(holder, (com.google.android.gms.ads.nativead.NativeAd) wrappedAd.getWrappedAd(), viewType);
        } else if (object instanceof AdManagerAdView) {
            holder.itemView.setVisibility(View.VISIBLE);
            // The row's itemView must be a ViewGroup here. Its old children, including an earlier
            // ad, are removed first.
            ViewGroup container = (ViewGroup) holder.itemView;
            container.removeAllViews();
            View adView = (View) object;
            // A View can have only one parent, and addView throws IllegalStateException for a view
            // that still has one. So the ad is detached from any row that showed it before.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        } else {
            // Null and any other object type hide the row.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public static void setMachinesText(final TextView machineTextView, final List<Integer> machinesList) {
        if (machineTextView != null) {
            // Clearing the text keeps a recycled view from showing an earlier item's machines.
            if (IterUtil.isEmpty(machinesList)) {
                machineTextView.setText("");
            } else {
                // Each machine id is mapped through Config.MACHINE_ALIAS_CONVERTER and the results
                // are joined, so two ids give "alias1 | alias2".
                machineTextView.setText(TextUtils.join(" | ", Iterables.transform(machinesList, Config.MACHINE_ALIAS_CONVERTER)));
            }
        }
    }

    private static void bindNativeAd(NativeAdView adView, com.google.android.gms.ads.nativead.NativeAd nativeAd, RecyclerView.ViewHolder holder) {
        try {
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            // A failed setNativeAd hides the row instead of showing an ad that is only partly
            // bound.
            Log.e("CellPresenter", "Unable to associated AdMob ad", e);
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public static void bindGenres(Context context, TextView technicalSheetGenresTextView, List<Integer> genres, int color, boolean isBold) {
        if (genres != null && !genres.isEmpty()) {
            technicalSheetGenresTextView.setVisibility(View.VISIBLE);
            StringBuilder genreBuilder = new StringBuilder();
            // Unknown ids are logged and skipped. The comma goes only between names that were
            // found, so ids [a, unknown, b] give "A, B".
            for (int i = 0; i < genres.size(); i++) {
                Genre genre = Config.getGenre(genres.get(i));
                if (genre != null) {
                    if (genreBuilder.length() > 0) {
                        genreBuilder.append(", ");
                    }
                    genreBuilder.append(genre.getName());
                } else {
                    Log.w("Genres", "Le genre id '" + genres.get(i) + "' ne correspond à aucun genre.");
                }
            }
            final String genrePrefix = context.getString(R.string.genre_prefix);
            // The text is the prefix, a space and then the names. The prefix is passed as the part
            // to colour, and passed again as the part to make bold when isBold is set.
            Spannable text = TextViewUtil.setColoredText(technicalSheetGenresTextView, genrePrefix + " " + genreBuilder.toString(), genrePrefix, ContextCompat.getColor(context, color));
            technicalSheetGenresTextView.setText(isBold ? TextViewUtil.setBoldText(technicalSheetGenresTextView, text, text.toString(), genrePrefix) : text);
        } else {
            technicalSheetGenresTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The image is resized to mediaListImageSize in width, with 0 passed as the height.
     */
    public static void loadImage(final Context context, final ImageView image, final String url, final int mediaListImageSize) {
        Target callback = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // A loaded bitmap keeps its proportions, is aligned to the top and wraps its
                // height. Both the placeholder states stretch to fill the parent height.
                image.setScaleType(ImageView.ScaleType.FIT_START);
                DataVideoUtilsKt.setViewHeight(image, ViewGroup.LayoutParams.WRAP_CONTENT);
                image.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                DataVideoUtilsKt.setViewHeight(image, ViewGroup.LayoutParams.MATCH_PARENT);
                image.setImageResource(ImageLoader.getPlaceholderRes(context, mediaListImageSize, 0));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                DataVideoUtilsKt.setViewHeight(image, ViewGroup.LayoutParams.MATCH_PARENT);
                image.setImageResource(ImageLoader.getPlaceholderRes(context, mediaListImageSize, 0));
            }
        };
        // Picasso keeps only a weak reference to a Target, so storing it as the view's tag keeps
        // the callback alive until the load ends.
        image.setTag(callback);
        ImageLoader.with(context)
                .loadString(url)
                .resize(mediaListImageSize, 0)
                .intoTarget(callback);
    }
}
