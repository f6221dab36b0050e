/*
 * Wraps Facebook login for the shared social-network abstraction. A single CallbackManager is
 * registered with LoginManager and, once one is bound, with the LoginButton, so results passed to
 * onActivityResult reach one login callback. That callback notifies the optional listener and, on
 * success, the global EasySocialNetworkManager. Read permissions are kept in a set and copied to
 * the bound button whenever the set or the button changes. login() starts an access-token tracker
 * that reports a logout when the current token becomes null, and onDestroy stops it.
 */
package com.gardenor.core.socialnetwork.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.gardenor.core.socialnetwork.interfaces.IEasySocialAuthenticationListener;
import com.gardenor.core.socialnetwork.interfaces.IEasySocialRequester;
import com.gardenor.core.socialnetwork.managers.EasySocialNetworkManager;
import com.gardenor.core.socialnetwork.models.EasySocialNetwork;

import java.util.ArrayList;
import java.util.HashSet;

public class EasyFacebookSocialNetwork extends EasySocialNetwork implements
        View.OnClickListener {

    /*********************************
     * Attributes
     *********************************/

    private CallbackManager mCallbackManager;
    private LoginButton mLoginButton;
    /**
     * Being a set, it stores a repeated permission only once; login() does nothing while the set
     * is empty.
     */
    private HashSet<String> mReadPermissions = new HashSet<>();
    private AccessTokenTracker mAccessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(
                AccessToken oldAccessToken,
                AccessToken currentAccessToken) {
            // Only a change to a null token counts as a logout; new or refreshed tokens are
            // ignored here.
            if (currentAccessToken == null) {
                // User logged out
                if (mListener != null) mListener.onLogout(EasyFacebookSocialNetwork.this);
                // The manager is told about the logout even when no listener is set.
                EasySocialNetworkManager.get().onLogout(EasyFacebookSocialNetwork.this);
            }
        }
    };
    private View.OnClickListener mClickListener;
    /**
     * Both LoginManager and the login button share this callback. Cancel and error reach only
     * mListener, while success also notifies the manager.
     */
    FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            if (mListener != null)
                mListener.onLoginSuccess(EasyFacebookSocialNetwork.this, loginResult);
            EasySocialNetworkManager.get().onLoginSuccess(EasyFacebookSocialNetwork.this);
        }

        @Override
        public void onCancel() {
            if (mListener != null) mListener.onCancel(EasyFacebookSocialNetwork.this);
        }

        @Override
        public void onError(FacebookException error) {
            if (mListener != null)
                mListener.onError(EasyFacebookSocialNetwork.this, error);
        }
    };




    /*********************************
     * Initialization
     *********************************/

    public EasyFacebookSocialNetwork(IEasySocialRequester requester) {
        super(requester);
        // None of the login callbacks fire unless onActivityResult forwards results to this
        // manager.
        mCallbackManager = CallbackManager.Factory.create();

        // Callbacks for monitoring login status
        LoginManager.getInstance().registerCallback(mCallbackManager, mLoginCallback);
    }




    /*********************************
     * Public part
     *********************************/

    public void addReadPermissions(@NonNull String... permissions) {
        for (String permission : permissions) {
            // Null and empty strings are skipped; for example, addReadPermissions("email", "",
            // null) adds only "email".
            if (!TextUtils.isEmpty(permission)) {
                mReadPermissions.add(permission);
            }
        }

        synchronizeButtonPermissions();
    }

    @Override public void login(boolean silent) {
        // Without a requester or at least one permission the call returns without doing anything,
        // and the silent flag is not used.
        if (mRequester != null && mReadPermissions.size() > 0) {
            // Login
            if (mRequester instanceof Fragment) {
                // Any requester that is not a Fragment is cast to Activity, so the requester must
                // be one or the other.
                LoginManager.getInstance().logInWithReadPermissions((Fragment) mRequester, mReadPermissions);
            }
            else {
                LoginManager.getInstance().logInWithReadPermissions((Activity) mRequester, mReadPermissions);
            }
            // Tracking starts only once a login has been launched, so the tracker reports no
            // logout before the first login().
            mAccessTokenTracker.startTracking();
        }
    }

    @Override public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded, and CallbackManager handles only the ones that belong to
        // Facebook login.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clicks on the bound button are passed on to the optional listener given in setLoginButton.
     */
    @Override public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(v);
        }
    }

    @Override public void onDestroy() {
        mAccessTokenTracker.stopTracking();
    }

    public void setLoginButton(LoginButton button) {
        setLoginButton(button, null, null);
    }

    /**
     * A new list is copied from the set on each call, because the button takes a list.
     */
    public void synchronizeButtonPermissions() {
        // Only when a login button is bound
        if (mLoginButton != null) {
            mLoginButton.setReadPermissions(new ArrayList<>(mReadPermissions));
        }
    }

    public void setLoginButton(LoginButton button, IEasySocialAuthenticationListener listener) {
        setLoginButton(button, null, listener);
    }

    public void setLoginButton(LoginButton button,
            View.OnClickListener clickListener,
            IEasySocialAuthenticationListener listener) {

        // Each call replaces the click listener and the authentication listener, so passing null
        // clears them. The button must be non-null because it is used right away.
        mClickListener = clickListener;
        mListener = listener;
        mLoginButton = button;

        // Callbacks for monitoring login status
        mLoginButton.registerCallback(mCallbackManager, mLoginCallback);

        // Link to the Fragment
        if (mRequester instanceof Fragment) {
            // With a fragment requester, the button starts login from that fragment, so the result
            // arrives in the fragment's onActivityResult.
            mLoginButton.setFragment((Fragment) mRequester);
        }

        // Configure LoginButton
        synchronizeButtonPermissions();
        // The button's click listener is this object, which forwards clicks to mClickListener.
        mLoginButton.setOnClickListener(this);
    }




    /*********************************
     * LifeCycle
     *********************************/

    @Override public void onStart() {
        // Unused
    }

    @Override public void onStop() {
        // Unused
    }




    /*********************************
     * Getter / Setter
     *********************************/

    @Override public int getNetworkId() {
        // This is a fixed identifier for this network and differs from the one the Google network
        // class returns.
        return 1;
    }
}
