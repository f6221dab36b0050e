/*
 * Shows a game's reviews across all machines in a recycler list whose rows are built by
 * MachineFilteredAdapter.buildDataContainers from the loaded Reviews, under a header inflated from
 * header_review_generic. onCreateViewSpecific has to run before the header is bound, because it
 * looks up the title view that onBindScrollableHeader later fills with a title and a grey count of
 * not-empty reviews. The inner Adapter hands cell creation to a ReviewAdapter delegate and returns
 * the fragment's headerView as its header view.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.fragments.EasyRecyclerFragment;
import com.gardenor.core.recycler.interfaces.EasyDatasource;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.view.TextViewUtil;

import app.cells.StoreViewHolder;

import app.machine.MachineFilteredAdapter;

import cells.ReviewAdapter;

import arrays.StringArrays;

public class GenericReviewsFragment extends AbstractDefaultReviewsFragment<Reviews> {
    /**
     * Looked up once in onCreateViewSpecific from the shared headerView, so it stays null until
     * that method has run.
     */
    private TextView titleView;

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.GAME_TESTS;
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Reviews> containerView) {
        return new Adapter(this, containerView);
    }

    @Override
    protected Class<? extends Reviews> getDataClass() {
        return Reviews.class;
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, view, savedInstanceState);
        titleView = headerView.findViewById(R.id.reviews_list_title);
    }

    @Override
    public void processData() {
        // Replaces the containers with ones built from the whole current getData() result.
        setContainers(MachineFilteredAdapter.buildDataContainers(getData()));
    }

    @Override
    protected SparseArray<String> getCustomDimens() {
        // Falls back to the superclass dimensions while game is still null.
        return game != null ? game.customDimens() : super.getCustomDimens();
    }

    @Override
    protected JVActionEvent getActionEvent() {
        // Sized for the two extras put below.
        Bundle data = new Bundle(2);
        data.putInt("beanId", game.getId());
        data.putString("artifact", "reviews");
        return new JVActionEvent.Builder(14)
                .data(data)
                .build();
    }

    @Override
    protected String getScreenName() {
        return "Game_Reviews";
    }

    @Override
    protected Screen getTagScreen() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reviews_generic;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.header_review_generic;
    }

    private class Adapter extends MachineFilteredAdapter<Review, Reviews> {
        public Adapter(EasyRecyclerFragment<Reviews> fragment, EasyDatasource datasource) {
            super(fragment, datasource);
        }

        @NonNull
        @Override
        protected cells.MachineFilteredAdapter<Review, Reviews> createDelegate() {
            return new ReviewAdapter(inflater, getScreenName());
        }

        @Override
        protected View createMachineHeaderView() {
            return headerView;
        }

        @Override
        protected void onBindScrollableHeader(StoreViewHolder vh, int position) {
            // Only the separated header type is filled here; any other header type goes to the
            // superclass binding.
            if (getScrollableHeaderViewType(position) == R.id.machine_separated_header_type) {
                // Counts entries of the loaded data that match Reviews.NOT_EMPTY; with 3 such
                // entries, countString becomes a space, the separator string, a space and "3",
                // appended to the generic title.
                final int notEmptyReviewCount = StringArrays.count(GenericReviewsFragment.this.getData(), Reviews.NOT_EMPTY);
                final String countString = " " + getString(R.string.block_title_separator) + " "
                        + Integer.toString(notEmptyReviewCount);
                final int greyColor = ContextCompat.getColor(getActivity(), R.color.grey_300);
                final String titleAndCount = getString(R.string.reviews_generic_title) + countString;
                // countString is passed on its own so that only the trailing count gets greyColor
                // and the title keeps its normal colour.
                titleView.setText(TextViewUtil.setColoredText(titleView, titleAndCount, countString, greyColor));
                // INVISIBLE rather than GONE keeps the title's space in the header when no entry
                // matches.
                titleView.setVisibility(notEmptyReviewCount == 0 ? View.INVISIBLE : View.VISIBLE);
            } else {
                super.onBindScrollableHeader(vh, position);
            }
        }

        @Override
        protected boolean hasSeparatedHeader() {
            return true;
        }
    }
}
