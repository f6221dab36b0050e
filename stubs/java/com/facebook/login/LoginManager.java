// Stand-in for the Facebook SDK (facebook-core/facebook-login; served, but its AARs bring a resource and
// dependency tree this build does not link). Sign-in answers no account: a login attempt ends in an error.
package com.facebook.login;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private final List<FacebookCallback<LoginResult>> callbacks = new CopyOnWriteArrayList<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        failLogin();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        failLogin();
    }

    public void logOut() {
        // Nobody is signed in.
    }

    void failLogin() {
        FacebookException error = new FacebookException("No Facebook account on this device");
        for (FacebookCallback<LoginResult> callback : callbacks) {
            callback.onError(error);
        }
    }
}
