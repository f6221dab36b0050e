/*
 * Integer comment-vote values: minus one, no vote, plus one.
 */
package com.quabezo.models.comment;

public @interface CommentVote {
    int MINUS = -1;
    int NO_VOTE = 0;
    int PLUS = 1;
}
