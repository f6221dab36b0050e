/*
 * Holds a user's profile as parsed by Gson from the API fields named in the annotations, and moves
 * it between components as a Parcelable. Static helpers read fields null-safely and bind the
 * avatar and cover images into views: each load hands an AvatarTarget or CoverTarget to
 * ImageLoader, which on a failed URL retries once from the locally set File and otherwise shows a
 * default image. mergeFrom folds another copy into this instance, overwriting the display fields
 * and combining the machine sets. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.quabezo.models.api.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.collection.ArraySet;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.google.gson.annotations.SerializedName;
import com.quabezo.R;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.api.level.UserLevel;
import com.quabezo.models.events.tagging.TagEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.util.primitives.PrimitiveUtil;

import app.util.ResourceUtils;

import app.image2.CropCircleTransformation;

import app.support.ImageLoader;

import java.io.File;
import java.util.Collection;
import java.util.Random;
import java.util.Set;

import session.SessionManager;

import deeplink.Navigator;

public class User implements Parcelable {

    public static final String FIELD_AVATAR_URL = "avatarUrl";

    public static final String FIELD_ID = "id";
    public static final int REDACTION_ID = 1209970;

    /**
     * isMe treats this id as the current user without asking the session, and hollow resets the id
     * to it.
     */
    public static final int ME_ID = -1;
    public static final String ME_PARAM = "me";

    public static final String BUNDLE_KEY = "user";

    @SerializedName("id")
    protected int mId;

    @SerializedName("group")
    protected String mGroup;

    @SerializedName("alias")
    protected String mAlias;

    @SerializedName(FIELD_AVATAR_URL)
    protected String mAvatarUrl;

    /**
     * Used by AvatarTarget as a fallback when the URL load fails and cleared once a URL load
     * succeeds; it travels through the Parcel as its path string.
     */
    private File mAvatarFile;

    @SerializedName("bgCoverUrl")
    protected String mCoverUrl;

    @SerializedName("level")
    protected UserLevel mLevel;

    /**
     * Used by CoverTarget as a fallback when the URL load fails and cleared once a URL load
     * succeeds; it travels through the Parcel as its path string.
     */
    private File mCoverFile;

    @SerializedName("machines")
    protected Set<Integer> mMachines;

    @SerializedName("excludedMachines")
    protected Set<Integer> mExcludedMachines;

    @SerializedName("hasNftBadge")
    protected Boolean mHasNftBadge;

    /**
     * Set true only by the id constructor or setIdOnly; hollow clears it.
     */
    protected boolean mIdOnly;

    public User() {

    }

    /**
     * Builds a stub carrying only an id, flagged through mIdOnly, which isIdOnly reports.
     */
    public User(int id) {
        mId = id;
        mIdOnly = true;
    }

    /**
     * Falls back to defaultValue when the user is null or the alias is null or empty, so an alias
     * of "" also returns defaultValue.
     */
    public static String getAlias(User user, String defaultValue) {
        return user != null && !TextUtils.isEmpty(user.mAlias) ? user.mAlias : defaultValue;
    }

    public static String getUserLevel(User user, String defaultValue) {
        return user != null && user.mLevel != null && !TextUtils.isEmpty(user.mLevel.getName()) ? user.mLevel.getName() : defaultValue;
    }

    /**
     * A null user or a null flag both give false; only an explicit TRUE gives true, so the boxed
     * result is never null.
     */
    public static Boolean hasNftBadge(User user) {
        return user != null && Boolean.TRUE.equals(user.mHasNftBadge);
    }

    /**
     * True for the ME_ID placeholder, or when the session is logged in and its user's id equals
     * userId; the session user is read only after isLoggedIn passes.
     */
    public static boolean isMe(int userId) {
        return userId == User.ME_ID || (SessionManager.getInstance().getSession().isLoggedIn() && SessionManager.getInstance().getSession().getUser().getId() == userId);
    }

    @Deprecated
    public static void loadAvatarUrl(final Activity context, final User user, final ImageView avatarView, int size, @DrawableRes int placeholder, boolean me) {
        loadAvatarUrl(context, user, avatarView, size, placeholder, me, null);
    }

    public static void loadAvatarUrl(final Activity context, final User user, final ImageView avatarView, int size, @DrawableRes int placeholder, boolean me, final TagEvent tagEvent) {
        loadAvatarUrl(context, user, avatarView, null, size, placeholder, me, tagEvent);
    }

    /**
     * Binds the avatar into avatarView as a circular size by size bitmap, optionally fills
     * aliasView, and wires profile navigation. With a null user the loader gets a null URL and the
     * alias shows the no_author_name string.
     */
    public static void loadAvatarUrl(final Activity context, final User user, final ImageView avatarView, final TextView aliasView, int size, @DrawableRes int placeholder, boolean me, final TagEvent tagEvent) {
        AvatarTarget avatarTarget = new AvatarTarget(context, avatarView, user, size, placeholder, false);
        // Storing the target as the view's tag keeps a strong reference to it from the view while
        // the load runs, and replaces the target of any earlier load on that view.
        avatarView.setTag(avatarTarget);
        ImageLoader.with(context).loadString(user == null ? null : user.mAvatarUrl)
                .resize(size, size)
                .setConfig(Bitmap.Config.ARGB_8888)
                .transform(new CropCircleTransformation())
                .intoTarget(avatarTarget);

        // The listener stays null when there is no user or me is false, so setting it removes any
        // listener an earlier call left on the same view.
        View.OnClickListener onClickListener = null;
        if (user != null && me) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openProfile(context, user);
                    if (tagEvent != null) {
                        tagEvent.post();
                    }
                }
            };
        }
        avatarView.setOnClickListener(onClickListener);

        if (aliasView != null) {
            aliasView.setText(User.getAlias(user, context.getString(R.string.no_author_name)));
            // The alias view shares the same listener, so tapping either view opens the profile
            // and posts the tag event.
            aliasView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Loads the cover resized to width by height with blur_bg_menu_generic as the error image; a
     * click opens the profile only when detail is true and a user exists, and otherwise any
     * existing listener is left untouched.
     */
    public static void loadCoverUrl(final Activity context, final User user, final ImageView avatarView, boolean detail, int width, int height) {
        if(detail && user != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openProfile(context, user);
                }
            });
        }
        CoverTarget coverTarget = new CoverTarget(context, avatarView, user, width, height, false);
        avatarView.setTag(coverTarget);
        ImageLoader.with(context).loadString(user == null ? null : user.getCoverUrl())
                .error(R.drawable.blur_bg_menu_generic)
                .resize(width, height)
                .intoTarget(coverTarget);
    }

    @Deprecated
    public String getAlias() {
        return mAlias;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public Set<Integer> getExcludedMachines() {
        return mExcludedMachines;
    }

    public String getGroup() {
        return mGroup;
    }

    public int getId() {
        return mId;
    }

    public Set<Integer> getMachines() {
        return mMachines;
    }

    /**
     * Resets the profile to a ME_ID placeholder with no alias, image URLs, level or badge; mGroup,
     * the machine sets and the local files are kept.
     */
    public void hollow() {
        mId = ME_ID;
        mAlias = null;
        mAvatarUrl = null;
        mCoverUrl = null;
        mIdOnly = false;
        mLevel = null;
        mHasNftBadge = false;
    }

    public boolean isIdOnly() {
        return mIdOnly;
    }

    public boolean isRedaction() {
        return mId == REDACTION_ID;
    }

    /**
     * Copies the identity and display fields from other unconditionally, so nulls in other
     * overwrite values here; a null other leaves this instance unchanged.
     */
    public void mergeFrom(Context context, User other) {
        if (other != null) {
            mId = other.mId;
            mAlias = other.mAlias;
            mAvatarUrl = other.mAvatarUrl;
            mCoverUrl = other.mCoverUrl;
            mLevel = other.mLevel;
            mHasNftBadge = other.mHasNftBadge;
            // Machines change only when other has a non-empty set, which is either taken as is or
            // unioned, e.g. {1, 2} merged with {2, 3} gives {1, 2, 3}.
            if (other.mMachines != null && !other.mMachines.isEmpty()) {
                if (mMachines == null || mMachines.isEmpty()) {
                    mMachines = other.mMachines;
                } else {
                    // Sets.union returns a live view over both sets, so it is copied into an
                    // ArraySet that no longer depends on either source.
                    mMachines =  new ArraySet<>(Sets.union(mMachines, other.mMachines));
                }
            }
            // Unlike mMachines, an empty but non-null set from other is still adopted when this
            // side is null or empty.
            if (other.mExcludedMachines != null) {
                if (mExcludedMachines == null || mExcludedMachines.isEmpty()) {
                    mExcludedMachines = other.mExcludedMachines;
                } else {
                    // Keep the important ids; any other id is replaced by the single id 171740
                    Predicate<Integer> importantId = Machine.importandIdPredicate(context);
                    // The union and the filtered view below wrap the original set objects, so
                    // reassigning the field afterwards does not disturb them while addAll copies
                    // the ids out.
                    Sets.SetView<Integer> set = Sets.union(mExcludedMachines, other.mExcludedMachines);
                    Collection<Integer> importantIds = Collections2.filter(set, importantId);
                    // E.g. a union {a, b} where only a passes the predicate ends as {a, 171740};
                    // when every id passes, nothing extra is added.
                    boolean hasNonImportantIds = Iterables.any(set, Predicates.not(importantId));
                    mExcludedMachines = new ArraySet<>();
                    mExcludedMachines.addAll(importantIds);
                    if (hasNonImportantIds) {
                        mExcludedMachines.add(171740);
                    }
                }
            }
        }
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public void setAvatarFile(File avatarFile) {
        mAvatarFile = avatarFile;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public void setCoverFile(File coverFile) {
        mCoverFile = coverFile;
    }

    public void setExcludedMachines(Set<Integer> excludedMachines) {
        mExcludedMachines = excludedMachines;
    }

    public void setIdOnly(boolean idOnly) {
        mIdOnly = idOnly;
    }

    public void setMachines(Set<Integer> machines) {
        mMachines = machines;
    }

    public Boolean hasNftBadge() {
        return mHasNftBadge;
    }

    /**
     * Each read must match writeToParcel in position, since one extra or missing read shifts every
     * later value. Paths and int arrays written as null come back as null.
     */
    protected User(Parcel in) {
        mId = in.readInt();
        mGroup = in.readString();
        mAlias = in.readString();
        mAvatarUrl = in.readString();
        String avatarRawPath = in.readString();
        mAvatarFile = avatarRawPath == null ? null : new File(avatarRawPath);
        mCoverUrl = in.readString();
        mLevel = in.readParcelable(UserLevel.class.getClassLoader());
        String coverRawPath = in.readString();
        mCoverFile = coverRawPath == null ? null : new File(coverRawPath);
        int[] machines = in.createIntArray();
        mMachines = machines == null ? null : new ArraySet<>(Ints.asList(machines));
        int[] excludedMachines = in.createIntArray();
        mExcludedMachines = excludedMachines != null ? new ArraySet<>(Ints.asList(excludedMachines)) : null;
        mIdOnly = in.readInt() == 1;
        // A null badge was written as 0, so it comes back as false rather than null.
        mHasNftBadge = in.readInt() == 1;
    }

    public UserLevel getUserLevel() {
        return mLevel;
    }

    public boolean isMe() {
        return getId() == ME_ID || (SessionManager.getInstance().getSession().isLoggedIn() && SessionManager.getInstance().getSession().getUser().getId() == getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mGroup);
        dest.writeString(mAlias);
        dest.writeString(mAvatarUrl);
        dest.writeString(mAvatarFile == null ? null : mAvatarFile.getPath());
        dest.writeString(mCoverUrl);
        dest.writeParcelable(mLevel, flags);
        dest.writeString(mCoverFile == null ? null : mCoverFile.getPath());
        // Machine sets are flattened to int arrays, keeping null distinct from an empty set.
        dest.writeIntArray(mMachines == null ? null : PrimitiveUtil.toIntArray(mMachines));
        dest.writeIntArray(mExcludedMachines != null ? PrimitiveUtil.toIntArray(mExcludedMachines) : null);
        dest.writeInt(mIdOnly ? 1 : 0);
        dest.writeInt(mHasNftBadge != null && mHasNftBadge ? 1 : 0);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Receives the avatar bitmap for one load; mFromFile marks the second, file-based attempt so a
     * failure there does not start another retry.
     */
    private static class AvatarTarget implements Target {

        private final Activity mContext;
        private final ImageView mImageView;
        private final User mUser;
        private final int mPlaceholder;
        private boolean mFromFile;
        private int mSize;

        AvatarTarget(Activity context, ImageView imageView, User user, int size, int placeholder, boolean from) {
            mContext = context;
            mImageView = imageView;
            mUser = user;
            mPlaceholder = placeholder;
            mFromFile = from;
            mSize = size;
        }

        /**
         * When the first URL load fails and a local avatar file is set, starts one more load from
         * that file with a new target flagged as from file; otherwise, including when that file
         * load fails, shows a random default avatar.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Fall back to the local avatar file when the URL could not be loaded
            if (!mFromFile && mUser != null && mUser.mAvatarFile != null) {
                AvatarTarget avatarTarget = new AvatarTarget(mContext, mImageView, mUser, mSize, mPlaceholder, true);
                mImageView.setTag(avatarTarget);
                ImageLoader.with(mContext).loadFile(mUser.mAvatarFile)
                        .resize(mSize, mSize)
                        .setConfig(Bitmap.Config.ARGB_8888)
                        .transform(new CropCircleTransformation())
                        .intoTarget(avatarTarget);
            } else {
                loadRandomAvatar();
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A successful URL load drops the local file, so later failures no longer fall back to
            // it.
            if (!mFromFile) {
                mUser.mAvatarFile = null;
            }
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // The placeholder is applied only when positive and not for the current user's own
            // avatar, which keeps its existing image while loading.
            if((mUser == null || !mUser.isMe()) && mPlaceholder > 0) {
                mImageView.setImageResource(mPlaceholder);
            }
        }

        private void loadRandomAvatar() {
            // Picks among the default_avatars resource ids; e.g. with 4 ids, nextInt(4) yields an
            // index from 0 to 3.
            int[] avatarIds = ResourceUtils.getResourceIdArray(mContext.getResources(), R.array.default_avatars);
            mImageView.setImageResource(avatarIds[new Random().nextInt(avatarIds.length)]);
        }

    }

    /**
     * Cover counterpart of AvatarTarget: one retry from mCoverFile, with blur_bg_menu_generic
     * shown while loading and as the final fallback.
     */
    private static class CoverTarget implements Target {

        private Context mContext;
        private ImageView mImageView;
        private User mUser;
        private int mWidth;
        private int mHeight;
        private boolean mFromFile;

        public CoverTarget(Context context, ImageView imageView, User user, int width, int height, boolean fromFile) {
            mContext = context;
            mImageView = imageView;
            mUser = user;
            mWidth = width;
            mHeight = height;
            mFromFile = fromFile;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Fall back to the local cover file when the URL could not be loaded
            if (!mFromFile && mUser != null && mUser.mCoverFile != null) {
                CoverTarget coverTarget = new CoverTarget(mContext, mImageView, mUser, mWidth, mHeight, true);
                mImageView.setTag(coverTarget);
                ImageLoader.with(mContext).loadFile(mUser.mCoverFile)
                        .error(R.drawable.blur_bg_menu_generic)
                        .resize(mWidth, mHeight)
                        .intoTarget(coverTarget);
            } else {
                mImageView.setImageResource(R.drawable.blur_bg_menu_generic);
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A successful URL load drops the local cover file, so later failures no longer fall
            // back to it.
            if (!mFromFile) {
                mUser.mCoverFile = null;
            }
            mImageView.setImageBitmap(bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            mImageView.setImageResource(R.drawable.blur_bg_menu_generic);
        }

    }
}
