/*
 * Lists the games a profile's user has reviewed, each cell split into a game area that opens the
 * game and a review area that opens the review in a modal. It plugs into ProfilePageFragment by
 * overriding the action event id, artifact name, tracking names and screen. The empty view's
 * image, texts and button depend on isMe and loggedIn, so a logged-out own page, a logged-in own
 * page and another user's page each read differently.
 */
package com.quabezo.ui.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.models.api.review.ReviewedGame;
import com.quabezo.models.api.user.User;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.SearchActivity;
import com.quabezo.ui.fragment.modal.ReviewModalFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import app.cells.AdViewHolder;

import card.presenter.CellPresenter;

import cells.BaseGameAdapter;

import deeplink.Navigator;

public class ReviewsPageFragment extends ProfilePageFragment<ReviewedGame> {

    @Override
    protected Bundle createFilterData() {
        // The base rule for adding the id stays as is; only the "artifact" key is written again.
        final Bundle bundle = super.createFilterData();
        bundle.remove("artifact");
        bundle.putString("artifact", getArtifactName());
        return bundle;
    }

    @Override
    protected int getEmptyImageRes() {
        // Another user's page gets 0 here and as title resource; its subtitle instead names the
        // user through User.getAlias, with an empty fallback.
        return isMe ? R.drawable.empty_icon_my_reviews : 0;
    }

    @Override
    protected CharSequence getEmptySubText() {
        return isMe ? getString(loggedIn ? R.string.empty_view_my_reviews_subtitle_logged : R.string.empty_view_my_reviews_subtitle)
                : getString(R.string.empty_view_other_reviews_subtitle, User.getAlias(user, ""));
    }

    @Override
    protected int getEmptyTextRes() {
        return isMe ? R.string.empty_view_my_reviews_title : 0;
    }

    @Override
    protected Screen getTagScreen() {
        return isMe ? Screen.PROFILE_REVIEWS : Screen.OTHER_PROFILE_REVIEWS;
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<ReviewedGame> container) {
        return new Adapter(container) {
            @Override
            protected CellPresenter<ReviewedGame, AdViewHolder> createRenderer() {
                return new BaseGameAdapter<ReviewedGame, AdViewHolder>(inflater) {
                    @Override
                    public void bindGame(FragmentActivity activity, AdViewHolder holder, final ReviewedGame game, int position, int adCellRes) {
                        super.bindGame(activity, holder, game, position, adCellRes);
                        // The whole-cell listener is cleared so that only the game and review
                        // blocks react to taps.
                        holder.itemView.setOnClickListener(null);
                        holder.button.setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.game_block).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Navigator.openBean(getActivity(), game, getScreenName());
                            }
                        });
                        // The mark is shown as its plain integer text.
                        holder.markValue.setText(Integer.toString(game.getReview().getMark()));
                        holder.reviewText.setText(game.getReview().getContent().getRaw());
                        holder.itemView.findViewById(R.id.review_block).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first machine of the game is passed as a string, so the game
                                // must list at least one machine.
                                Bundle arguments = ReviewModalFragment.buildArguments(game, game.getMachines().iterator().next().toString(), game.getReview(), getScreenName());
                                Navigator.startModalWithArgs(getActivity(), Navigator.ModalType.REVIEW, arguments);
                            }
                        });
                    }

                    @Override
                    public int getLayoutRes(int viewType) {
                        return R.layout.cell_profile_my_review;
                    }
                };
            }
        };
    }

    @Override
    protected boolean isEmptyButtonVisible() {
        // The button appears only on one's own page while logged in; logged out, bindEmptyView
        // shows the login buttons instead.
        return isMe && loggedIn;
    }

    @Override
    protected int getEmptyButtonTextRes() {
        return R.string.empty_view_my_games_button;
    }

    @Override
    protected String getOwnTrackingName() {
        return "Profile_Games_Reviews";
    }

    @Override
    protected String getOtherTrackingName() {
        return "Others_Profile_Games_Reviews";
    }

    @Override
    protected int getActionEventId() {
        return 37;
    }

    @Override
    protected String getArtifactName() {
        return "reviews";
    }

    @Override
    protected Class<? extends ReviewedGame> getDataClass() {
        return ReviewedGame.class;
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, view, savedInstanceState);
        view.setBackgroundResource(R.color.colorBackground);
    }

    @Override
    protected View.OnClickListener createFilterListener(View fab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.launchWithAnimation(getActivity(), false);
            }
        };
    }
}
