/*
 * Lists one game's reviews under a header that shows a title and a count. processData keeps the
 * loaded Reviews entries that the subclass accepts. It pairs each kept entry's machine id with the
 * Review the subclass picks, and wraps each pair in a container. The adapter binds each container
 * into a small review cell showing the machine name and the note, and passes clicks to
 * onReviewClicked. The header title is getTitle plus the number of containers, and it is refreshed
 * whenever the header is bound.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.tagging.Screen;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.view.TextViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.cells.AdViewHolder;

import decoration.DrawableDividerDecoration;

public abstract class AbstractReviewsListFragment extends AbstractDefaultReviewsFragment<Reviews> {

    protected TextView titleView;

    /**
     * Passes filtering to the subclass's matchesFilter, so Iterables.filter applies that rule.
     */
    private final Predicate<Reviews> reviewFilter = new Predicate<Reviews>() {
        @Override
            public boolean apply(Reviews input) {
            return matchesFilter(input);
            }
        };

    /**
     * Pairs the entry's machine id with the review that getReview picks. ReviewWithMachine's
     * equals and hashCode call methods on that review, so getReview should not return null.
     */
    private final Function<Reviews, ReviewWithMachine> reviewToMachine = new Function<Reviews, ReviewWithMachine>() {
        @Override
        public ReviewWithMachine apply(Reviews input) {
            return new ReviewWithMachine(input.getMachine(), getReview(input));
        }
    };

    /**
     * Uses the "bean" key, which the base class reads in onCreate.
     */
    public static Bundle createArguments(Game game) {
        Bundle b = new Bundle();
        b.putParcelable("bean", game);
        return b;
    }

    protected abstract String getTitle();


    protected abstract boolean matchesFilter(Reviews review);

    protected abstract Review getReview(Reviews review);

    protected abstract void onReviewClicked(Machine machine, Review review);

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Reviews> containerView) {
        return new Adapter(containerView);
    }

    @Override
    protected Class<? extends Reviews> getDataClass() {
        return Reviews.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reviews_generic;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.header_review;
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, rootView, savedInstanceState);

        // headerView only exists once the super call has run, so this lookup must come after it.
        titleView = (TextView) headerView.findViewById(R.id.reviews_list_title);
        getRecyclerView().addItemDecoration(new DrawableDividerDecoration(ContextCompat.getColor(getActivity(), R.color.grey_300), getResources().getDimensionPixelSize(R.dimen.default_separator_size)));
    }

    @Override
    protected SparseArray<String> getCustomDimens() {
        Game game = this.game;
        // With no game, the parent's dimensions are used.
        return game == null ? super.getCustomDimens() : game.customDimens();
    }

    @Override
    protected JVActionEvent getActionEvent() {
        Bundle b = new Bundle(2);
        // Uses the same builder code 14 as the "addReview" event in AddReviewFragment. The
        // "artifact" value is what tells the two apart.
        b.putInt("beanId", game.getId());
        b.putString("artifact", "reviews");
        return new JVActionEvent.Builder(14).data(b).build();
    }

    @Override
    public void processData() {
        List<DataContainer> newData = new ArrayList<DataContainer>();

        // When there is no data, an empty list is still passed to setContainers, so the list ends
        // up empty.
        if (getData() != null) {
            // filter and transform return lazy views. The predicate and the function run only
            // while the loop below iterates, once per element.
            Iterable<Reviews> data = Iterables.filter(getData(), reviewFilter);
            Iterable<ReviewWithMachine> reviews = Iterables.transform(data, reviewToMachine);

            for (ReviewWithMachine r : reviews) {
                newData.add(new DataContainer(r, -1, true));
            }

        }

        setContainers(newData);
    }

    @Override
    protected Screen getTagScreen() {
        return null;
    }

    protected class Adapter extends AbstractAdapter<AdViewHolder> implements DrawableDividerDecoration.DividerRules {

        public Adapter(EasyRecyclerContainerView<Reviews> containerView) {
            super(containerView);
        }

        @NonNull
        @Override
        protected AdViewHolder onCreateViewHolder(View v, ViewGroup parent, int viewType) {
            return new AdViewHolder(v);
        }

        @Override
        protected void onBindData(AdViewHolder holder, Reviews data, int position, final int index) {

        }

        @Override
        protected void onBindData(AdViewHolder holder, DataContainer data, int position, final int positionInSection) {
            // Only containers marked as real data are bound. Other containers leave the holder
            // untouched.
            if (data.isRealData()) {
                ReviewWithMachine rwm = (ReviewWithMachine) data.getData();
                // If Config has no machine for this id, the name view is left unchanged.
                Machine machine = Config.getMachine(rwm.machineId);
                final Review review = rwm.review;
                if (machine != null) {
                    holder.machineName.setText(machine.getName());
                }

                // Type -1 shows a text resource for the mark and hides note2. Other types show
                // note2 and a number in French format. A decimal user review of 7.5 gives "7,5",
                // and a mark of 15 gives "15".
                if (review.getType() == -1) {
                    holder.note2.setVisibility(View.GONE);
                    holder.note1.setText(Article.getTextResMark(review.getMark()));
                } else {
                    holder.note2.setVisibility(View.VISIBLE);
                    if (review.hasDecimalUserReview()) {
                        holder.note1.setText(String.format(Locale.FRENCH, "%.1f", review.getUserReviewDecimal()));
                    } else {
                        holder.note1.setText(String.format(Locale.FRENCH, "%d", review.getMark()));
                    }
                }

                if (review.getType() == -1) {
                    holder.note1.setTextColor(ContextCompat.getColor(AbstractReviewsListFragment.this.getContext(), Article.getColorResMark(review.getMark())));
                } else {
                    // For types other than -1, the type value itself is passed as the color
                    // resource.
                    holder.note1.setTextColor(ContextCompat.getColor(AbstractReviewsListFragment.this.getContext(), review.getType()));
                }

                // The listener captures this bind's machine and review. machine may be null when
                // Config had no entry.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                            public void onClick(View v) {
                            onReviewClicked(machine, review);
                            }
                        });
            }
        }

        @Override
        protected void onBindScrollableHeader(AdViewHolder holder, int position) {
            // With 3 containers the suffix is " " + separator + " 3", and only the suffix is
            // colored grey. A count of 0 hides the title but keeps its space, because the view is
            // set INVISIBLE.
            if (getScrollableHeaderViewType(position) == R.id.reviews_header_type) {
                String separator = AbstractReviewsListFragment.this.getString(R.string.block_title_separator);
                List<DataContainer> containers = AbstractReviewsListFragment.this.getContainers();
                int count = containers == null ? 0 : AbstractReviewsListFragment.this.getContainers().size();
                String suffix = " " + separator + " " + Integer.toString(count);
                int color = ContextCompat.getColor(AbstractReviewsListFragment.this.getActivity(), R.color.grey_300);
                titleView.setText(TextViewUtil.setTextColor(titleView, AbstractReviewsListFragment.this.getTitle() + suffix, suffix, color));

                titleView.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
            } else {
                super.onBindScrollableHeader(holder, position);
            }
        }

        @NonNull
        @Override
        protected View onCreateCellView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.cell_small_review, parent, false);
        }

        @Override
        public boolean hasTopDivider(int position) {
            // Only position 1 gets a top divider. Bottom dividers skip position 0 and the last
            // position, so with 5 items only positions 1, 2 and 3 get one.
            return position == 1;
        }

        @Override
        public boolean hasBottomDivider(int position) {
            return position != 0 && position != getItemCount() - 1;
        }

        @Override
        public boolean hasLeftDivider(int position) {
            return false;
        }

        @Override
        public boolean hasRightDivider(int position) {
            return false;
        }

    }

    /**
     * Value pair of a machine id and a review. Equality and hash code use both fields, and review
     * must not be null because both methods call it.
     */
    protected static class ReviewWithMachine {

        private int machineId;
        private Review review;

        public ReviewWithMachine(int machineId, @NonNull Review review) {
            this.machineId = machineId;
            this.review = review;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ReviewWithMachine that = (ReviewWithMachine) o;

            if (machineId != that.machineId) return false;
            return review.equals(that.review);

        }

        @Override
        public int hashCode() {
            int result = machineId;
            // Combines the id and the review hash with the usual multiplier of 31, so equal pairs
            // hash alike.
            result = 31 * result + review.hashCode();
            return result;
        }

    }

}
