/*
 * Lists per-machine review entries, keeping only Reviews that hold a test or a preview and showing
 * the test when both exist. A click opens the chosen review by id and posts a tagging event whose
 * label is built from the review kind.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import com.quabezo.R;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.FlurryAction;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;

import deeplink.Navigator;

public class JVCReviewsListFragment extends AbstractReviewsListFragment {

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.GAME_TESTS;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.reviews_jvc_title);
    }

    @Override
    protected Review getReview(Reviews reviews) {
        // Agrees with matchesFilter, so every entry that passes the filter yields a non-null
        // review here.
        return reviews.getTest() == null ? reviews.getPreview() : reviews.getTest();
    }

    @Override
    protected boolean matchesFilter(Reviews reviews) {
        return reviews.getTest() != null || reviews.getPreview() != null;
    }

    @Override
    protected void onReviewClicked(Machine machine, Review review) {
        // A review type equal to R.color.red opens the review with one set of trailing arguments
        // and is tagged TEST; every other type uses the other set and is tagged PREVIEW.
        if (review.getType() == R.color.red) {
            Navigator.openBeanById(getActivity(), review.getId(), 51, 56, null);
        } else {
            Navigator.openBeanById(getActivity(), review.getId(), 51, 55, null);
        }

        FlurryAction flurryAction = review.getType() == R.color.red ? FlurryAction.TEST : FlurryAction.PREVIEW;
        // The event label is the lowercased screen name, an underscore, then the lowercased
        // FlurryAction.
        new TagEvent("reviews", Screen.GAME_JV_REVIEWS_LIST_ALL_DEVICES.toString().toLowerCase() + "_"
                + flurryAction.toString().toLowerCase(),
                game.getTitle()).post();
    }

    @Override
    protected String getScreenName() {
        return "Game_Reviews_JV";
    }

}
