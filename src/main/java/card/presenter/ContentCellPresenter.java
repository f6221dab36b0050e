/*
 * Fills content card rows. bindContent writes the type label, title, machines, video marker and
 * download state. bindDetails greys out read items and loads the image at the size that subclasses
 * return from getImageSize. The download button's click action depends on holder.status. That
 * status is computed in bindContent from the premium flag, active downloads and the offline list
 * set through setOfflineBeans. Native ads go to the holder's own binding first, then their
 * background image is loaded at the card's image size.
 */
package card.presenter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.models.ads.AdWrapper;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Chronicle;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.videos.VideoChronicle;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.ui.fragment.premium.CancelDownloadDialogFragment;
import com.quabezo.util.premium.PremiumDownloadManager;
import com.quabezo.util.premium.PremiumManager;

import app.cells.AdViewHolder;
import app.cells.OfflineAdViewHolder;
import app.support.ImageLoader;
import app.util.ViewUtils;

import io.realm.RealmResults;

public abstract class ContentCellPresenter<T extends JVContentBean> extends NativeAdPresenter<T, OfflineAdViewHolder> {

    private String sourceName;
    /**
     * Null until setOfflineBeans is called; while null, every row reports not downloaded.
     */
    private RealmResults<OfflineBean> offlineBeans;

    public ContentCellPresenter(LayoutInflater inflater, String sourceName) {
        super(inflater);
        this.sourceName = sourceName;
    }

    @Override
    public void bindDetails(FragmentActivity activity, OfflineAdViewHolder holder, T content, int viewType, int position) {
        applyFavoriteStyle(activity, holder, content);
        // FIT_XY stretches the image to the exact size it is resized to below.
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

        Point imageSize = getImageSize(activity, holder, viewType, position);
        ImageLoader.with(activity)
                .loadString(content.getImageUrl())
                .resize(imageSize.x, imageSize.y)
                .into(holder.image);
    }

    protected abstract Point getImageSize(FragmentActivity activity, AdViewHolder holder, int viewType, int position);

    @Override
    protected void bindAdWrapper(FragmentActivity activity, OfflineAdViewHolder holder, AdWrapper wrappedAd, int viewType, int position) {
        holder.loadBackgroundImage(activity, wrappedAd, getImageSize(activity, holder, viewType, position));
    }


    public void applyFavoriteStyle(Context context, OfflineAdViewHolder holder, T content) {
        boolean isRead = ReadStore.getInstance().isRead(content.getId());
        holder.title.setTextColor(ContextCompat.getColor(context,
                isRead ? R.color.colorOnSurfaceDark : R.color.colorOnSurface));
        // Passing null removes the filter, so a recycled row showing an unread item is in colour
        // again.
        holder.image.setColorFilter(isRead ? ViewUtils.GRAYSCALE_FILTER : null);
    }

    @Override
    public void bindContent(FragmentActivity activity, OfflineAdViewHolder holder, final T content, int viewType, int position) {
        final String title, typeLabel;

        // Editor items are always labelled as sponsored instead of by type.
        if (content.isEditor()) {
            title = activity.getString(R.string.sponsored);
        } else {
            Chronicle chronicle = null;
            if (content instanceof VideoChronicle) {
                VideoChronicle basicChronicle = (VideoChronicle) content;
                // Only a show id above 0 is looked up. Without a chronicle, including when
                // getChronicle returns null, the type name is used.
                if (basicChronicle.getShow() > 0) {
                    chronicle = Config.getChronicle(basicChronicle.getShow());
                }
            }
            title = chronicle != null ? chronicle.getName() : Config.getTypeName(content.getType());
        }

        typeLabel = title;
        holder.type.setText(typeLabel);
        holder.title.setText(content.getTitle());

        if (ReadStore.getInstance().isRead(content.getId())) {
            holder.type.setTextColor(ContextCompat.getColor(activity, R.color.colorOnSurfaceDark));
        } else {
            holder.type.setTextColor(ContextCompat.getColor(activity, content.isJvTech() ? R.color.jv_tech_darker : R.color.jv_orange));
        }

        setMachinesText(holder.machines, content.getMachines());
        holder.imageVideoPlayButton.setVisibility(content.getCategory() == 13 ? View.VISIBLE : View.GONE);
        // The button exists only in some layouts. Without it no download state is computed.
        if (holder.downloadButton != null) {
            holder.downloadButton.setVisibility(PremiumDownloadManager.isDownloadable(activity, content) ? View.VISIBLE : View.GONE);
            boolean isPremium = PremiumManager.getInstance(activity).isPremium();
            // status: -1 not downloaded, 0 downloading, otherwise the stored offline status
            if (!isPremium || offlineBeans == null) {
                holder.status = -1;
            } else {
                PremiumDownloadManager dlManager = PremiumDownloadManager.getInstance(activity);
                // An active download takes precedence over a stored offline entry for the same id.
                if (dlManager.isDownloading(content.getId())) {
                    holder.status = 0;
                } else {
                    // The first non-null offline entry with a matching id decides the status; no
                    // match means -1.
                    Optional<OfflineBean> optional = Iterables.tryFind(offlineBeans, new Predicate<OfflineBean>() {
                        @Override
                        public boolean apply(OfflineBean input) {
                            return input != null && input.getId() == content.getId();
                        }
                    });
                    holder.status = optional.isPresent() ? optional.get().getStatus() : -1;
                }
            }
            // With ignoreUpdates set, the icon is left as it is, but status is still updated so a
            // click acts on it.
            if (!holder.ignoreUpdates) {
                holder.updateStatusIcon();
            }
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // content_container is the preferred snackbar parent; the activity's root
                    // content view is the fallback.
                    View snackbarParent = activity.findViewById(R.id.content_container);
                    if (snackbarParent == null) {
                        snackbarParent = activity.findViewById(android.R.id.content);
                    }
                    // holder.status is read when the button is clicked, not when the row is bound.
                    if (holder.status == -1) {
                        PremiumManager.getInstance(activity).downloadContent(activity, content, snackbarParent, sourceName);
                    } else if (holder.status == 0) {
                        CancelDownloadDialogFragment.newInstance(new JVBean.BeanInfo(content), sourceName).show(activity.getSupportFragmentManager(), null);
                    } else {
                        PremiumManager.getInstance(activity).showDeleteSnackbar(activity, content, snackbarParent);
                    }

                }
            });
        }
    }

    @Override
    protected void prepareAd(FragmentActivity activity, OfflineAdViewHolder holder, AdWrapper wrappedAd, int viewType, int position) {
        // In CellPresenter.bindAd this runs before bindAdWrapper, so the holder has bound the ad
        // before its background image loads.
        holder.bindAd(activity, wrappedAd, viewType, position);
    }

    public void setOfflineBeans(RealmResults<OfflineBean> offlineBeans) {
        this.offlineBeans = offlineBeans;
    }
}
