/*
 * Comment cell holder that adds bus subscribers to the review holder, each filtered by the bound
 * commentId. A state change is re-posted with the holder's adapter position, a vote rebinds the
 * vote buttons, and a request for answers is re-posted as an InlineAnswersToggle unless inline
 * answers were turned off at construction. These events arrive only while the holder is registered
 * on the default bus, and release in the parent unregisters it.
 */
package app.cells;

import android.view.View;

import c4.CommentChangedEvent;
import c4.CommentStateEvent;
import c4.CommentVoteEvent;

import com.quabezo.ui.helper.cells.UserTextCardHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommentViewHolder extends ReviewViewHolder {

    private boolean inlineAnswersEnabled;

    /**
     * Inline answers are enabled by default.
     */
    public CommentViewHolder(View itemView) {
        this(itemView, true);
    }

    public CommentViewHolder(View itemView, boolean enableInlineAnswers) {
        super(itemView);
        inlineAnswersEnabled = enableInlineAnswers;
    }

    @Subscribe
    public final void onCommentStateChanged(CommentStateEvent event) {
        if (event.getCommentId() == commentId) {
            // getAdapterPosition returns NO_POSITION (-1) when the holder is not bound or a layout
            // is pending, and that value is posted unchanged.
            EventBus.getDefault().post(new CommentChangedEvent(event.getState(), getAdapterPosition()));
        }
    }

    @Subscribe
    public final void onCommentVote(CommentVoteEvent event) {
        if (event.getComment().getId() == commentId) {
            UserTextCardHelper.bindVoteButtons(this, event.getComment());
        }
    }

    @Subscribe
    public final void toggleInlineAnswers(UserTextCardHelper.LoadAnswersEvent event) {
        if (inlineAnswersEnabled && event.getCommentId() == commentId) {
            EventBus.getDefault().post(new InlineAnswersToggle(commentId, getAdapterPosition()));
        }
    }

    public static class InlineAnswersToggle {
        private int position;
        private int commentId;

        InlineAnswersToggle(int commentId, int position) {
            this.commentId = commentId;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public int getCommentId() {
            return commentId;
        }
    }
}
