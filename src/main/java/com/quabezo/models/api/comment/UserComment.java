/*
 * Models a comment from the API, parsed by Gson and parceled as its own JSON through JsonParcel.
 * Votes are held in a lazily created UserCommentVote, and the current user's own vote is held as a
 * CommentVote value. The nested Body and Vote classes are request payloads. The rendered text
 * lives only in a transient field, so after a parcel getSpannedContent returns null until
 * restoreContext rebuilds it from the markup and the saved origin screen.
 */
package com.quabezo.models.api.comment;

import android.content.Context;
import android.os.Parcel;
import android.text.Spanned;

import com.google.common.base.Predicate;
import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.DalreMexContent;
import com.quabezo.models.api.common.JsonParcel;
import com.quabezo.models.api.user.User;
import com.quabezo.models.comment.CommentVote;
import com.quabezo.models.interfaces.IUserText;

import org.threeten.bp.Duration;
import org.threeten.bp.OffsetDateTime;

import java.util.List;

import app.support.FrenchDateUtils;

/**
 * A comment on a content, or an answer to one (idParent set). Its text is markup, rendered by
 * parseDalreMex; the rendered text is not parceled and is rebuilt by restoreContext.
 */
public class UserComment implements IUserText {

    /** How long after posting its author may still edit a comment. */
    public static final Duration EDIT_TIMEOUT = Duration.ofMinutes(15);

    @SerializedName("id")
    private int mId;
    @SerializedName("idParent")
    private Integer mIdParent;
    @SerializedName("contentId")
    private int mContentId;
    @SerializedName("commentState")
    private String mCommentState;
    @SerializedName("user")
    private User mUser;
    @SerializedName("content")
    private DalreMexContent mContent;
    @SerializedName("publishDate")
    private OffsetDateTime mPublishDate;
    @SerializedName("nbAnswers")
    private int mNbAnswers;
    @SerializedName("votes")
    private UserCommentVote mVotes;
    @SerializedName("userVote")
    @CommentVote
    private int mUserVote;
    @SerializedName("children")
    private List<UserComment> mChildren;

    /**
     * Not transient, so Gson writes it into the parcel JSON and restoreContext still finds it
     * after the comment is rebuilt from a parcel.
     */
    private String mOriginScreen;
    /**
     * Transient, so Gson leaves it out of the parcel JSON; it stays null until parseDalreMex runs.
     */
    private transient Spanned mSpannedContent;

    public UserComment() {
    }

    /**
     * Builds a Guava predicate that matches comments by id; null entries simply fail the test, so
     * it can scan lists that hold nulls.
     */
    public static Predicate<UserComment> idPredicate(final int id) {
        return new Predicate<UserComment>() {
            @Override
            public boolean apply(UserComment input) {
                return input != null && input.getId() == id;
            }
        };
    }

    @Override
    public int getId() {
        return mId;
    }

    /** The comment answered, or null for a top-level comment. */
    public Integer getIdParent() {
        // The API may send 0 as well as null for a top-level comment; both become null here, so
        // callers only need to test for null.
        return mIdParent == null || mIdParent == 0 ? null : mIdParent;
    }

    public int getContentId() {
        return mContentId;
    }

    public String getCommentState() {
        return mCommentState;
    }

    public void setCommentState(String commentState) {
        mCommentState = commentState;
    }

    @Override
    public User getUser() {
        return mUser;
    }

    @Override
    public void setUser(User user) {
        mUser = user;
    }

    public DalreMexContent getContent() {
        return mContent;
    }

    @Override
    public OffsetDateTime getPublishDate() {
        return mPublishDate;
    }

    /** Time since publication (zero when the date is unknown). */
    public Duration timeSincePublishDate() {
        // Measured against FrenchDateUtils.now(): a comment posted at 10:00, read at 10:20, gives
        // 20 minutes, which is past EDIT_TIMEOUT.
        return mPublishDate == null ? Duration.ZERO : Duration.between(mPublishDate, FrenchDateUtils.now());
    }

    public int getNbAnswers() {
        return mNbAnswers;
    }

    public List<UserComment> getChildren() {
        return mChildren;
    }

    public void setChildren(List<UserComment> children) {
        mChildren = children;
    }

    public UserCommentVote getVotes() {
        // A comment whose JSON has no votes object gets an empty one here, so the counts below
        // read 0 instead of throwing, and later changes land in the object the comment keeps.
        if (mVotes == null) {
            mVotes = new UserCommentVote();
        }
        return mVotes;
    }

    @CommentVote
    public int getUserVote() {
        return mUserVote;
    }

    public void setUserVote(@CommentVote int userVote) {
        mUserVote = userVote;
    }

    public boolean isUpVote() {
        return mUserVote == CommentVote.PLUS;
    }

    public boolean isDownVote() {
        return mUserVote == CommentVote.MINUS;
    }

    public int upVoteCount() {
        return getVotes().plus;
    }

    public int downVoteCount() {
        return getVotes().minus;
    }

    @Override
    public Spanned getSpannedContent() {
        return mSpannedContent;
    }

    /** Renders the markup; originScreen names the screen that links opened from it report. */
    public void parseDalreMex(Context context, String originScreen) {
        // The screen is stored before rendering so that restoreContext can replay this call with
        // the same value.
        mOriginScreen = originScreen;
        mSpannedContent = DalreMexRenderer.render(context, mContent, originScreen);
    }

    /** Rebuilds the rendered text for a new screen (after a parcel or a rotation). */
    public void restoreContext(Context context) {
        // Relies on an earlier parseDalreMex, or on a parcel that carried mOriginScreen; without
        // either it renders with a null origin screen.
        parseDalreMex(context, mOriginScreen);
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, so a freshly fetched copy with new votes or text equals the
        // stale one in lists and sets; hashCode returns the same id to stay consistent.
        return o instanceof UserComment && ((UserComment) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole comment, including its children and user, goes into the parcel as one JSON
        // string, which CREATOR parses back with the same Gson.
        JsonParcel.write(dest, this);
    }

    public static final Creator<UserComment> CREATOR = JsonParcel.creator(UserComment.class);

    /** The text sent to post or edit a comment. */
    public static class Body {
        public static final String COMMENT_CONTENT = "comment_content";

        @SerializedName("content")
        private final String mContent;

        public Body(String content) {
            mContent = content;
        }

        public String getContent() {
            return mContent;
        }
    }

    /** The vote sent on a comment: +1 or -1. */
    public static class Vote {
        @SerializedName("vote")
        private final int mVote;

        /**
         * Private, so a Vote can only come from upVote or downVote, which limits it to the two
         * CommentVote values.
         */
        private Vote(int vote) {
            mVote = vote;
        }

        public static Vote upVote() {
            return new Vote(CommentVote.PLUS);
        }

        public static Vote downVote() {
            return new Vote(CommentVote.MINUS);
        }

        public int getVote() {
            return mVote;
        }
    }
}
