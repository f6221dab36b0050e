/*
 * Renders an article header: a coloured type label followed by a publish/update date line, plus a
 * cover image loaded into both coverImage and its mirror view. createContentView must run before
 * bindItem, because it captures the TextView that setTypeAndDateText writes to. bindItem runs the
 * inherited binding first, then the label, then the cover. Visibility changes are forwarded to a
 * fragment that the block holds only weakly.
 */
package app.block;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.threeten.bp.OffsetDateTime;
import app.support.FrenchDateUtils;
import app.support.ImageLoader;
import app.util.ViewAnimations;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.interfaces.ILastUpdate;
import com.quabezo.ui.fragment.block.FichePreviewFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.util.screen.ScreenUtil;

import java.lang.ref.WeakReference;

public class ArticleHeaderBlock extends GameSummaryBlock<JVContentBean> {

    /**
     * Assigned in createContentView; it stays null until the content view exists.
     */
    private TextView typeAndDateView;

    /**
     * Held weakly so the block does not keep the fragment alive; once the fragment is collected,
     * visibility calls are ignored.
     */
    private WeakReference<FichePreviewFragment> fragmentRef;
    /**
     * Set to true when the first cover load starts and never reset here, so later binds with any
     * non-empty URL do not load again.
     */
    private boolean imageLoaded;

    public ArticleHeaderBlock(FichePreviewFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    private String buildDateLine() {
        OffsetDateTime publishDate = item.getPublishDate();
        ILastUpdate lastUpdatedItem = (item instanceof ILastUpdate) ? (ILastUpdate) item : null;
        OffsetDateTime updateDate = (lastUpdatedItem == null) ? null : lastUpdatedItem.getUpdateDate();

        // A missing publish date yields "" even when an update date exists, and the caller then
        // drops the " | " separator.
        if (publishDate == null) {
            return "";
        }

        if (updateDate == null) {
            // With no update date, or an item that is not an ILastUpdate, only the publish
            // date-time is shown.
            return FrenchDateUtils.formatOrEmpty(publishDate, FrenchDateUtils.DATE_TIME_FORMAT);
        }

        // Both the year and the day of the year must match for the short form: long date plus
        // "MAJ à" and the update time. Otherwise it shows the full publish date-time plus "MAJ le" and the
        // update date-time without year.
        if (publishDate.getYear() == updateDate.getYear() && publishDate.getDayOfYear() == updateDate.getDayOfYear()) {
            // Publish date & Update date are equals

            return FrenchDateUtils.formatOrEmpty(publishDate, FrenchDateUtils.LONG_DATE_FORMAT) + " | MAJ à " + FrenchDateUtils.formatOrEmpty(updateDate, FrenchDateUtils.TIME_FORMAT);

        } else {
            // For example, a publish date on day 40 and an update on day 41 of the same year land
            // here; so does day 40 of two different years, because the years are compared as well.
            return FrenchDateUtils.formatOrEmpty(publishDate, FrenchDateUtils.DATE_TIME_FORMAT) + " | MAJ le " + FrenchDateUtils.formatOrEmpty(updateDate, FrenchDateUtils.DATE_TIME_NO_YEAR_FORMAT);
        }
    }

    private void loadCover() {
        String imgUrl = this.item.getImageUrl();
        // An empty URL hides the cover. The load below is skipped in that case, so the view stays
        // hidden.
        if (TextUtils.isEmpty(imgUrl)) {
            coverImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(imgUrl) && !imageLoaded) {
            int targetWidth = ScreenUtil.getScreenWidth(activity);
            int targetHeight = activity.getResources().getDimensionPixelSize(R.dimen.block_header_cover_height);

            // The placeholder is chosen for the same screen-width by header-height box that the
            // bitmap is resized to, so the header keeps its size while the image loads.
            coverImage.setImageResource(ImageLoader.getPlaceholderRes(activity, targetWidth, targetHeight));
            coverImage.setVisibility(View.VISIBLE);
            imageLoaded = true;

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    // The update is posted to the view's queue, so both views are set and faded in
                    // on the UI thread with the same bitmap.
                    coverImageMirror.post(new Runnable() {
                        @Override
                        public void run() {
                            coverImage.setImageBitmap(bitmap);
                            ViewAnimations.fadeIn(coverImage);
                            coverImageMirror.setImageBitmap(bitmap);
                            ViewAnimations.fadeIn(coverImageMirror);
                        }
                    });
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // The view holds a strong reference to the target, keeping it reachable until the load
            // calls back.
            coverImage.setTag(target);

            ImageLoader.with(activity)
                    .loadString(imgUrl)
                    .resize(targetWidth, targetHeight)
                    .intoTarget(target);
        }
    }

    private void setTypeAndDateText() {
        final SpannableStringBuilder sb = new SpannableStringBuilder();

        // Type
        final SpannableString typeSpan = new SpannableString(item.isEditor() ? activity.getString(R.string.sponsored) : Config.getTypeName(item.getType()));
        // Tech items use the darker tech colour. All other items use the accent colour, and the
        // span covers the whole label.
        int color = item.isJvTech() ? ContextCompat.getColor(activity, R.color.jv_tech_darker) : ContextCompat.getColor(activity, R.color.colorAccent);
        typeSpan.setSpan(new ForegroundColorSpan(color), 0, typeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.append(typeSpan);

        // Date
        String dateLine = buildDateLine();
        // The separator is added only when there is a date, so a missing publish date leaves the
        // type label alone.
        final CharSequence dateSpan = new SpannableString(TextUtils.isEmpty(dateLine) ? "" : " | " + dateLine);

        sb.append(dateSpan);

        typeAndDateView.setText(sb);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindItem() {
        // The inherited binding runs first, and the label and cover are then layered onto its
        // views.
        super.bindItem();
        setTypeAndDateText();
        loadCover();
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, int pos) {
        View v = super.createContentView(layoutInflater, viewGroup, pos);
        typeAndDateView = (TextView) v.findViewById(R.id.type_and_date);
        return v;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.block_header;
    }

    @Override
    public void setVisibilityLocked(boolean visible) {
        // Forwards the value to the fragment's setUserVisible.
        if (fragmentRef != null) {
            FichePreviewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.setUserVisible(visible);
            }
        }
    }
}
