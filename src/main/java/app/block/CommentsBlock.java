/*
 * Shows up to two top comments of a content item, each with an inline list of answers that the
 * user can open and close. The top comments are requested over EventBus when the block first comes
 * on screen. The reply comes back as a DetailedContent, is parsed on a background thread if
 * needed, and is then stored on the item and bound. Opening the answers of a comment either shows
 * children it already has or posts a request tagged with that slot's answers tag. Replies and
 * errors are routed back to the right slot by matching that tag. Slot k is the same index across
 * all the per-comment arrays, and every array has two entries to match the two card views inflated
 * in createContentView.
 */
package app.block;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.cells.CommentViewHolder;
import app.cells.ReviewViewHolder;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.DetailedContent;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.details.CommentDetails;
import com.quabezo.models.comment.State;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.AddCommentActivity;
import com.quabezo.ui.fragment.block.AbstractBlockFragment;
import com.quabezo.ui.helper.cells.UserTextCardHelper;
import com.quabezo.ui.helper.cells.UserTextCardHelper.LoadAnswersEvent;
import com.quabezo.util.premium.PremiumManager;
import com.quabezo.util.premium.PremiumStatus;
import com.gardenor.util.collection.IterUtil;

import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import c4.CommentChangedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.ActivityResultEvent;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Block showing the top comments of a content, with their inline answers.
 */
public class CommentsBlock extends BaseBlock<JVContentBean> implements PremiumStatus.PremiumStatusListener{

    /**
     * Title block that is hidden together with this one and gets the updated item when comments
     * arrive.
     */
    private TitleBlock<JVContentBean> presenter;
    /**
     * Comment bound in each slot; it is filled by bindTopComments and holds the children once they
     * are loaded.
     */
    private UserComment[] topCommentCards = new UserComment[2];
    private CommentViewHolder[] commentCardHolders = new CommentViewHolder[2];
    private ViewGroup[] answerContainers = new ViewGroup[2];
    /**
     * True while an answers request for that slot is pending; it blocks further toggles of the
     * slot until a reply or an error clears it.
     */
    private boolean[] answersLoading = new boolean[2];
    /**
     * Per-slot tokens built in bindItem; replies and errors for answers are matched against these
     * to find the slot.
     */
    private String[] answersTags = new String[2];
    private View addCommentButton;
    private View progressView;
    /**
     * Token of the top-comments request, built from the item id in bindItem.
     */
    private String commentsBlockTag;
    /**
     * Comment thread state from the details, compared case-insensitively with "closed" and
     * "readonly" when binding.
     */
    @State
    private String commentsState;
    /**
     * Set once top comments have been requested, so onScreenEntered does not request them again;
     * it is reset after a new comment is posted.
     */
    private boolean commentsLoaded;

    public CommentsBlock(TitleBlock<JVContentBean> presenter) {
        this.presenter = presenter;
    }

    private void updateAddCommentButton() {
        // The button is shown only when the details state equals "open" ignoring case; missing top
        // comments, missing details or any other state hide it.
        boolean open = item.getTopComments() != null && item.getTopComments().getDetails() != null &&
                "open".equalsIgnoreCase(item.getTopComments().getDetails().getState());
        addCommentButton.setVisibility(open ? View.VISIBLE : View.GONE);
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCommentActivity.startNewComment(activity, item, true);
                new TagEvent(getTrackingName().toLowerCase(), "clic_add_comment", "").post();
            }
        });
    }

    /**
     * A fresh event is built on each call, and onData and onError compare incoming events to it
     * with equals, so for the same item it must always be built from the same screen, data and
     * token.
     */
    private JVActionEvent buildAnswersEventToken() {
        Bundle data = new Bundle(1);
        // Without an item the bundle stays empty and only the token identifies the request.
        if (item != null) {
            data.putInt("beanId", item.getId());
        }
        return new JVActionEvent.Builder(48).data(data).token(commentsBlockTag).build();
    }

    /**
     * Puts the slot back in its closed state: no answer views, the answers count drawn as not
     * expanded, and no pending load.
     */
    private void clearAnswers(int position) {
        answerContainers[position].removeAllViews();

        UserTextCardHelper.setAnswersCount(activity, commentCardHolders[position], topCommentCards[position], false);
        answersLoading[position] = false;
    }

    private void requestTopComments() {
        EventBus.getDefault().post(buildAnswersEventToken());
        commentsLoaded = true;
    }

    /**
     * Rebuilds the slot's container from scratch, so calling it twice does not duplicate answers;
     * each answer is bound with the slot's comment as its parent.
     */
    private void showAnswers(int position) {
        ViewGroup answersContainer = answerContainers[position];
        answersContainer.removeAllViews();
        List<UserComment> answers = topCommentCards[position].getChildren();
        // In the "readonly" state, answers are bound as closed collapsible comments.
        boolean closed = "readonly".equalsIgnoreCase(commentsState);
        UserComment parent = topCommentCards[position];

        for (UserComment answer : answers) {
            View v = LayoutInflater.from(activity).inflate(R.layout.cell_users_comment, answersContainer, false);
            ReviewViewHolder holder = new ReviewViewHolder(v);
            UserTextCardHelper.bindComment(activity, holder, item, answer, parent, null, commentsState, true);
            UserTextCardHelper.bindCollapsibleComment(activity, holder, answer, activity.getResources().getInteger(R.integer.review_user_max_lines), closed);

            answersContainer.addView(v);
        }
    }

    private void bindTopComments() {
        // Any missing part of the top comments leaves the current cards and the progress view
        // untouched.
        if (item.getTopComments() == null || item.getTopComments().getData() == null || item.getTopComments().getDetails() == null) {
            return;
        }
        List<UserComment> topComments;
        commentsState = item.getTopComments().getDetails().getState();
        // A "closed" thread binds no comments, but the progress view below is still hidden.
        if ("closed".equalsIgnoreCase(commentsState)) {
            topComments = Collections.emptyList();
        } else {
            topComments = item.getTopComments().getData();
        }

        // At most two comments are bound; with five comments only slots 0 and 1 are filled, and
        // with one comment slot 1 keeps whatever visibility it had before.
        for (int k = 0, length = Math.min(commentCardHolders.length, topComments.size()); k < length; k++) {
            answerContainers[k].removeAllViews();

            UserComment comment = topComments.get(k);
            topCommentCards[k] = comment;

            CommentViewHolder holder = commentCardHolders[k];
            holder.setCommentId(comment.getId());
            // Each bound holder is registered so it can receive its own events; the check avoids
            // registering it twice when the block is rebound.
            if (!EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().register(holder);
            }

            boolean closed = "readonly".equalsIgnoreCase(commentsState);
            UserTextCardHelper.bindComment(activity, holder, this.item, comment, null, null, commentsState, true);
            UserTextCardHelper.bindCollapsibleComment(activity, holder, comment, activity.getResources().getInteger(R.integer.review_user_max_lines), closed);

            holder.itemView.setVisibility(View.VISIBLE);
        }

        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        for (int k = 0; k < commentCardHolders.length; k++) {
            ReviewViewHolder holder = commentCardHolders[k];
            // Only holders that were given a comment id (zero or more) are registered again after
            // onStop unregistered them.
            if (holder.getCommentId() >= 0 && !EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().register(holder);
            }
            // A vote applied while stopped (once the login it asked for is done) is drawn now.
            if (topCommentCards[k] != null) {
                UserTextCardHelper.bindVoteButtons(holder, topCommentCards[k]);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering while stopped keeps holders from reacting to events while the screen is
        // not visible; onStart registers them again.
        for (ReviewViewHolder holder : commentCardHolders) {
            if (EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().unregister(holder);
            }
        }
    }

    @Override
    protected void bindItem() {
        if (item != null) {
            // Tags embed the item id; for item 12 this gives "COMMENT_BLOCK_12", plus
            // "COMMENT_BLOCK_ANSWERS_12_0" and "COMMENT_BLOCK_ANSWERS_12_1" for the two slots.
            commentsBlockTag = String.format(Locale.FRENCH, "COMMENT_BLOCK_%d", item.getId());
            for (int i = 0, length = answersTags.length; i < length; i++) {
                answersTags[i] = String.format(Locale.FRENCH, "COMMENT_BLOCK_ANSWERS_%d_%d", item.getId(), i);
            }
        }
        updateAddCommentButton();
        bindTopComments();
        // Visibility is decided last, after binding, from the premium manager.
        int visibility = PremiumManager.getInstance(activity).shouldShowComments() ? View.VISIBLE : View.GONE;
        applyVisibility(visibility);
    }

    @Override
    public void onStatusChanged(BitSet bitSet) {
        // Only hides the block, and only when bit 3 of the status changed and comments must no
        // longer be shown; it never shows it again.
        if (bitSet.get(3) && !PremiumManager.getInstance(activity).shouldShowComments()) {
            applyVisibility(View.GONE);
            presenter.applyVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, int delta) {
        // Exactly two holders and two answer containers are created here, matching the size of the
        // per-slot arrays.
        View v = inflater.inflate(R.layout.block_comments, parent, false);

        commentCardHolders[0] = new CommentViewHolder(v.findViewById(R.id.first_comment), false);
        commentCardHolders[1] = new CommentViewHolder(v.findViewById(R.id.second_comment), false);

        answerContainers[0] = (ViewGroup) v.findViewById(R.id.first_comment_answers);
        answerContainers[1] = (ViewGroup) v.findViewById(R.id.second_comment_answers);

        addCommentButton = v.findViewById(R.id.add_comment);
        progressView = v.findViewById(android.R.id.progress);

        return v;
    }

    @Subscribe
    public final void onActivityResult(ActivityResultEvent resultEvent) {
        // After a new comment is added, the cards are hidden, all answers are cleared and the
        // progress view is shown until the new top comments arrive.
        if (resultEvent.getRequestCode() == AddCommentActivity.REQUEST_CODE) {
            if (resultEvent.getResultCode() == Activity.RESULT_OK) {
                commentsLoaded = false;
                for (CommentViewHolder holder : commentCardHolders) {
                    holder.itemView.setVisibility(View.GONE);
                }
                for (ViewGroup container : answerContainers) {
                    container.removeAllViews();
                }
                progressView.setVisibility(View.VISIBLE);
                requestTopComments();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onAnswersRetrieved(final DetailedContent<UserComment, CommentDetails> content) {
        if (content.getActionEvent().getScreen() == 47
                && content.getActionEvent().getToken() != null && !TextUtils.isEmpty(content.getActionEvent().getToken())) {
            final int position = IterUtil.indexOf(answersTags, content.getActionEvent().getToken());
            if (position >= 0) {
                // An empty or null answer list resets the slot as if it had no answers.
                if (IterUtil.isEmpty(content.getData())) {
                    // Empty child list, consider no child
                    clearAnswers(position);
                } else if (content.getDetails() != null && content.getDetails().isParsed()) {
                    topCommentCards[position].setChildren(content.getData());
                    showAnswers(position);
                    answersLoading[position] = false;
                } else {
                    // Unparsed answers go to AnswersFetchTask, which parses them and calls this
                    // method again on the main thread with the parsed flag set.
                    new Thread(new AnswersFetchTask(this, content)).start();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onData(final DetailedContent<UserComment, CommentDetails> content) {
        // Only the reply to this block's own top-comments request is handled here.
        if (buildAnswersEventToken().equals(content.getActionEvent())) {
            // Content that is already parsed, or has no details or no data, is stored and bound
            // directly.
            if (content.getDetails() == null || content.getDetails().isParsed() || content.getData() == null) {
                //init
                item.setTopComments(content);
                presenter.setItem(item);
                bindItem();
            } else {
                //about to parse content
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (UserComment answer : content.getData()) {
                            answer.parseDalreMex(activity, getTrackingName());
                        }
                        content.getDetails().setParsed(true);
                        EventBus.getDefault().post(content);
                    }
                }).start();
            }
        }
    }

    @Subscribe
    public final void onError(ErrorEvent errorEvent) {
        // A failed top-comments request hides this block and its title and asks the fragment to
        // update its dividers.
        if (buildAnswersEventToken().equals(errorEvent.getActionEvent())) {
            applyVisibility(View.GONE);
            presenter.applyVisibility(View.GONE);
            EventBus.getDefault().post(new AbstractBlockFragment.UpdateDividerEvent());
        } else if (errorEvent.getActionEvent().getToken() != null && IterUtil.contains(answersTags, errorEvent.getActionEvent().getToken())) {
            clearAnswers(IterUtil.indexOf(answersTags, errorEvent.getActionEvent().getToken()));
        }
    }

    @Subscribe
    public final void refreshComment(CommentChangedEvent event) {
        if (item.getTopComments() != null && item.getTopComments().getData() != null) {
            // Finds the changed comment in the full list using its equals; a match at any index
            // triggers a full rebind of the first two cards.
            int index = item.getTopComments().getData().indexOf(event.getComment());
            if (index >= 0) {
                item.getTopComments().getData().set(index, event.getComment());
                bindTopComments();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void toggleInlineAnswers(final LoadAnswersEvent loadEvent) {
        if (item == null || item.getTopComments() == null || item.getTopComments().getData() == null) {
            return;
        }
        // Looks only at the first two comments, so an event for any later comment is ignored.
        int index = Iterables.indexOf(Iterables.limit(item.getTopComments().getData(), commentCardHolders.length), new Predicate<UserComment>() {
            @Override
            public boolean apply(UserComment input) {
                return input != null && input.getId() == loadEvent.getCommentId();
            }
        });

        // While a load is pending the toggle is ignored; this also covers the progress cell, which
        // would otherwise make the container look open.
        if (index >= 0 && !answersLoading[index]) {
            final ViewGroup answersContainer = answerContainers[index];
            UserComment parent = topCommentCards[index];

            // An empty container means the answers are closed, so this toggle opens them.
            boolean makesVisible = answersContainer.getChildCount() == 0; // Showing answers

            if (makesVisible) {
                // Children are requested only when the comment has none yet; otherwise the stored
                // children are shown with no request.
                if (IterUtil.isEmpty(parent.getChildren())) {
                    // Empty children list get answers
                    answersLoading[index] = true;
                    // The progress cell inside the container stays there until the reply or error
                    // rebuilds or clears the container.
                    LayoutInflater.from(activity).inflate(R.layout.cell_progress, answersContainer);

                    Bundle data = new Bundle(2);
                    if (item != null) {
                        data.putInt("beanId", item.getId());
                        data.putInt("comment_id", parent.getId());
                    }
                    // The request carries the slot tag so the reply and any error can be routed
                    // back to this slot.
                    JVActionEvent actionEvent = new JVActionEvent.Builder(47)
                            .data(data).token(answersTags[index]).build();
                    EventBus.getDefault().post(actionEvent);
                } else {
                    showAnswers(index);
                }
            } else {
                answersContainer.removeAllViews();
            }
            // The answers count is redrawn to show whether the slot is now open or closed.
            UserTextCardHelper.setAnswersCount(activity, commentCardHolders[index], parent, makesVisible);
        }
    }

    @Override
    public void onDestroy() {
        // Holders are released before the base teardown runs.
        for (CommentViewHolder holder : commentCardHolders) {
            holder.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onScreenEntered() {
        // Top comments are requested lazily, at most once until a new comment resets the flag, and
        // never when comments should not be shown.
        if (!commentsLoaded && PremiumManager.getInstance(activity).shouldShowComments()) {
            requestTopComments();
        }
    }

    @Override
    protected boolean shouldCheckOnScreen() {
        return true;
    }

    @Override
    public boolean isEventTracked() {
        return true;
    }
}
