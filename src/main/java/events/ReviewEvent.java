package events;

/** A user review (or the text showing it) changed; cells showing that review refresh. */
public class ReviewEvent {
    private final int commentId;

    public ReviewEvent(int commentId) {
        this.commentId = commentId;
    }

    public int getCommentId() {
        return commentId;
    }
}
