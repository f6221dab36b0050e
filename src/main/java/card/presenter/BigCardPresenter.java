/*
 * Presents content items as large full-width cards, and shows native ads in matching large
 * layouts. Image height comes from the screen width minus two default margins, divided by a ratio
 * resource. It is set on the image view before the base class loads the image at that same size.
 * The first row gets the default top margin and every later row a larger spacing, for content and
 * ad rows alike. Publish dates are shown in the long format.
 */
package card.presenter;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.models.ads.AdWrapper;
import com.quabezo.models.api.common.JVContentBean;
import com.gardenor.util.screen.ScreenUtil;

import app.cells.AdViewHolder;
import app.cells.OfflineAdViewHolder;
import app.support.FrenchDateUtils;
import app.support.DataVideoUtilsKt;
import app.util.ResourceUtils;

public class BigCardPresenter<T extends JVContentBean> extends ContentCellPresenter<T> {

    public BigCardPresenter(LayoutInflater inflater, String source) {
        super(inflater, source);
    }

    /**
     * Position 0 is the first row of the list. Setting the params back makes the view request a
     * new layout with the new margin.
     */
    private void applyTopMargin(FragmentActivity activity, OfflineAdViewHolder holder, int position) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        params.topMargin = position == 0 ? activity.getResources().getDimensionPixelOffset(R.dimen.list_default_margin)
                : activity.getResources().getDimensionPixelOffset(R.dimen.list_big_spacing);
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public void bindDetails(FragmentActivity activity, OfflineAdViewHolder holder, T content, int viewType, int position) {
        applyTopMargin(activity, holder, position);
        // The height is set before super.bindDetails, which loads the image resized to the same
        // Point, so the view already has its final size.
        DataVideoUtilsKt.setViewHeight(holder.image, getImageSize(activity, holder, viewType, position).y);
        super.bindDetails(activity, holder, content, viewType, position);
    }

    @Override
    protected Point getImageSize(FragmentActivity activity, AdViewHolder holder, int viewType, int position) {
        int margin = activity.getResources().getDimensionPixelOffset(R.dimen.list_default_margin);
        float ratio = ResourceUtils.getFloatResource(activity, R.dimen.big_image_ratio);
        // Example: a 1080 px wide screen with a 16 px margin and a ratio of 1.5 gives width 1048
        // and height (int)(1048 / 1.5) = 698. The 1f forces float division.
        int width = ScreenUtil.getScreenWidth(activity) - 2 * margin;
        return new Point(width, (int) (width * 1f / ratio));
    }

    @Override
    protected void bindAdWrapper(FragmentActivity activity, OfflineAdViewHolder holder, AdWrapper wrappedAd, int viewType, int position) {
        // The ad's media view takes the height when the layout has one, else the image view. A
        // layout with neither keeps its height.
        View view = holder.media != null ? holder.media : holder.image;
        if (view != null) {
            DataVideoUtilsKt.setViewHeight(view, getImageSize(activity, holder, viewType, position).y);
        }
        super.bindAdWrapper(activity, holder, wrappedAd, viewType, position);
        applyTopMargin(activity, holder, position);
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.card_big_default;
    }

    @Override
    protected int getAdLayoutRes(int viewType) {
        // Only the native ad view type gets the large native layout; every other ad type uses the
        // shared banner layout.
        return viewType == R.id.dfp_native_view_type ? R.layout.card_big_native_admob : R.layout.card_native_banner;
    }

    @Override
    public void bindContent(FragmentActivity activity, OfflineAdViewHolder holder, T content, int viewType, int position) {
        super.bindContent(activity, holder, content, viewType, position);
        if (content.getPublishDate() != null) {
            holder.publishDate.setText("| " + FrenchDateUtils.formatLongDate(content.getPublishDate()));
        }
    }

}
