/*
 * Draws a section title with an optional count suffix in its own colour, plus a "more" link. The
 * with* methods configure the block fluently. withBackgroundColor takes effect only if called
 * before createContentView reads it. A palette event can recolour the title later, and the stored
 * colour is reused on the next bind. A title placed before another block follows that block's
 * visibility.
 */
package app.block;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;
import com.gardenor.util.view.TextViewUtil;

import events.PaletteGeneratedEvent;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class TitleBlock<T extends Parcelable> extends BaseBlock<T> {

    /**
     * Threshold for the "more" link when a count is used; the default is 3.
     */
    private int maxCount = 3;
    private String title;
    private CountExtractor<T> countExtractor;
    /**
     * Read only in createContentView. When null, the default fiche background is used.
     */
    private Integer backgroundColor;
    private Integer titleColor;
    protected View.OnClickListener moreClickListener;
    private View moreView;
    protected TextView titleView;
    /**
     * Never null: both the constructor and withFilter fall back to accept-all.
     */
    protected BlockFilter<T> filter;

    public TitleBlock(String title, CountExtractor<T> countExtractor, View.OnClickListener moreClickListener) {
        this.title = title;
        this.countExtractor = countExtractor;
        this.moreClickListener = moreClickListener;
        this.filter = new AcceptAllFilter<>();
    }

    public TitleBlock(String title, CountExtractor<T> countExtractor) {
        this(title, countExtractor, null);
    }

    public TitleBlock(String title) {
        this(title, null);
    }

    @Override
    protected void bindItem() {
        // Without an extractor, the count is 0, so neither the suffix nor the threshold applies.
        int count = this.countExtractor != null ? this.countExtractor.extractCount(item) : 0;
        if (titleColor != null) {
            titleView.setTextColor(titleColor);
        }

        if (item instanceof JVContentBean && ((JVContentBean) item).isJvTech()) {
            final TextView more = moreView.findViewById(R.id.more_text);
            if (more != null) {
                // Tech items recolour the "more" text, if the layout has it.
                more.setTextColor(ContextCompat.getColor(moreView.getContext(), R.color.jv_tech_darker));
            }
        }
        if (countExtractor != null && count > 0) {
            String sep = " " + activity.getString(R.string.block_title_separator) + " ";
            String sepcount = sep + Integer.toString(count);
            int colorCount = ContextCompat.getColor(activity, R.color.block_title_count);

            // For a title "Tests", a count of 12 and separator S, the text reads "Tests S 12",
            // with only " S 12" in the count colour.
            TextViewUtil.setTextColor(titleView, title + sepcount, sepcount, colorCount);
        } else {
            titleView.setText(title);
        }

        // Show only when there is more games than maxCount when counting,
        // else just show it (when not counting)
        boolean show = filter.accept(item) && moreClickListener != null && (countExtractor == null || count > maxCount);
        // Needs a click listener and the filter's approval. With a count, it must also exceed
        // maxCount: with the default 3, a count of 3 hides the link and 4 shows it.
        if (show) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(moreClickListener);
        } else {
            moreView.setVisibility(View.GONE);
            // Clearing the listener keeps a hidden link from reacting.
            moreView.setOnClickListener(null);
        }

        applyVisibility(View.VISIBLE);
    }

    /** A title placed before another block shows only while that block shows. */
    @Override
    public void setNextBlockVisibility(int visibility) {
        // Safe before the view exists: the call is then ignored.
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    public TitleBlock<T> withBackgroundColor(Integer color) {
        backgroundColor = color;
        return this;
    }

    public TitleBlock<T> withMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public TitleBlock<T> withFilter(BlockFilter<T> filter) {
        // A null filter restores accept-all, so bindItem can always call accept.
        this.filter = filter != null ? filter : new AcceptAllFilter<T>();
        return this;
    }

    private static class AcceptAllFilter<T extends Parcelable> implements BlockFilter<T> {
        @Override
        public boolean accept(T item) {
            return true;
        }
    }

    public TitleBlock<T> withTitleColor(Integer color) {
        titleColor = color;
        return this;
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, int pos) {
        rootView = layoutInflater.inflate(R.layout.block_title, viewGroup, false);
        titleView = rootView.findViewById(R.id.title);
        moreView = rootView.findViewById(R.id.more);

        if (backgroundColor != null) {
            rootView.setBackgroundColor(backgroundColor);
        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.default_fiche_bg));
        }

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPaletteGenerated(PaletteGeneratedEvent event) {
        if (event.swatch != null) {
            // Stored so that a later bindItem applies the swatch colour again.
            titleColor = event.swatch.getRgb();
            // Touches views, which is why the subscription runs on the main thread.
            titleView.setTextColor(event.swatch.getRgb());

            int count = countExtractor != null ? countExtractor.extractCount(item) : 0;

            // The count suffix is rewritten so it keeps its own colour after the whole title has
            // taken the swatch colour.
            if (countExtractor != null && count > 0) {
                String sep = " " + activity.getString(R.string.block_title_separator) + " ";
                String sepcount = sep + Integer.toString(count);
                int colorCount = ContextCompat.getColor(activity, R.color.block_title_count);
                TextViewUtil.setTextColor(titleView, title + sepcount, sepcount, colorCount);
            }
        }
    }

    @Override
    public boolean isEventTracked() {
        return true;
    }

    @Override
    public void onDestroy() {
        // titleView is passed to clearListeners after the inherited teardown.
        super.onDestroy();
        clearListeners(titleView);
    }

    public interface CountExtractor<T extends Parcelable> {
        int extractCount(T item);
    }

    public interface BlockFilter<T extends Parcelable> {
        boolean accept(T item);
    }
}
