/*
 * Shows one game review in a modal: avatar, author, date, mark and the rich review text, plus a
 * report menu item for reviews by other users. Arguments built by createArguments or
 * buildArguments supply the bean, machine, review and origin, and onCreate takes the review from
 * them or from saved state. createContentView binds what is known. It then either posts action
 * event 14 when the author, date or content is missing, or parses the text on a background thread.
 * That thread posts the review back through EventBus to onReviewLoaded for binding.
 */
package com.quabezo.ui.fragment.modal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.FlurryAction;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.ReportActivity;
import com.quabezo.ui.helper.cells.UserTextCardHelper;
import com.quabezo.ui.widget.span.ContextDependantSpan;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.view.TextViewUtil;
import com.gardenor.util.view.ViewUtil;

import events.ReviewEvent;

import app.support.FrenchDateUtils;

import app.support.BatchTracker;

import deeplink.Navigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReviewModalFragment extends AbstractModalFragment {

    /**
     * Replaced by each Review delivered to onReviewLoaded.
     */
    private Review review;
    /**
     * Null until bindReviewViews runs; refreshContent and onDestroy check for that.
     */
    private TextView contentView;

    /**
     * True once parseDalreMex has run for the current review. It is saved in instance state so a
     * restored fragment skips parsing again.
     */
    private boolean parsed;

    /**
     * Requests the full single review by id. beanId is added only when a bean argument exists, and
     * the machine argument is passed as the selected machine.
     */
    private void postReviewEvent() {
        final String machine = getArguments().getString("machine");
        final Bundle params = new Bundle(3);
        JVBean bean = getArguments().getParcelable("bean");
        if (bean != null) {
            params.putInt("beanId", bean.getId());
        }
        params.putString("artifact", "singleReview");
        params.putInt("id", review.getId());
        final JVActionEvent action = new JVActionEvent.Builder(14)
                .data(params)
                .selectedMachine(machine)
                .build();
        EventBus.getDefault().post(action);
    }

    /**
     * The bean must be non-null because its id becomes the game id. The type holds a colour
     * resource id: yellow for the current user's own review and orange otherwise, and onCreate
     * compares against it.
     */
    public static Bundle createArguments(JVBean bean, User user, String machine, int reviewId, int mark, String from) {
        Review review = new Review(reviewId);
        review.setUser(user);
        review.setMark(mark);
        review.setType(user != null && user.isMe() ? R.color.yellow : R.color.orange);
        review.setGameId(bean.getId());
        return buildArguments(bean, machine, review, from);
    }

    public static Bundle buildArguments(JVBean bean, String machine, Review review, String from) {
        Bundle args = new Bundle();
        args.putParcelable("bean", bean);
        args.putString("machine", machine);
        args.putParcelable("review", review);
        // The key is "From" with a capital F, matching the read in parseReviewInBackground.
        args.putString("From", from);
        return args;
    }

    /**
     * Parsing runs off the main thread. When done it sets parsed and posts the same Review, which
     * onReviewLoaded receives on the main thread and binds.
     */
    private void parseReviewInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                review.parseDalreMex(getActivity(), getArguments().getString("From"));
                parsed = true;
                EventBus.getDefault().post(review);
            }
        }).start();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.review_modal_title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bean is read as a Game here, unlike the JVBean reads elsewhere; tagging is skipped
        // when no bean was given.
        Game bean = getArguments().getParcelable("bean");
        if (bean != null) {
            TagManager.ga().screen("Game_One_Review")
                    .customDimens(bean.customDimens())
                    .tag();
            BatchTracker.INSTANCE.trackPageVisit("Game_One_Review");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh fragment takes the review from its arguments. A recreated one takes the saved
        // copy and its parsed flag and reattaches a context through restoreContext, which
        // onDestroy later clears from the spans.
        if (savedInstanceState == null) {
            review = getArguments().getParcelable("review");
        } else {
            review = savedInstanceState.getParcelable("review");
            parsed = savedInstanceState.getBoolean("parsed");
            review.restoreContext(getActivity());
        }

        if (review != null) {
            final Screen screen;
            // A yellow type, set by createArguments for the user's own review, selects the "my
            // review" screen tag; any other type uses the general one. The id parameter falls back
            // to 0 without a bean.
            if (review.getType() == R.color.yellow) {
                screen = Screen.GAME_REVIEW_USERS_MY;
            } else {
                screen = Screen.GAME_REVIEW_USERS;
            }
            JVBean bean = getArguments().getParcelable("bean");
            new TagEvent(screen)
                    .addParam("id", String.valueOf(bean != null ? bean.getId() : 0))
                    .post();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.report_review_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.modal_review, container, false /* attachToRoot */);

        // Views are bound with whatever is present before any loading, so partial data shows at
        // once.
        bindReviewViews(rootView);

        // A missing author, date or content triggers a request for the full review. Otherwise text
        // that has not been parsed, or parsed into nothing, is parsed in the background.
        if (review.getUser() == null || review.getPublishDate() == null ||
                review.getContent() == null) {
            postReviewEvent();
        } else if (TextUtils.isEmpty(review.getSpannedContent()) || !parsed) {
            parseReviewInBackground();
        }

        return rootView;
    }

    @SuppressLint("PrivateResource")
    private void bindReviewViews(View rootView) {
        final User user = review.getUser();

        // The same tag event is posted by a click on the name and passed to the avatar loader.
        final TagEvent statsEvent = new TagEvent("reviews",
                Screen.GAME_REVIEW_USERS.toString().toLowerCase() + "_" + FlurryAction.PROFIL.toString().toLowerCase(),
                "");
        final View.OnClickListener openProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openProfile(getActivity(), user);
                statsEvent.post();
            }
        };

        ImageView image = rootView.findViewById(R.id.image);
        int imageDimen = getResources()
                .getDimensionPixelSize(R.dimen.modal_review_avatar_size);
        User.loadAvatarUrl(getActivity(), user, image, imageDimen,
                R.drawable.avatar_avis_lecteurs_avis, true, statsEvent);

        TextView userName = rootView.findViewById(R.id.username);
        userName.setText(User.getAlias(user, getString(R.string.no_author_name)));
        userName.setOnClickListener(openProfile);

        TextView publishDate = rootView.findViewById(R.id.publish_date);
        // The date stays blank until a review carrying one is bound.
        if (review.getPublishDate() != null) {
            publishDate.setText(FrenchDateUtils.formatLongDate(review.getPublishDate()));
        }

        TextView noteTop = rootView.findViewById(R.id.note_top);
        noteTop.setText(Integer.toString(review.getMark()));
        // Own reviews show the mark in yellow and others in orange, matching the type chosen in
        // createArguments.
        noteTop.setTextColor((user != null && user.isMe() ?
                ContextCompat.getColor(getActivity(), R.color.yellow) : ContextCompat.getColor(getActivity(), R.color.orange)));

        // Align separator with the largest of judgement bar labels
        TextView noteBottom = rootView.findViewById(R.id.note_bottom);
        View separator = rootView.findViewById(R.id.separator);
        ViewUtil.setWidth(separator, Math.max(TextViewUtil.measureTextWidth(noteTop),
                TextViewUtil.measureTextWidth(noteBottom)));

        contentView = rootView.findViewById(R.id.content);

        // Spanned content is shown only once non-empty, after the helper loads its span images
        // into the view.
        if (!TextUtils.isEmpty(review.getSpannedContent())) {
            UserTextCardHelper.loadSpanImages(getActivity() /* context */, contentView, review.getSpannedContent());
            contentView.setText(review.getSpannedContent(), TextView.BufferType.SPANNABLE);
        }

        // Rebuilding the options menu lets onPrepareOptionsMenu re-evaluate report visibility now
        // that the author may be known.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        if (contentView != null && contentView.getText() instanceof Spanned) {
            // Remove context references in spans that need it.
            ContextDependantSpan[] spans = ((Spanned) contentView.getText()).getSpans(
                    0, contentView.getText().length(), ContextDependantSpan.class);
            for (ContextDependantSpan span : spans) {
                span.setContext(null);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_report_review) {
            ReportActivity.startReviewReport(getActivity(),
                    (JVBean) getArguments().getParcelable("bean"),
                    getArguments().getString("machine"), review.getId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The report item shows only for a known author who is not the current user, so it stays
        // hidden until the author is loaded.
        final boolean reported = review != null && review.getUser() != null && !review.getUser().isMe();
        menu.findItem(R.id.action_report_review).setVisible(reported);
        super.onPrepareOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onReviewLoaded(Review review) {
        this.review = review;
        // A review already parsed is bound straight away. An unparsed one goes to the parser,
        // whose thread posts it back here with parsed set, so the second delivery binds it.
        if (this.review == null || parsed) {
            bindReviewViews(getView());
        } else {
            parseReviewInBackground();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore branch in onCreate.
        outState.putParcelable("review", review);
        outState.putBoolean("parsed", parsed);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because registration spans onStart to onStop, a parse that finishes while the fragment
        // is stopped posts a review that this fragment does not receive.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Any ReviewEvent re-applies the spoiler state to the shown text; it does nothing before the
     * content view exists.
     */
    @Subscribe
    public final void refreshContent(ReviewEvent event) {
        if (contentView != null) {
            UserTextCardHelper.refreshSpoilerState(contentView);
        }
    }

}
