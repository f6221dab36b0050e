/*
 * Review or comment cell holder. It looks up its views once by id and tracks the comment it shows
 * through commentId, which is -1 until set. It reacts to ReviewEvent bus posts for that comment by
 * refreshing the spoiler state of its content. release unregisters the holder from the default bus
 * and clears the context of ContextDependantSpan spans in the content text. Views missing from the
 * inflated layout stay null.
 */
package app.cells;

import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.ui.helper.cells.UserTextCardHelper;
import com.quabezo.ui.widget.ReviewSummaryProgress;
import com.quabezo.ui.widget.span.ContextDependantSpan;

import events.ReviewEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReviewViewHolder extends RecyclerView.ViewHolder {

    public TextView noteTop;
    public TextView noteBottom;
    public TextView notePreview;
    public TextView reviewCount;
    public TextView globalNoteTitle;
    public TextView separatorTitle;
    public TextView username;
    public TextView userlevelUsersComment;
    public TextView genesisPassDot;
    public TextView publishDate;
    public TextView content;
    public TextView bottomButton;
    public TextView upVote;
    public TextView downVote;
    public ImageView image;
    public ImageView genesisPassIcon;
    public ImageView topRightButton;
    public ReviewSummaryProgress progress16to20;
    public ReviewSummaryProgress progress11to15;
    public ReviewSummaryProgress progress6to10;
    public ReviewSummaryProgress progress0to5;
    public ViewGroup titleContainer;
    public View separator;
    public View separatorMore;
    public View addReview;
    public View authorHeader;
    public View hideGradient;
    public View divider;
    public View space;
    public View replyVoteBlock;
    public View replyButton;
    /**
     * Every subscriber here and in CommentViewHolder compares event ids against this value to
     * decide whether an event is meant for this holder.
     */
    protected int commentId;
    public ViewGroup contentBlock;
    public ViewGroup moreHider;

    public ReviewViewHolder(View itemView) {
        super(itemView);

        noteTop = itemView.findViewById(R.id.note_top);
        noteBottom = itemView.findViewById(R.id.note_bottom);
        notePreview = itemView.findViewById(R.id.note_preview);
        reviewCount = itemView.findViewById(R.id.review_count);
        globalNoteTitle = itemView.findViewById(R.id.review_global_note_title);
        progress16to20 = itemView.findViewById(R.id.progress_16_to_20);
        progress11to15 = itemView.findViewById(R.id.progress_11_to_15);
        progress6to10 = itemView.findViewById(R.id.progress_6_to_10);
        progress0to5 = itemView.findViewById(R.id.progress_0_to_5);
        titleContainer = itemView.findViewById(R.id.title_container);
        separatorTitle = itemView.findViewById(R.id.separator_title);
        separatorMore = itemView.findViewById(R.id.separator_more);
        image = itemView.findViewById(R.id.image);
        separator = itemView.findViewById(R.id.separator);
        username = itemView.findViewById(R.id.username);
        userlevelUsersComment = itemView.findViewById(R.id.userlevel_users_comment);
        genesisPassDot = itemView.findViewById(R.id.genesis_pass_dot);
        genesisPassIcon = itemView.findViewById(R.id.genesis_pass_icon);
        publishDate = itemView.findViewById(R.id.publish_date);
        topRightButton = itemView.findViewById(R.id.top_right_button);
        addReview = itemView.findViewById(R.id.add_review);
        authorHeader = itemView.findViewById(R.id.author_header);
        content = itemView.findViewById(R.id.content);
        contentBlock = itemView.findViewById(R.id.content_block);
        moreHider = itemView.findViewById(R.id.more_hider);
        hideGradient = itemView.findViewById(R.id.hide_gradient);
        bottomButton = itemView.findViewById(R.id.bottom_button);
        divider = itemView.findViewById(R.id.divider);
        space = itemView.findViewById(R.id.space);
        replyVoteBlock = itemView.findViewById(R.id.reply_vote_block);
        replyButton = itemView.findViewById(R.id.reply_button);
        upVote = itemView.findViewById(R.id.up_vote);
        downVote = itemView.findViewById(R.id.down_vote);

        commentId = -1;
    }

    public int getCommentId() {
        return commentId;
    }

    // Detaches the context held by the spans of the displayed content
    public final void clearContextSpans() {
        // Only Spanned text can carry spans, so plain text is left as it is.
        if (content != null && content.getText() instanceof Spanned) {
            Spanned text = (Spanned) content.getText();
            // The search covers the whole text, from 0 to its length, so spans anywhere in the
            // content are reached.
            ContextDependantSpan[] spans = text.getSpans(0, text.length(), ContextDependantSpan.class);
            for (ContextDependantSpan span : spans) {
                span.setContext(null);
            }
        }
    }

    /**
     * Called when the holder is dropped: it stops receiving bus events and its spans let go of
     * the screen.
     */
    public void release() {
        // Checked first so that release can be called whether or not the holder was ever
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        clearContextSpans();
    }

    /**
     * Must be set on every bind. Otherwise a recycled holder keeps reacting to events for the
     * comment it showed before.
     */
    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    @Subscribe
    public final void refreshContent(ReviewEvent event) {
        if (event.getCommentId() == commentId) {
            UserTextCardHelper.refreshSpoilerState(content);
        }
    }

}
