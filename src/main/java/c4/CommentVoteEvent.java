package c4;

import com.quabezo.models.api.comment.UserComment;

/** The user's vote on a comment changed; the comment carries the new counts. */
public class CommentVoteEvent {
    private final UserComment comment;

    public CommentVoteEvent(UserComment comment) {
        this.comment = comment;
    }

    public UserComment getComment() {
        return comment;
    }
}
