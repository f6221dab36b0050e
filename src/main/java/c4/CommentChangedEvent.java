package c4;

import com.quabezo.models.api.comment.UserComment;

/** A bound comment changed; position is its adapter position, or -1 when unbound. */
public class CommentChangedEvent {
    private final UserComment comment;
    private final int position;

    public CommentChangedEvent(UserComment comment, int position) {
        this.comment = comment;
        this.position = position;
    }

    public UserComment getComment() {
        return comment;
    }

    public int getPosition() {
        return position;
    }
}
