/*
 * Shows previous and next buttons that move a paged screen by one page. A click posts a
 * PageMoveEvent with the target page and sends an analytics event. The block is visible only for
 * child items with more than one page. Subclasses supply the current page, the page count and the
 * tag used in the analytics label.
 */
package app.block;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.ui.activity.FixedPagerActivity;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Block handling navigation for a fixed pager.
 */
public abstract class PaginationBlock<T extends JVContentBean> extends BaseBlock<T> {

    protected abstract int getCurrentPage();

    protected abstract int getTotalPages();

    protected abstract String getPageTag();

    private void changePage(int delta) {
        // The target is the current page plus delta, with no bounds check here; the disabled
        // buttons keep it in range.
        EventBus.getDefault().post(new FixedPagerActivity.PageMoveEvent(getCurrentPage() + delta));
        // For tag "news", delta +1 gives the label "Next_news_Page" and delta -1 gives
        // "Previous_news_Page".
        String text = delta > 0 ? "Next_%s_Page" : "Previous_%s_Page";
        TagManager.ga().event(Category.UX, "Navigation")
                .label(String.format(Locale.FRENCH, text, getPageTag()))
                .customDimens(item.customDimens())
                .tag();
    }

    @Override
    protected void bindItem() {
        // For example, a child item with 3 pages is shown, while a child item with 1 page or a
        // non-child item is hidden.
        applyVisibility(item != null && item.isChild() && getTotalPages() > 1 ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, int delta) {
        View v = inflater.inflate(R.layout.block_pagination, parent, false);
        View prevButton = v.findViewById(R.id.previous_page);
        // Enabled states are computed once, when the view is inflated; with 3 pages, page 0
        // disables previous and page 2 disables next.
        prevButton.setEnabled(getCurrentPage() > 0);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(-1);
            }
        });
        View nextButton = v.findViewById(R.id.next_page);
        nextButton.setEnabled(getCurrentPage() < getTotalPages() - 1);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(1);
            }
        });
        return v;
    }

    @Override
    public boolean isLargeMode(int mode) {
        return mode >= 2;
    }

    /**
     * Implementation of {@link PaginationBlock} linked to a Bundle.
     */
    public static class BundlePaginationBlock<T extends JVContentBean> extends PaginationBlock<T> {

        /**
         * Arguments of the paged screen; page values are read from them on each call.
         */
        private Bundle args;
        private String pageTag;

        public BundlePaginationBlock(Bundle pagedArguments, String pageType) {
            super();
            this.args = pagedArguments;
            this.pageTag = pageType;
        }

        @Override
        protected int getCurrentPage() {
            // Bundle.getInt returns 0 for a missing key, so a missing page count gives 0 pages and
            // the block stays hidden.
            return args.getInt("position");
        }

        @Override
        protected String getPageTag() {
            return pageTag;
        }

        @Override
        protected int getTotalPages() {
            return args.getInt("totalPages");
        }
    }
}
