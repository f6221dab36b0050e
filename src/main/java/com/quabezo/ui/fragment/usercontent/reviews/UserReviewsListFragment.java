/*
 * Reviews list variant that shows the signed-in user's own review. It keeps only entries that have
 * a user review. A tap opens the review modal for that machine and posts a tagging event.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import com.quabezo.R;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.FlurryAction;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.modal.ReviewModalFragment;

import session.SessionManager;

import deeplink.Navigator;

public class UserReviewsListFragment extends AbstractReviewsListFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.reviews_user_title);
    }

    @Override
    protected Review getReview(Reviews reviews) {
        return reviews.getUser();
    }

    @Override
    protected boolean matchesFilter(Reviews reviews) {
        // Entries without a user review are filtered out, so getReview never returns null for the
        // entries that are shown.
        return reviews.getUser() != null;
    }

    @Override
    protected void onReviewClicked(Machine machine, Review review) {
        // The modal gets the game, the current session user, the machine id as a string, and the
        // review's id, mark and this screen's name.
        Navigator.startModalWithArgs(getActivity(), Navigator.ModalType.REVIEW, ReviewModalFragment.createArguments(game,
                SessionManager.getInstance().getSession().getUser(), Integer.toString(machine.getId()), review.getId(),
                review.getMark(), getScreenName()));
        // The tag action joins the lowercased screen and action names with an underscore, for
        // example screen_my, and uses the game title as its label.
        new TagEvent("reviews", Screen.GAME_MY_REVIEWS_LIST_ALL_DEVICES.toString().toLowerCase() +
                "_" + FlurryAction.MY.toString().toLowerCase(), game.getTitle()).post();
    }

    @Override
    protected String getScreenName() {
        return "Game_Reviews_User";
    }

}
