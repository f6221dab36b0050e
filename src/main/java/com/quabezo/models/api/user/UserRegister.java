/*
 * Holds registration form data, mapped to JSON keys by Gson annotations and passed between Android
 * components as a Parcelable. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, with each boolean stored as a single byte.
 */
package com.quabezo.models.api.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserRegister implements Parcelable {

    @SerializedName("email")
    private String mEmail;

    @SerializedName("alias")
    private String mAlias;

    @SerializedName("password")
    private String mPassword;

    /**
     * Serialized as "optin", so the JSON key differs from the field name.
     */
    @SerializedName("optin")
    private boolean mPartnersSubscribed;

    @SerializedName("newsletter")
    private boolean mEditorialSubscribed;

    public static final String BUNDLE_KEY = "userRegister";
    public static final String TOKEN_BUNDLE_KEY = "token";
    public static final String SESSION_KEY = "session";

    public UserRegister(String email, String alias, String password, boolean partnersSubscribed, boolean editorialSubscribed) {
        mEmail = email;
        mAlias = alias;
        mPassword = password;
        mPartnersSubscribed = partnersSubscribed;
        mEditorialSubscribed = editorialSubscribed;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean hasSubscribedToPartnersNewsletter() {
        return mPartnersSubscribed;
    }

    public boolean hasSubscribedToEditorialNewsletter() {
        return mEditorialSubscribed;
    }

    /**
     * Required by Parcelable; rebuilds instances through the protected parcel constructor.
     */
    public static final Creator<UserRegister> CREATOR = new Creator<UserRegister>() {
        public UserRegister createFromParcel(Parcel in) {
            return new UserRegister(in);
        }

        public UserRegister[] newArray(int size) {
            return new UserRegister[size];
        }
    };

    /**
     * Read order must match writeToParcel: three strings, then two bytes. Reordering either side
     * would swap values silently.
     */
    protected UserRegister(Parcel in) {
        mEmail = in.readString();
        mAlias = in.readString();
        mPassword = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        mPartnersSubscribed = in.readByte() != 0;
        mEditorialSubscribed = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmail);
        dest.writeString(mAlias);
        dest.writeString(mPassword);
        dest.writeByte((byte) (mPartnersSubscribed ? 1 : 0));
        dest.writeByte((byte) (mEditorialSubscribed ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        UserRegister register = (UserRegister) o;

        if (mPartnersSubscribed != register.mPartnersSubscribed) return false;
        if (mEditorialSubscribed != register.mEditorialSubscribed) return false;
        // Strings are compared null-safely: two nulls are equal, while a null and a value are not.
        if (mEmail != null ? !mEmail.equals(register.mEmail) : register.mEmail != null) return false;
        if (mAlias != null ? !mAlias.equals(register.mAlias) : register.mAlias != null) return false;
        return mPassword != null ? mPassword.equals(register.mPassword) : register.mPassword == null;

    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, using the usual multiplier of 31 and
        // 0 for a null string, so equal objects hash equally. Example: flags true then false add
        // 1, then 0, in the last two steps.
        int result = mEmail != null ? mEmail.hashCode() : 0;
        result = 31 * result + (mAlias != null ? mAlias.hashCode() : 0);
        result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
        result = 31 * result + (mPartnersSubscribed ? 1 : 0);
        result = 31 * result + (mEditorialSubscribed ? 1 : 0);
        return result;
    }
}
