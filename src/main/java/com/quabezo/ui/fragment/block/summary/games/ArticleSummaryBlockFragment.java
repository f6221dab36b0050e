/*
 * Base for article carousels in the games section. openFullList and createListIntent open an
 * ArticleListFragment inside a toolbar activity, titled by getTitleRes and given the subclass's
 * type id and ad ids. The same type id builds the action event used when a cell opens the
 * paginated viewer, and getSection supplies the section name that subclasses pass to their cell
 * presenters.
 */
package com.quabezo.ui.fragment.block.summary.games;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.StringRes;

import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity;
import com.quabezo.ui.fragment.block.summary.AbstractSummaryBlockFragment;
import com.quabezo.ui.fragment.homepage.list.ArticleListFragment;

public abstract class ArticleSummaryBlockFragment<T extends JVContentBean>
        extends AbstractSummaryBlockFragment<T> {

    @Override
    protected void openFullList() {
        startActivity(createListIntent(getContext()));
    }

    /**
     * The title resource appears twice: it is resolved to text for the toolbar, and it is also
     * passed as an id inside the list arguments.
     */
    public Intent createListIntent(Context context) {
        return DefaultFragmentToolbarActivity.createIntent(
                context,
                context.getString(getTitleRes()),
                ArticleListFragment.class,
                ArticleListFragment.createArguments(getTypeId(),
                        getTitleRes(),
                        getBannerAdId(),
                        getNativeAdId()));
    }

    @Override
    protected Class<?> getDataClass() {
        return Article.class;
    }

    @Override
    protected String getTitle() {
        return getString(getTitleRes());
    }

    @Override
    protected JVActionEvent createActionEvent() {
        return new JVActionEvent.Builder(getTypeId()).build();
    }

    protected abstract int getTypeId();

    @StringRes
    protected abstract int getTitleRes();

    protected abstract int getBannerAdId();

    protected abstract int getNativeAdId();

    /**
     * Defaults to the games section; the concrete blocks pass this to their InflatingPresenter.
     */
    protected String getSection() {
        return "Games";
    }
}
