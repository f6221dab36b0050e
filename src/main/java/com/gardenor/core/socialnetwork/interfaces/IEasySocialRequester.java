package com.gardenor.core.socialnetwork.interfaces;

import android.content.Intent;

/**
 * The fragment or activity that hosts a social network login: it starts the sign-in screens and
 * forwards their results.
 */
public interface IEasySocialRequester {

    void startSocialRequesterActivityForResult(Intent intent, int requestCode);

    /**
     * @return the intent of the hosting activity.
     */
    Intent getSocialRequesterIntent();
}
