/*
 * Shows the user reviews of one game on one machine, as a list with a header card for the game and
 * a score summary row. When content arrives, every review and top review is coloured orange, and
 * JV code in them is parsed once on a background thread. The parsed content is then posted back as
 * a ParsedEvent and handed to the parent list on the main thread. The bound game lives in the
 * inherited bean and is refreshed by onGameLoaded. Review cells subscribe to the EventBus only
 * while attached, so onDestroy unregisters any that are still laid out.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.common.DetailedContent;
import com.quabezo.models.api.details.ReviewDetails;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.dalremex.ParsedEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.fragment.modal.ReviewModalFragment;
import com.quabezo.ui.fragment.usercontent.UserContentListFragment;
import com.quabezo.ui.helper.cells.UserTextCardHelper;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.screen.ScreenUtil;
import com.gardenor.util.view.TextViewUtil;
import com.gardenor.util.view.ViewUtil;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import app.cells.AdViewHolder;
import app.cells.OfflineAdViewHolder;
import app.cells.ReviewViewHolder;

import card.presenter.NativeAdPresenter;

import cells.HeaderBinderFactory;

import deeplink.Navigator;

import session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MachineSpecificUsersReviewsFragment extends UserContentListFragment<Game, Review, ReviewDetails> {

    private View gameDetailsView;
    private NativeAdPresenter<Game, OfflineAdViewHolder> detailsHeaderAdapter;

    /**
     * The machine string travels in the arguments under "machine" and is read back by getMachine
     * for ad placement, tagging, binding and the answers modal.
     */
    public static MachineSpecificUsersReviewsFragment newInstance(Game game, String machine) {
        MachineSpecificUsersReviewsFragment fragment = new MachineSpecificUsersReviewsFragment();
        Bundle args = UserContentListFragment.createArguments(game);
        args.putString("machine", machine);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Game getGame() {
        return bean;
    }

    /**
     * Uses the machine string as the ad position when it parses as an integer, for example "7"
     * gives 7. A non-numeric or missing value gives null, because Integer.valueOf throws
     * NumberFormatException on both.
     */
    @Override
    protected Integer getAdPosition() {
        try {
            return Integer.valueOf(getMachine());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String getMachine() {
        return getArguments().getString("machine");
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.GAME_REVIEWS;
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Review> containerView) {
        return new Adapter(containerView);
    }

    @Override
    protected Class<? extends Review> getDataClass() {
        return Review.class;
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }

    /**
     * The machine tag is posted only when the game lists more than one machine, so games with a
     * single machine load without it.
     */
    @Override
    public void loadFirstPage(boolean forced) {
        super.loadFirstPage(forced);
        if (bean.getMachines().size() > 1) {
            sendMachineTag();
        }
    }

    /**
     * Builds action 14 with artifact "light" and the game id, and posts it on the default EventBus
     * along with the selected machine.
     */
    private void sendMachineTag() {
        Bundle bundle = new Bundle(2);
        bundle.putString("artifact", "light");
        bundle.putInt("beanId", bean.getId());
        JVActionEvent event = new JVActionEvent.Builder(14)
                .data(bundle)
                .selectedMachine(getMachine())
                .build();
        EventBus.getDefault().post(event);
    }

    /**
     * The header is inflated against the recycler view for its layout params but not attached, and
     * the list places it. Its game_details view is made non-clickable and transparent before
     * updateHeader binds the game into it.
     */
    @Override
    protected View createHeaderView(final LayoutInflater inflater,
                                    final ViewGroup container, Bundle savedInstanceState) {
        final View headerView = inflater.inflate(R.layout.header_review_users, getRecyclerView(), false);

        this.gameDetailsView = headerView.findViewById(R.id.game_details);
        AdViewHolder headerAdViewHolder = new AdViewHolder(this.gameDetailsView);
        headerAdViewHolder.itemView.setClickable(false);
        headerAdViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        this.updateHeader();


        return headerView;
    }

    /**
     * updateHeader dereferences detailsHeaderAdapter, so the binder is assigned before the parent
     * call that builds the header.
     */
    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View layout, Bundle savedInstanceState) {
        this.detailsHeaderAdapter = new HeaderBinderFactory(inflater);
        super.onCreateViewSpecific(inflater, layout, savedInstanceState);
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, so only
     * on-screen holders are unregistered and have their context spans cleared. Detached holders
     * were already unregistered by onViewDetachedFromWindow.
     */
    @Override
    public void onDestroy() {
        if (getRecyclerView() != null && getAdapter() != null) {
            for (int i = 0, c = getAdapter().getItemCount(); i < c; i++) {
                final ReviewViewHolder holder = (ReviewViewHolder) getRecyclerView().findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    if (EventBus.getDefault().isRegistered(holder)) {
                        EventBus.getDefault().unregister(holder);
                    }
                    holder.clearContextSpans();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * The incoming game replaces bean entirely, so the link URL of the previous bean is carried
     * over before the header is rebound.
     */
    @Subscribe
    final public void onGameLoaded(Game game) {
        final String linkUrl = bean == null ? null : bean.getLinkUrl();
        bean = game;
        bean.setLinkUrl(linkUrl);
        updateHeader();
    }

    @Override
    protected String getTopLabel() {
        return getString(R.string.reviews_users_useful_title);
    }

    /**
     * Returns null until review details have been loaded.
     */
    @Override
    protected List<Review> getTopContent() {
        return details == null ? null : details.getTopReviews();
    }

    /**
     * Runs on the main thread after background parsing. It calls the parent handler directly, so
     * the colouring and parse check of this class's override are not repeated. Events whose
     * container is not the expected content are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void onParsed(ParsedEvent<DetailedContent<Review, ReviewDetails>> event) {
        if (event.isContent() && isExpectedContent(event.getContainer())) {
            super.onDetailedContentLoaded(event.getContainer());
        }
    }

    @Override
    protected int getBannerPosition() {
        return R.string.preview_banner;
    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    /**
     * Null or empty data goes straight to the parent. Otherwise all items are coloured first. If
     * the details are missing or not yet parsed, the method returns early and the parent only
     * receives the content later through onParsed.
     */
    @Override
    protected void onDetailedContentLoaded(final DetailedContent<Review, ReviewDetails> content) {
        if (content.getData() != null && !content.getData().isEmpty()) {
            for (Review r : content.getData()) {
                r.setType(R.color.orange);
            }
            // The top reviews shown above the list are readers' reviews too.
            if (content.getDetails() != null && content.getDetails().getTopReviews() != null) {
                for (Review r : content.getDetails().getTopReviews()) {
                    r.setType(R.color.orange);
                }
            }

            if (content.getDetails() == null || !content.getDetails().isParsed()) {
                // parse the JV code in the background, then post the parsed content back
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (content.getDetails() == null) {
                            content.setDetails(new ReviewDetails());
                        }
                        if (content.getDetails().getTopReviews() != null) {
                            for (Review review : content.getDetails().getTopReviews()) {
                                review.parseDalreMex(getActivity(), getScreenName());
                            }
                        }
                        for (Review review : content.getData()) {
                            review.parseDalreMex(getActivity(), getScreenName());
                        }
                        content.getDetails().setParsed(true);
                        EventBus.getDefault().post(new ParsedEvent<>(content));
                    }
                }).start();
                return;
            }
        }
        super.onDetailedContentLoaded(content);
    }

    /**
     * Same action 14 as the machine tag, but with artifact "userReviews".
     */
    @Override
    protected JVActionEvent getActionEvent() {
        Bundle bundle = new Bundle(2);
        bundle.putInt("beanId", bean.getId());
        bundle.putString("artifact", "userReviews");
        return new JVActionEvent.Builder(14)
                .data(bundle)
                .selectedMachine(getMachine())
                .build();
    }

    @Override
    protected String getScreenName() {
        return "Game_Reviews_Users_OneMachine";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.reviews_users_title);
    }

    @Override
    protected boolean shouldKeepPreviousData() {
        return false;
    }

    /**
     * Wraps the same game_details view in a fresh holder on each call and rebinds the current bean
     * at position 0.
     */
    private void updateHeader() {
        OfflineAdViewHolder holder = new OfflineAdViewHolder(gameDetailsView);
        detailsHeaderAdapter.bind(getActivity(), holder, bean, 0, 0);
    }


    /**
     * Review cells register on the EventBus only while attached to the window and only once they
     * carry a real comment id.
     */
    private class Adapter extends UserContentListFragment<Game, Review, ReviewDetails>.Adapter<ReviewViewHolder> {

        public Adapter(EasyRecyclerContainerView<Review> containerView) {
            super(containerView);
        }

        @NonNull
        @Override
        protected ReviewViewHolder onCreateViewHolder(View view, ViewGroup parent, int type) {
            return new ReviewViewHolder(view);
        }

        @Override
        protected int getCellLayoutRes(int viewType) {
            return R.layout.cell_users_review;
        }

        @Override
        public void onViewAttachedToWindow(ReviewViewHolder holder) {
            // The isRegistered check avoids registering the same holder twice, which EventBus
            // rejects with an exception.
            if (holder.getCommentId() >= 0 && !EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().register(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ReviewViewHolder holder) {
            if (EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().unregister(holder);
            }
        }

        @Override
        public void onViewRecycled(ReviewViewHolder holder) {
            // Resetting to -1 makes onViewAttachedToWindow skip this holder until bindUserContent
            // assigns a real id.
            holder.setCommentId(-1);
        }

        /**
         * Adds one scrollable header for the review summary once details exist, on top of the
         * parent's headers.
         */
        @Override
        public int getScrollableHeaderCount() {
            return super.getScrollableHeaderCount() + (details != null ? 1 : 0);
        }

        /**
         * The summary row sits right after the other headers. Because hasBanner here always
         * returns true, its index is 2, so baseType 2 maps to review_summary_type when details are
         * loaded.
         */
        @Override
        protected int getScrollableHeaderViewType(int baseType) {
            // special type for review summary
            final int headerCount = hasBanner() ? 2 : 1;
            return details != null && baseType == headerCount ? R.id.review_summary_type : super.getScrollableHeaderViewType(baseType);
        }

        @Override
        protected View onCreateScrollableHeaderView(ViewGroup parent, int viewType) {
            if (viewType == R.id.review_summary_type) {
                return inflater.inflate(R.layout.cell_review_summary, parent, false);
            } else {
                return super.onCreateScrollableHeaderView(parent, viewType);
            }
        }

        /**
         * Only called for the summary row when details exist, since that view type is assigned
         * only then.
         */
        @Override
        protected void onBindScrollableHeader(ReviewViewHolder viewHolder, int position) {
            if (getScrollableHeaderViewType(position) == R.id.review_summary_type) {
                // A non-negative decimal average is shown with one decimal in French format, for
                // example 14.5 becomes "14,5". Otherwise the integer average is shown.
                if (details.getReviewAverageDecimal() >= 0) {
                    viewHolder.noteTop.setText(String.format(Locale.FRENCH, "%.1f", details.getReviewAverageDecimal()));
                } else {
                    viewHolder.noteTop.setText(String.format(Locale.FRENCH, "%d", details.getReviewAverage()));
                }

                // The separator takes the width of the wider of the two note texts, so it spans
                // both.
                final int separatorTextWidth = Math.max(
                        TextViewUtil.measureTextWidth(viewHolder.noteTop),
                        TextViewUtil.measureTextWidth(viewHolder.noteBottom)
                );
                ViewUtil.setWidth(viewHolder.separator, separatorTextWidth);

                final int totalCount = details.getReviewCount();
                // The plural form is chosen by the review count, which is also the number
                // formatted into it.
                viewHolder.reviewCount.setText(getResources().getQuantityString(R.plurals.nb_notes, details.getReviewCount(), details.getReviewCount()));
                // subtract side spacing, title width and padding
                final int availableWidth = ScreenUtil.getScreenWidth(getActivity()) - getResources().getDimensionPixelOffset(R.dimen.spacing_16) * 2 - TextViewUtil.measureTextWidth(viewHolder.globalNoteTitle) - getResources().getDimensionPixelOffset(R.dimen.review_summary_vertical_padding);
                // Each score band bar gets its count, the total and the available width, for
                // example 30 of 120 reviews fills a quarter of that width.
                viewHolder.progress16to20.setProgress(details.getReviewCount16to20(), totalCount, availableWidth);
                viewHolder.progress11to15.setProgress(details.getReviewCount11to15(), totalCount, availableWidth);
                viewHolder.progress6to10.setProgress(details.getReviewCount6to10(), totalCount, availableWidth);
                viewHolder.progress0to5.setProgress(details.getReviewCount0to5(), totalCount, availableWidth);
            } else {
                super.onBindScrollableHeader(viewHolder, position);
            }
        }

        /**
         * The comment id is set before binding so that onViewAttachedToWindow, which runs after
         * binding, sees a real id and registers the holder.
         */
        @Override
        protected void bindUserContent(final ReviewViewHolder holder, final Review review, boolean withUserAvatar, boolean withGameRef, final boolean showReportButton, CharSequence userAvatarUrlWithParams) {
            holder.setCommentId(review.getId());

            // The avatar URL is passed when either an avatar or the report button is wanted, and
            // null otherwise.
            UserTextCardHelper.bindReview(
                    getActivity(),
                    holder,
                    bean,
                    getMachine(),
                    review,
                    withUserAvatar || showReportButton ? userAvatarUrlWithParams : null,
                    new UserTextCardHelper.OnAnswersClickListener() {
                        @Override
                        public void onClick() {
                            // Opens the review modal for this review with the game, machine and
                            // screen name, then posts a "reviews" tag event with the lowercased
                            // screen name and the game title.
                            Navigator.startModalWithArgs(
                                    getActivity(),
                                    Navigator.ModalType.REVIEW,
                                    ReviewModalFragment.buildArguments(
                                            bean,
                                            getMachine(),
                                            review, getScreenName()));
                            new TagEvent("reviews",
                                    Screen.GAME_USERS_REVIEWS_LIST_ONE_DEVICE.toString()
                                            .toLowerCase(),
                                    bean.getTitle())
                                    .post();
                        }
                    },
                    null,
                    SessionManager.getInstance().getSession().isLoggedIn(),
                    withGameRef);

            // Applies line collapsing to the review text with the max lines taken from the
            // review_user_max_lines integer resource.
            UserTextCardHelper.bindCollapsibleReview(
                    getActivity(),
                    holder,
                    review,
                    getResources().getInteger(R.integer.review_user_max_lines)
            );
        }
    }
}
