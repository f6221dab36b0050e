package c4;

import com.quabezo.models.api.comment.UserComment;

/** A comment's state changed locally (deleted, restored...): cells bound to it redraw. */
public class CommentStateEvent {
    private final int commentId;
    private final UserComment comment;

    public CommentStateEvent(int commentId, UserComment comment) {
        this.commentId = commentId;
        this.comment = comment;
    }

    public int getCommentId() {
        return commentId;
    }

    /** The comment in its new state. */
    public UserComment getState() {
        return comment;
    }

    public UserComment getComment() {
        return comment;
    }
}
