/*
 * Holds account-validation data (id, hash, alias, password) plus two newsletter flags, as a
 * Parcelable so it can travel between Android components. Its parcel constructor reads fields in
 * the order writeToParcel writes them.
 */
package com.quabezo.models.api.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserValidate implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("hash")
    private String mHash;

    @SerializedName("alias")
    private String mAlias;

    @SerializedName("password")
    private String mPassword;

    private boolean mHasSubscribedToPartnersNewsLetter;
    /**
     * Negative flag: true means the user opted out of the editorial newsletter.
     */
    private boolean mHasUnsubscribedToEditorialNewsLetter;

    /**
     * The last two arguments set the partner flag and then the editorial opt-out flag.
     */
    public UserValidate(int id, String hash, String alias, String password, boolean isAbonnePartenaire, boolean isNotNewsletterAbonne) {
        mId = id;
        mHash = hash;
        mAlias = alias;
        mPassword = password;
        mHasSubscribedToPartnersNewsLetter = isAbonnePartenaire;
        mHasUnsubscribedToEditorialNewsLetter = isNotNewsletterAbonne;
    }

    public boolean hasSubscribedToPartnersNewsletter() {
        return mHasSubscribedToPartnersNewsLetter;
    }

    public boolean hasUnSubscribedToEditorialNewsletter() {
        return mHasUnsubscribedToEditorialNewsLetter;
    }

    public static final Creator<UserValidate> CREATOR = new Creator<UserValidate>() {
        public UserValidate createFromParcel(Parcel in) {
            return new UserValidate(in);
        }

        public UserValidate[] newArray(int size) {
            return new UserValidate[size];
        }
    };

    /**
     * Reads an int, three strings, then two bytes, matching writeToParcel; non-zero bytes read as
     * true.
     */
    protected UserValidate(Parcel in) {
        mId = in.readInt();
        mHash = in.readString();
        mAlias = in.readString();
        mPassword = in.readString();
        mHasSubscribedToPartnersNewsLetter = in.readByte() != 0;
        mHasUnsubscribedToEditorialNewsLetter = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mHash);
        dest.writeString(mAlias);
        dest.writeString(mPassword);
        dest.writeByte((byte) (mHasSubscribedToPartnersNewsLetter ? 1 : 0));
        dest.writeByte((byte) (mHasUnsubscribedToEditorialNewsLetter ? 1 : 0));
    }
}
