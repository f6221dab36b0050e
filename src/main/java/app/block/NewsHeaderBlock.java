/*
 * Builds a content item's header on top of GameSummaryBlock: a colored type label followed by a
 * publication and update date line, plus a cover image loaded once through Picasso. The block is
 * either standalone or built for one of four fiche fragments held weakly. That choice decides
 * whether the loaded cover is also copied to the mirror image, and which fragment
 * setVisibilityLocked talks to. bindItem runs the parent binding, then the type and date line,
 * then the cover load, so it relies on createContentView having found the extra views.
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

import app.support.FrenchDateUtils;
import app.support.ImageLoader;
import app.util.ViewAnimations;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.interfaces.ILastUpdate;
import com.quabezo.ui.fragment.block.FicheFolderFragment;
import com.quabezo.ui.fragment.block.FicheNewsFragment;
import com.quabezo.ui.fragment.block.FicheTestFragment;
import com.quabezo.ui.fragment.block.FicheVideoFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.core.player.view.PlayerContainerView;
import com.gardenor.util.screen.ScreenUtil;

import org.threeten.bp.OffsetDateTime;

import java.lang.ref.WeakReference;

public class NewsHeaderBlock extends GameSummaryBlock<JVContentBean> {

    /**
     * True for every fragment constructor; when true, the cover bitmap is not copied into
     * coverImageMirror.
     */
    private boolean fromFragment = false;
    /**
     * At most one of these four references is set, each by its own constructor. They are weak so
     * the block does not keep a fragment alive.
     */
    private WeakReference<FicheNewsFragment> newsFragmentRef;
    private WeakReference<FicheTestFragment> testFragmentRef;
    private WeakReference<FicheFolderFragment> folderFragmentRef;
    private WeakReference<FicheVideoFragment> videoFragmentRef;
    private TextView typeAndDateText;
    /**
     * Set as soon as a load starts, so later binds skip reloading while the load is in flight or
     * after it has failed.
     */
    private boolean coverLoaded;
    public PlayerContainerView playerContainer;

    public NewsHeaderBlock() {
    }

    public NewsHeaderBlock(FicheNewsFragment fragment) {
        this.newsFragmentRef = new WeakReference<>(fragment);
        this.fromFragment = true;
    }

    public NewsHeaderBlock(FicheTestFragment fragment) {
        this.testFragmentRef = new WeakReference<>(fragment);
        this.fromFragment = true;
    }

    public NewsHeaderBlock(FicheFolderFragment fragment) {
        this.folderFragmentRef = new WeakReference<>(fragment);
        this.fromFragment = true;
    }

    public NewsHeaderBlock(FicheVideoFragment fragment) {
        this.videoFragmentRef = new WeakReference<>(fragment);
        this.fromFragment = true;
    }

    private String buildDateLine() {
        OffsetDateTime publishDate = item.getPublishDate();
        // Only items implementing ILastUpdate have an update date; other items fall back to the
        // publication date alone.
        OffsetDateTime updateDate = item instanceof ILastUpdate ? ((ILastUpdate) item).getUpdateDate() : null;
        String result = "";
        if (publishDate == null) {
            result = "";
        } else if (updateDate == null) {
            result = FrenchDateUtils.formatOrEmpty(publishDate, FrenchDateUtils.DATE_TIME_FORMAT);
        } else {
            // The same-day check compares year and day of year, each in its own offset. Published
            // and updated on the same day gives "<long date> | MAJ à <time>"; different days give
            // "<date time> | MAJ le <date time without year>".
            if (publishDate.getYear() == updateDate.getYear() && publishDate.getDayOfYear() == updateDate.getDayOfYear()) {
                result = FrenchDateUtils.formatOrEmpty(publishDate, FrenchDateUtils.LONG_DATE_FORMAT) + " | MAJ à " +
                        FrenchDateUtils.formatOrEmpty(updateDate, FrenchDateUtils.TIME_FORMAT);
            } else {
                result = FrenchDateUtils.formatOrEmpty(publishDate, FrenchDateUtils.DATE_TIME_FORMAT) + " | MAJ le " +
                        FrenchDateUtils.formatOrEmpty(updateDate, FrenchDateUtils.DATE_TIME_NO_YEAR_FORMAT);
            }
        }
        return result;
    }

    private void loadCoverImage() {
        String url = item.getImageUrl();
        // An empty URL hides the cover but does not reset coverLoaded.
        if (TextUtils.isEmpty(url)) {
            coverImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(url) && !coverLoaded) {
            final int maxWidth = ScreenUtil.getScreenWidth(activity);
            int maxHeight = activity.getResources().getDimensionPixelSize(R.dimen.block_header_cover_height);
            // The placeholder is sized to the screen width by block_header_cover_height, the same
            // box the loaded image is resized to.
            coverImage.setImageResource(ImageLoader.getPlaceholderRes(activity, maxWidth, maxHeight));
            coverImage.setVisibility(View.VISIBLE);
            coverLoaded = true;
            Target target = new Target() {
                private void applyBitmap(Bitmap bitmap) {
                    coverImage.setImageBitmap(bitmap);
                    ViewAnimations.fadeIn(coverImage);
                    if (!fromFragment) {
                        coverImageMirror.setImageBitmap(bitmap);
                        ViewAnimations.fadeIn(coverImageMirror);
                    }
                }

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Posting to the view's queue applies the bitmap and the fade-in on the UI
                    // thread.
                    coverImageMirror.post(new Runnable() {
                        @Override
                        public void run() {
                            applyBitmap(bitmap);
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
            // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
            // keeps it reachable until the bitmap arrives.
            coverImage.setTag(target);
            ImageLoader.with(activity)
                    .loadString(url)
                    .resize(maxWidth, maxHeight)
                    .intoTarget(target);
        }
    }

    private void bindTypeAndDate() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Editor items are labeled with the sponsored string instead of their type name.
        String content = item.isEditor() ? activity.getString(R.string.sponsored) : Config.getTypeName(item.getType());
        SpannableString typeString = new SpannableString(content);
        int color = item.isJvTech() ? ContextCompat.getColor(activity, R.color.jv_tech_darker) : ContextCompat.getColor(activity, R.color.orange);
        // Only the type label is colored, over its whole length; the date part appended after it
        // keeps the default text color.
        typeString.setSpan(new ForegroundColorSpan(color), 0, typeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(typeString);
        // The " | " separator is added only when a date line exists, so an item without a publish
        // date shows just the label.
        content = TextUtils.isEmpty(buildDateLine()) ? "" : " | " + buildDateLine();
        SpannableString spannableString = new SpannableString(content);
        builder.append(spannableString);

        typeAndDateText.setText(builder);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.block_header;
    }

    @Override
    protected void bindItem() {
        super.bindItem();
        bindTypeAndDate();
        loadCoverImage();
    }

    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int placeInTheme) {
        // Both extra views are looked up in the view the parent returns; if either id is missing
        // there, its field is null.
        View view = super.createContentView(inflater, container, placeInTheme);
        typeAndDateText = (TextView) view.findViewById(R.id.type_and_date);
        playerContainer = view.findViewById(R.id.playerNews);
        return view;
    }

    @Override
    public void setVisibilityLocked(boolean shown) {
        // Passes the shown flag to whichever referenced fragment is still alive, through
        // setVideoActive, setUserVisible or setEmbedActive; a standalone block does nothing here.
        FicheNewsFragment newsFragment = newsFragmentRef != null ? newsFragmentRef.get() : null;
        if (newsFragment != null) {
            newsFragment.setVideoActive(shown);
        }
        FicheTestFragment testFragment = testFragmentRef != null ? testFragmentRef.get() : null;
        if (testFragment != null) {
            testFragment.setUserVisible(shown);
        }
        FicheFolderFragment folderFragment = folderFragmentRef != null ? folderFragmentRef.get() : null;
        if (folderFragment != null) {
            folderFragment.setUserVisible(shown);
        }
        FicheVideoFragment videoFragment = videoFragmentRef != null ? videoFragmentRef.get() : null;
        if (videoFragment != null) {
            videoFragment.setEmbedActive(shown);
        }
    }
}
