package com.quabezo.ui.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.interfaces.IFilterContent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment;

import java.util.List;

/**
 * A list under a title bar (R.id.header) whose title shows the selected filter. When filters are
 * enabled a tap on the title lists the filters of loadFilters; picking one selects it, refreshes
 * the header, tags the choice and reloads the list from its first page.
 */
public abstract class FilteredRecyclerFragment<T extends JVBean, F extends IFilterContent> extends DefaultBeanListFragment<T> {
    private static final String KEY_SELECTED_FILTER = "selectedFilter";

    protected F selectedFilter;
    protected TextView titleView;
    protected List<F> filters;
    private View header;

    protected abstract List<F> loadFilters();

    protected abstract String getFilterCategory();

    protected abstract boolean isFilterEnabled();

    /** Shows selectedFilter in the header (titleView). */
    protected abstract void refreshFilterViews();

    /** The filter selected before the user picks one; null means "all". */
    protected F getDefaultFilter() {
        return null;
    }

    /** The header title while no filter is shown: the "title" argument, when given. */
    protected String getDefaultTitle() {
        final int title = getArguments() == null ? 0 : getArguments().getInt("title");
        return title == 0 ? null : getString(title);
    }

    /** Label of a filter in the tracking of a filter choice. */
    protected String getFilterLabel(F filter) {
        return filter == null ? null : filter.text();
    }

    protected String getFilterTitle(F filter) {
        return getFilterLabel(filter);
    }

    protected String getFilterPrefix() {
        return "Filter";
    }

    /** The tracked name of the list: its tagging screen, else its title. */
    @Override
    protected String getScreenName() {
        final Screen screen = getTagScreen();
        return screen != null ? screen.name() : getDefaultTitle();
    }

    protected void onFilterSelected(F filter, int position) {
        if (getFilterCategory() != null) {
            TagManager.ga().event(Category.UX, getFilterCategory()).label(getFilterPrefix() + "_" + getFilterTitle(filter)).tag();
        }
        selectedFilter = filter;
        refreshFilterViews();
        loadFirstPage(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECTED_FILTER)) {
            selectedFilter = (F) savedInstanceState.getParcelable(KEY_SELECTED_FILTER);
        } else {
            selectedFilter = getDefaultFilter();
        }
    }

    /** The header is in place from the view's creation on, so onViewCreated finds R.id.header and titleView. */
    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, view, savedInstanceState);
        final ViewGroup container = getRecyclerViewContainer().getFixedHeaderContainer();
        header = inflater.inflate(R.layout.header_filter, container, false);
        titleView = header.findViewById(R.id.title);
        titleView.setText(getDefaultTitle());
        if (isFilterEnabled()) {
            titleView.setOnClickListener(v -> showFilters());
        } else {
            // Without filters the bar has nothing to offer: the toolbar already holds the title.
            header.setVisibility(View.GONE);
        }
        if (container != null) {
            container.addView(header);
        }
    }

    @Override
    protected View getFixedHeader() {
        return header;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (titleView != null) {
            refreshFilterViews();
        }
    }

    private void showFilters() {
        if (filters == null) {
            filters = loadFilters();
        }
        if (filters == null || filters.isEmpty()) {
            return;
        }
        final CharSequence[] texts = new CharSequence[filters.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = filters.get(i).text();
        }
        new AlertDialog.Builder(requireContext())
                .setItems(texts, (dialog, which) -> onFilterSelected(filters.get(which), which))
                .show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedFilter != null) {
            outState.putParcelable(KEY_SELECTED_FILTER, selectedFilter);
        }
    }
}
