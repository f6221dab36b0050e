package com.quabezo.models.api.comment;

import com.google.gson.annotations.SerializedName;

/** Up and down vote counts of a comment; changed in place when the user votes. */
public class UserCommentVote {
    @SerializedName("plus")
    public int plus;
    @SerializedName("minus")
    public int minus;
}
