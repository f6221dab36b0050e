/*
 * Holds login credentials that Gson serializes under the alias, password and captcha keys, and
 * that travel between components as a Parcelable. Equality and hashing cover all three fields, so
 * two instances with the same login, password and captcha entries compare equal.
 */
package com.quabezo.models.api.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UserLogin implements Parcelable {

    public static final String CAPTCHA_FIELD = "captcha";
    public static final String LOGIN_FIELD = "alias";
    public static final String PASSWORD_FIELD = "password";

    @SerializedName(LOGIN_FIELD)
    private String mLogin;

    @SerializedName(PASSWORD_FIELD)
    private String mPassword;

    @SerializedName(CAPTCHA_FIELD)
    private Map<String, String> mCaptcha;

    public UserLogin(@NonNull String login, String password) {
        this.mLogin = login;
        this.mPassword = password;
    }

    /**
     * Builds a two-entry captcha map: the key session holds captchaType, and an entry keyed by
     * captchaSession holds captchaAnswer.
     */
    public UserLogin(String login, String password, String captchaType, String captchaSession, String captchaAnswer) {
        this.mLogin = login;
        this.mPassword = password;
        this.mCaptcha = new HashMap<>();
        this.mCaptcha.put("session", captchaType);
        this.mCaptcha.put(captchaSession, captchaAnswer);
    }

    /**
     * Reads in the same order writeToParcel writes; the map is created here before readMap fills
     * it, so a restored instance always has a non-null captcha map.
     */
    private UserLogin(Parcel in) {
        mLogin = in.readString();
        mPassword = in.readString();
        mCaptcha = new HashMap<>();
        in.readMap(mCaptcha, String.class.getClassLoader());
    }

    public static final Creator<UserLogin> CREATOR = new Creator<UserLogin>() {
        @Override
        public UserLogin createFromParcel(Parcel in) {
            return new UserLogin(in);
        }

        @Override
        public UserLogin[] newArray(int size) {
            return new UserLogin[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserLogin userLogin = (UserLogin) o;

        if (mLogin != null ? !mLogin.equals(userLogin.mLogin) : userLogin.mLogin != null)
            return false;
        if (mPassword != null ? !mPassword.equals(userLogin.mPassword) : userLogin.mPassword != null)
            return false;
        // Maps compare by their entries, so captcha maps filled in a different order are still
        // equal.
        return mCaptcha != null ? mCaptcha.equals(userLogin.mCaptcha) : userLogin.mCaptcha == null;
    }

    public Map<String, String> getCaptcha() {
        return mCaptcha;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual multiplier 31, counting null as 0, which keeps
        // hashing consistent with equals.
        int result = mLogin != null ? mLogin.hashCode() : 0;
        result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
        result = 31 * result + (mCaptcha != null ? mCaptcha.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLogin);
        dest.writeString(mPassword);
        dest.writeMap(mCaptcha);
    }
}
