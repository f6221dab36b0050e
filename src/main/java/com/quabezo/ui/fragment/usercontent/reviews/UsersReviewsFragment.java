/*
 * Reviews list variant for the community review of each machine. It keeps only entries that have a
 * users review, and a tap opens UsersReviewsActivity for the game. getWarnerScreen and getGame
 * expose the screen type and the game inherited from the base class.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.content.Intent;

import com.quabezo.R;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.FlurryAction;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.UsersReviewsActivity;

public class UsersReviewsFragment extends AbstractReviewsListFragment {

    @Override
    public Game getGame() {
        return game;
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.GAME_REVIEWS;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.reviews_users_title);
    }

    @Override
    protected Review getReview(Reviews reviews) {
        return reviews.getUsers();
    }

    @Override
    protected boolean matchesFilter(Reviews reviews) {
        // Entries without a users review are filtered out, so getReview returns non-null for every
        // entry that is shown.
        return reviews.getUsers() != null;
    }

    @Override
    protected void onReviewClicked(Machine machine, Review review) {
        // The game goes in the "bean" extra. The machine id is passed as a string under "machine"
        // only when a machine is given; otherwise that extra is left out.
        Intent intent = new Intent(getActivity(), UsersReviewsActivity.class);
        intent.putExtra("bean", game);
        if (machine != null) {
            intent.putExtra("machine", Integer.toString(machine.getId()));
        }
        getActivity().startActivity(intent);
        // The tag action joins the lowercased screen and USERS action names with an underscore,
        // and uses the game title as its label.
        new TagEvent("reviews", Screen.GAME_USERS_REVIEWS_LIST_ALL_DEVICES.toString().toLowerCase() +
                "_" + FlurryAction.USERS.toString().toLowerCase(), game.getTitle()).post();
    }

    @Override
    protected String getScreenName() {
        return "Game_Reviews_Users";
    }

}
