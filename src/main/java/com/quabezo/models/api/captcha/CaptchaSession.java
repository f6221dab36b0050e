package com.quabezo.models.api.captcha;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A captcha round (GET captcha/start): the image to show and the values the user picks from. */
public class CaptchaSession {
    @SerializedName("session")
    private String mSessionId;
    @SerializedName("imageName")
    private String mImageName;
    @SerializedName("imageKey")
    private String mImageKey;
    @SerializedName("imageValues")
    private List<String> mImageValues;

    public String getSessionId() {
        return mSessionId;
    }

    public String getImageName() {
        return mImageName;
    }

    public String getImageKey() {
        return mImageKey;
    }

    public List<String> getImageValues() {
        return mImageValues;
    }
}
