/*
 * Presents content as small cards with a square image, whose side is read once from
 * small_image_size when the presenter is built. After the base details binding, the type label is
 * coloured again: grey for read items, otherwise an accent colour. Native ads use a small native
 * layout or the shared banner layout. The publish date uses the short format.
 */
package card.presenter;

import android.graphics.Point;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.models.api.common.JVContentBean;

import app.cells.AdViewHolder;
import app.cells.OfflineAdViewHolder;
import app.support.FrenchDateUtils;

public class SmallCardPresenter<T extends JVContentBean> extends ContentCellPresenter<T> {

    protected Point imageSize;

    public SmallCardPresenter(LayoutInflater inflater, String sourceName) {
        super(inflater, sourceName);
        // getDimensionPixelSize gives whole pixels. Every getImageSize call returns this same
        // Point object, shared by all rows.
        int size = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.small_image_size);
        imageSize = new Point(size, size);
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.card_small_default;
    }

    @Override
    protected int getAdLayoutRes(int viewType) {
        // Only the native ad view type gets the small native layout; every other ad type uses the
        // shared banner layout.
        return viewType == R.id.dfp_native_view_type ? R.layout.card_small_native_admob : R.layout.card_native_banner;
    }

    @Override
    protected Point getImageSize(FragmentActivity activity, AdViewHolder holder, int viewType, int position) {
        return imageSize;
    }

    @Override
    public void bindDetails(FragmentActivity activity, OfflineAdViewHolder holder, T content, int viewType, int position) {
        // bind calls bindContent before bindDetails, so the colours set here replace the ones set
        // in ContentCellPresenter.bindContent.
        super.bindDetails(activity, holder, content, viewType, position);
        holder.type.setTextColor(ContextCompat.getColor(activity, ReadStore.getInstance().isRead(content.getId()) ? R.color.grey_999 : R.color.colorAccent));
        if (ReadStore.getInstance().isRead(content.getId())) {
            holder.type.setTextColor(ContextCompat.getColor(activity, R.color.grey_999));
        } else {
            holder.type.setTextColor(ContextCompat.getColor(activity, content.isJvTech() ? R.color.jv_tech_darker : R.color.colorAccent));
        }
    }

    @Override
    public void bindContent(FragmentActivity activity, OfflineAdViewHolder holder, T content, int viewType, int position) {
        super.bindContent(activity, holder, content, viewType, position);
        if (content.getPublishDate() != null) {
            holder.publishDate.setText("| " + FrenchDateUtils.formatShortDate(content.getPublishDate()));
        }
    }

}
