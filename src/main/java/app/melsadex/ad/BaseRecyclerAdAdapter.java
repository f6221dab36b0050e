/*
 * Inserts one ad row into a RecyclerView adapter at a settable position and maps every other
 * position to the subclass's own items. Positions after the ad are reduced by one before the
 * wrapped methods are called. The ad row gets its own view type, holder and layout. While the
 * position is null, as it is at the start, every call passes through unchanged. Window attach and
 * detach events record whether the ad holder is on screen, and setAdInserted decides whether the
 * ad view is collapsed when it is bound.
 */
package app.melsadex.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ad.container.AdCallback;
import ad.container.ExpandableAdapterAdContainer;

import logging.Logger;

import app.util.ResourceUtils;

import tv.melsadex.sdk.adContent.views.AdapterAdContentView;

public abstract class BaseRecyclerAdAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements InsertableAdapter {

    private static final String TAG = "BaseRecyclerViewAdapter";

    private boolean adAttached;
    private boolean adInserted;
    private ExpandableAdapterAdContainer adSession;
    private AdCallback adCallback;
    @Nullable
    private Integer adPosition;

    final public void bindAdView(AdapterAdContentView adView) {

        // Until the ad is inserted its view is collapsed to one pixel tall, so the row exists
        // without showing. An inserted ad keeps whatever height its layout params already have.
        if (!adInserted) {
            Logger.debug(TAG, "Ad Not inserted, setting default height");
            adView.getLayoutParams().height = 1;
            adView.requestLayout();
        } else {
            Logger.debug(TAG, "Ad inserted");
        }

        // The session is set as the layout listener on every bind, whether the view is collapsed
        // or not. If no session has been set, this passes null.
        adView.setLayoutListener(adSession, true);
    }
    @Override
    final public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    final public void setAdSession(ExpandableAdapterAdContainer session) {
        adSession = session;
    }

    @Override
    final public void setAdInserted(boolean inserted) {
        adInserted = inserted;
    }

    @Override
    final public int getItemCount() {
        // An ad position past the end of the list is not counted. Example: with 5 wrapped items,
        // position 5 gives 6 rows with the ad last, and position 6 gives 5 rows.
        if (adPosition == null || adPosition > this.getWrappedCount()) {
            return getWrappedCount();
        }

        return getWrappedCount() + 1;
    }

    @Override
    final public long getItemId(final int position) {
        if (adPosition == null) {
            return getWrappedItemId(position);
        }

        if (position > adPosition) {
            return getWrappedItemId(position - 1);
        }

        if (position == adPosition) {
            return (long) position;
        }
        return getWrappedItemId(position);
    }

    public abstract long getWrappedItemId(final int position);

    @Override
    final public int getItemViewType(final int position) {

        if (adPosition == null) {
            return getWrappedViewType(position);
        }

        if (position > adPosition) {
            return getWrappedViewType(position - 1);
        }

        if (position == adPosition) {
            // view type reserved for the ad row
            return 19101991;
        }
        return getWrappedViewType(position);
    }

    @Override
    public final boolean isAdAttached() {
        return adAttached;
    }

    @Override
    public void reset() {
        // reset sets the position to 0, not null, so afterwards the first row is treated as the ad
        // row until a new position is set.
        this.adPosition = 0;
        this.adSession = null;
        this.adCallback = null;
        this.setAdInserted(false);
    }

    public abstract int getWrappedViewType(int position);
    public abstract void bindWrappedViewHolder(VH holder, int position);
    public abstract VH createWrappedViewHolder(ViewGroup parent, int position);

    @Override
    final public void onBindViewHolder(VH holder, int position) {

        if (adPosition == null) {
            bindWrappedViewHolder(holder, position);
        } else if (position == adPosition) {
            // If the holder at the ad position is not an AdViewHolder, nothing is bound.
            if (holder instanceof AdViewHolder) {
                bindAdView(((AdViewHolder) holder).adContentView);
            }
        } else if (position < adPosition) {
            bindWrappedViewHolder(holder, position);
        } else {
            bindWrappedViewHolder(holder, position - 1);
        }
    }

    @Override
    final public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 19101991) {

            final View adView = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceUtils.getIdentifier(parent.getContext(), "layout", "melsadex_ad_view_adapter"), parent,
                    false);
            // The cast is unchecked, so for the ad view type the caller receives an AdViewHolder
            // whatever VH is.
            return (VH) new AdViewHolder(adView);
        } else {
            return createWrappedViewHolder(parent, viewType);
        }
    }

    final public void onViewAttachedToWindow(VH holder) {
        if (holder instanceof AdViewHolder) {
            // The ad holder skips the base attach handler, but onWrappedAttached below still
            // receives it, like every other holder.
            adAttached = true;
        } else {
            super.onViewAttachedToWindow(holder);
        }
        onWrappedAttached(holder);
    }

    final public void onViewDetachedFromWindow(VH holder) {
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).adContentView.clearAnimation();
            Logger.debug(TAG, "onViewDetachedFromWindow");
            adAttached = false;
        } else {
            super.onViewDetachedFromWindow(holder);
        }
        onWrappedDetached(holder);
    }

    public abstract void onWrappedAttached(VH holder);

    public abstract void onWrappedDetached(VH holder);

    public abstract int getWrappedCount();

    final public void setAdCallback(AdCallback callback) {
        adCallback = callback;
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * The item view itself is cast, so the root of the inflated ad layout must be an
         * AdapterAdContentView.
         */
        AdapterAdContentView adContentView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContentView = (AdapterAdContentView) itemView;
        }
    }
}
