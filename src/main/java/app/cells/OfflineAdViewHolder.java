/*
 * Ad cell that also shows an offline-save status icon for one bean id. The status has two sources:
 * a Realm change listener over the stored OfflineBean results, and download manager bus events for
 * queued and canceled downloads. Both sources redraw the icon only when the status actually
 * changes and ignoreUpdates is false. Matching uses the id given to setOfflineId, which defaults
 * to 0 until it is set.
 */
package app.cells;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.models.ads.AdWrapper;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.util.premium.PremiumDownloadManager;

import app.support.ImageLoader;
import app.support.TextColorizer;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import org.greenrobot.eventbus.Subscribe;

public class OfflineAdViewHolder extends AdViewHolder implements RealmChangeListener<RealmResults<OfflineBean>> {

    /**
     * An int field starts at 0, which updateStatusIcon treats as in progress until a change or an
     * event sets another value.
     */
    @OfflineBean.Status
    public int status;

    public boolean ignoreUpdates;
    public AdWrapper adWrapper;
    public ImageView downloadButton;
    private int offlineId;

    public OfflineAdViewHolder(View itemView) {
        super(itemView);
        downloadButton = itemView.findViewById(R.id.download_button);
    }

    private boolean matchesOffline(OfflineBean offlineBean) {
        return offlineBean != null && offlineBean.getId() == offlineId;
    }

    /**
     * Fills the text views from the wrapper. The position and dayIndex parameters are not read
     * here. An empty call to action falls back to the install string.
     */
    public void bindAd(FragmentActivity context, AdWrapper adWrapper, int position, int dayIndex) {
        this.adWrapper = adWrapper;

        CharSequence sponsorMention = adWrapper.getSponsorMention();
        if (sponsorMention != null && type != null) {
            type.setText(sponsorMention);
        }
        CharSequence callToAction = adWrapper.getCallToAction();
        if (TextUtils.isEmpty(callToAction)) {
            callToAction = context.getString(R.string.install);
        }
        if (this.callToAction != null) {
            this.callToAction.setText(callToAction);
        }

        title.setText(adWrapper.getTitle());
        if (sponsorText != null) {
            sponsorText.setText(TextColorizer.colorize(adWrapper.getDescription(), context, getAccentColor()));
        }
    }

    protected int getAccentColor() {
        return R.color.orange;
    }

    @Override
    public void onChange(@NonNull RealmResults<OfflineBean> offlineBeans) {
        if (ignoreUpdates) return;

        // Without a stored bean, the status depends on whether a download is queued
        int status = Iterables.tryFind(offlineBeans, this::matchesOffline)
                .transform(OfflineBean.TO_STATUS)
                .or(PremiumDownloadManager.getInstance(itemView.getContext()).isDownloading(offlineId) ? 0 : -1);

        if (status != this.status) {
            this.status = status;
            updateStatusIcon();
        }
    }

    public void setOfflineId(int offlineId) {
        this.offlineId = offlineId;
    }

    public void loadBackgroundImage(FragmentActivity context, AdWrapper adWrapper, Point mScreenSize) {
        // Only used for layouts without a media view. The image is resized to the full screen size
        // passed in.
        if (image != null && media == null && adWrapper != null) {
            this.image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.with(context).load(adWrapper.getImageUri()).scaleType(ImageView.ScaleType.CENTER_CROP).resize(mScreenSize.x, mScreenSize.y).into(image);
        }
    }

    // 1 = saved, 0 = in progress, anything else = not saved
    public void updateStatusIcon() {
        int icon;
        if (status == 0) {
            icon = R.drawable.picto_bookmark_in_progress;
        } else if (status == 1) {
            icon = R.drawable.picto_bookmark_saved;
        } else {
            icon = R.drawable.picto_bookmark_unsaved;
        }
        if (downloadButton != null) {
            downloadButton.setImageResource(icon);
        }
    }

    @Subscribe
    public final void onDownloadCanceled(PremiumDownloadManager.CanceledEvent event) {
        // The status guard skips a redraw when the holder already shows unsaved.
        if (!ignoreUpdates && status != -1 && event.getBeanId() == offlineId) {
            status = -1;
            updateStatusIcon();
        }
    }

    @Subscribe
    public final void onQueued(PremiumDownloadManager.StartedEvent event) {
        if (!ignoreUpdates && status != 0 && event.getBeanId() == offlineId) {
            status = 0;
            updateStatusIcon();
        }
    }
}
