/*
 * Shows one game's reviews for the single machine named by the "machine" argument and merges them
 * with the current user's own review. Pages arrive through the onDataLoaded event as the non-empty
 * reviews of a UserReviews, whose user review count is kept for the users' title. processData then
 * builds one container per review and either swaps in a locally held user review, appends it, or
 * appends an EmptyReview placeholder row that offers to add one. userReview, loggedIn and
 * userReviewCount survive recreation through saved state, and a login change or a successful
 * add-review result clears or replaces userReview before the list is rebuilt.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import events.ActivityResultEvent;
import events.UserChangedEvent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.cells.ReviewViewHolder;

import com.google.common.collect.Lists;
import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.review.FlatReview;
import com.quabezo.models.api.review.UserReviews;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.AddReviewActivity;
import com.quabezo.ui.activity.UsersReviewsActivity;
import com.quabezo.ui.fragment.modal.ReviewModalFragment;
import com.quabezo.ui.helper.cells.UserTextCardHelper;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.compat.CompatUtil;

import deeplink.Navigator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import session.SessionManager;

import org.greenrobot.eventbus.Subscribe;

public class MachineSpecificReviewsFragment extends AbstractDefaultReviewsFragment<FlatReview> {
    /**
     * The user's own review, taken from an add-review result or saved state; when set it takes the
     * place of any loaded user review in processData.
     */
    private FlatReview userReview;
    /**
     * Login state seen at creation or at the last change; onUserChanged reloads only when the
     * session disagrees with it.
     */
    private boolean loggedIn;

    /**
     * User review total from the last non-null loaded page, shown after the users' title on
     * R.color.orange cells.
     */
    private int userReviewCount;

    private String getMachine() {
        return getArguments().getString("machine");
    }

    @Override
    protected Integer getAdPosition() {
        // Only an all-digit machine value becomes an ad position, for example "12" gives 12; any
        // other value gives null.
        return TextUtils.isDigitsOnly(getMachine()) ? Integer.valueOf(getMachine()) : null;
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.GAME_TESTS;
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<FlatReview> containerView) {
        return new Adapter(containerView);
    }

    @Override
    protected Class<? extends FlatReview> getDataClass() {
        return FlatReview.class;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new TagEvent(Screen.GAME_ALL_REVIEWS_LIST_ONE_DEVICE)
                .addParam("id", String.valueOf(game.getId()))
                .addParam("Titre", game.getTitle())
                .post();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onActivityResult(ActivityResultEvent event) {
        // Reacts only to the request code equal to Navigator.uniqueId together with an OK result;
        // other activity results are ignored.
        if (event.getRequestCode() == Navigator.uniqueId && event.getResultCode() == Activity.RESULT_OK) {
            Bundle data = event.getData();
            if (data != null && data.containsKey("review")) {
                userReview = data.getParcelable("review");
                // Rebuilds the containers first so that the new review replaces or joins the list
                // before the adapter redraws.
                processData();

                if (getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }

                // Copies the same extras into this activity's own OK result so that whoever
                // started it also receives the review.
                Intent result = new Intent();
                result.putExtras(data);
                getActivity().setResult(Activity.RESULT_OK, result);
            }
        }
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, view, savedInstanceState);
        // The generic list title is hidden; in this list each cell sets its own title in
        // onBindData.
        headerView.findViewById(R.id.reviews_list_title).setVisibility(View.GONE);

        // On a fresh start login state comes from the session; on recreation all three fields come
        // back from the values written in onSaveInstanceState.
        if (savedInstanceState == null) {
            loggedIn = SessionManager.get().getAccount().isLoggedIn();
        } else {
            loggedIn = savedInstanceState.getBoolean("loggedIn");
            userReview = savedInstanceState.getParcelable("userReview");
            userReviewCount = savedInstanceState.getInt("userReviewCount");
        }
    }

    @Override
    protected void onContentLoaded(Content content) {
        // Deliberately does nothing
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onDataLoaded(UserReviews reviews) {
        // A null UserReviews keeps the previous count and passes a null page on, which processData
        // shows as the placeholder alone.
        if (reviews != null) {
            userReviewCount = reviews.getUserReviewCount();
        }
        onPageLoaded(reviews == null ? null : reviews.getNonEmptyReviews());
        trackPageView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("userReview", userReview);
        outState.putBoolean("loggedIn", loggedIn);
        outState.putInt("userReviewCount", userReviewCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onUserChanged(UserChangedEvent userChangedEvent) {
        boolean newLoggedIn = SessionManager.get().getAccount().isLoggedIn();
        // Nothing happens when the login state has not actually changed, so repeated events do not
        // trigger reloads.
        if (loggedIn != newLoggedIn) {
            loggedIn = newLoggedIn;
            // Drops the locally held review before reloading from the first page, so processData
            // relies only on what the reload returns.
            userReview = null;
            loadFirstPage(true);
        }
    }

    @Override
    public void processData() {
        final List<FlatReview> data = getData();
        if (data == null) {
            // With no data at all the list shows only the add-review placeholder.
            setContainers(Lists.newArrayList(new DataContainer(new EmptyReview(), 0)));
        } else {
            List<DataContainer> result = new ArrayList<>();

            // Lookup for user review
            int userReviewIndex = -1;
            for (int i = 0; i < data.size(); i++) {
                final FlatReview review = data.get(i);
                // A review type equal to R.color.yellow marks the user's review; if several match,
                // the last index wins.
                if (review.getType() == R.color.yellow) { // If it is a user review
                    userReviewIndex = i;
                }
                // Each container's index matches the review's position in data, so userReviewIndex
                // also addresses result.
                result.add(new DataContainer(review, i));
            }

            // A locally held user review replaces the loaded one or is appended
            if (userReview == null) {
                // For example, with data types [red, yellow, orange] and a held userReview,
                // container 1 receives userReview; with [red, orange] it is appended as container
                // 2; with no held review and no yellow entry, an EmptyReview is appended at index
                // 2 instead.
                if (userReviewIndex < 0) {
                    // No user review, display the add review item
                    result.add(new DataContainer(new EmptyReview(), result.size()));
                }
            } else {
                if (userReviewIndex >= 0) {
                    // Replace the loaded user review
                    result.get(userReviewIndex).setData(userReview);
                } else {
                    // Append the user review as the last item
                    result.add(new DataContainer(userReview, result.size()));
                }
            }

            setContainers(result);
        }
    }

    @Override
    protected SparseArray<String> getCustomDimens() {
        // Falls back to the superclass dimensions while game is null.
        return game != null ? game.customDimens() : super.getCustomDimens();
    }

    @Override
    protected JVActionEvent getActionEvent() {
        Bundle data = new Bundle(2);
        data.putInt("beanId", game.getId());
        data.putString("artifact", "reviews");
        // Unlike the all-machines event, this one also carries the selected machine string.
        return new JVActionEvent.Builder(14)
                .data(data)
                .selectedMachine(getMachine())
                .build();
    }

    @Override
    protected String getScreenName() {
        return "Game_Reviews_OneMachine";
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

    private class Adapter extends AbstractDefaultReviewsFragment<FlatReview>.AbstractAdapter<ReviewViewHolder> {

        public Adapter(EasyRecyclerContainerView<FlatReview> view) {
            super(view);
        }

        @Override
        protected int getDataViewType(DataContainer dataContainer, int position) {
            // Placeholder rows are recognised by their EmptyReview payload and get their own view
            // type; every other row keeps the superclass type.
            if (dataContainer.isRealData() && dataContainer.getData() instanceof EmptyReview) {
                return R.id.review_empty_type;
            } else {
                return super.getDataViewType(dataContainer, position);
            }
        }

        @NonNull
        @Override
        protected View onCreateCellView(ViewGroup parent, int viewType) {
            // The placeholder type gets the add-review cell layout; every other type shares the
            // users' review cell layout.
            if (viewType == R.id.review_empty_type) {
                return inflater.inflate(R.layout.cell_review_empty, parent, false);
            } else {
                return inflater.inflate(R.layout.cell_users_review, parent, false);
            }
        }

        @Override
        protected void onBindData(ReviewViewHolder holder, final FlatReview review, int viewType, int position) {
            super.bindItemClick(holder, review, viewType, position);

            final CharSequence title;
            // The cell title depends on the review type: R.color.red, R.color.yellow and -1 get
            // fixed strings, R.color.orange gets the users' title followed by a grey count, and
            // any other type gets no title.
            switch (review.getType()) {
                case R.color.red:
                    title = getText(R.string.test_jvc_title);
                    break;
                case R.color.yellow:
                    title = getText(R.string.reviews_user_title_singular);
                    break;
                case -1:
                    title = getText(R.string.preview_jvc_title);
                    break;
                case R.color.orange:
                    // With userReviewCount 7, countString is a space, the separator string, a
                    // space and "7"; only this suffix is appended with the grey span.
                    final String countString = " " + getString(R.string.block_title_separator) + " "
                            + Integer.toString(userReviewCount);
                    final int greyColor = ContextCompat.getColor(getActivity(), R.color.grey_300);
                    final SpannableStringBuilder titleWithCount = new SpannableStringBuilder(getText(R.string.reviews_users_title));
                    CompatUtil.append(titleWithCount, countString, new ForegroundColorSpan(greyColor),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    title = titleWithCount;
                    break;
                default:
                    title = null;
                    break;
            }

            // True only for the cell at the last index of getData(); bindReview receives its
            // negation as the last argument.
            boolean isLast = position == MachineSpecificReviewsFragment.this.getData().size() - 1;
            UserTextCardHelper.bindReview(getActivity(), holder, game, getMachine(), review, title,
                    new UserTextCardHelper.OnAnswersClickListener() {
                        @Override
                        public void onClick() {
                            // Types R.color.red and -1 open the review by id with different
                            // trailing arguments; any other type opens the review modal built from
                            // the user, machine, id and mark.
                            if (review.getType() == R.color.red) {
                                Navigator.openBeanById(getActivity(), review.getId(), 51, 56, null);
                            } else if (review.getType() == -1) {
                                Navigator.openBeanById(getActivity(), review.getId(), 51, 55, null);
                            } else {
                                Navigator.startModalWithArgs(getActivity(), Navigator.ModalType.REVIEW,
                                        ReviewModalFragment.createArguments(game, review.getUser(),
                                                getArguments().getString("machine"), review.getId(), review.getMark(), getScreenName()));
                            }
                            new TagEvent("reviews", Screen.GAME_ALL_REVIEWS_LIST_ONE_DEVICE.toString().toLowerCase(),
                                    game.getTitle()).post();
                        }
                    }, new UserTextCardHelper.OnCellClickListener() {
                        @Override
                        public void onClick() {
                            // A cell click opens the full users' review list for this game and
                            // machine, passing the game as the "bean" extra.
                            Intent intent = new Intent(getActivity(), UsersReviewsActivity.class);
                            intent.putExtra("bean", game);
                            intent.putExtra("machine", getArguments().getString("machine"));
                            startActivity(intent);
                            new TagEvent("reviews", Screen.GAME_ALL_REVIEWS_LIST_ONE_DEVICE.toString().toLowerCase(),
                                    game.getTitle()).post();
                        }
                    }, false, !isLast);

            // Types R.color.red and -1 collapse at review_jvc_max_lines; all others collapse at
            // review_user_max_lines.
            int collapseLimit = review.getType() == R.color.red || review.getType() == -1
                    ? getResources().getInteger(R.integer.review_jvc_max_lines)
                    : getResources().getInteger(R.integer.review_user_max_lines);
            UserTextCardHelper.bindCollapsibleReview(getActivity(), holder, review, collapseLimit);
        }

        @Override
        protected void onBindData(ReviewViewHolder holder, DataContainer dataContainer, int viewType, int realPosition) {
            // The placeholder has no FlatReview to bind, so it is handled in this container
            // overload; it sets the singular user title and wires the add-review button, while
            // other rows go to the superclass binding.
            if (viewType == R.id.review_empty_type) {
                holder.separatorTitle.setText(R.string.reviews_user_title_singular);
                holder.addReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "possibleMachines" argument is passed on unchanged with the current
                        // machine.
                        AddReviewActivity.start(getActivity(), game, getArguments().getIntArray("possibleMachines"),
                                getMachine());
                    }
                });
            } else {
                super.onBindData(holder, dataContainer, viewType, realPosition);
            }
        }

        @NonNull
        @Override
        protected ReviewViewHolder onCreateViewHolder(View cellView, ViewGroup parent, int viewType) {
            return new ReviewViewHolder(cellView);
        }
    }

    /**
     * Marker payload only: its type, not its content, selects the placeholder row in
     * getDataViewType.
     */
    private static class EmptyReview { }

}
