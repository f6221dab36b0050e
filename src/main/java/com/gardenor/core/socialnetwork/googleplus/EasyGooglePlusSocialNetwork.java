/*
 * Runs Google Sign-In through a GoogleApiClient for the shared social-network abstraction. The
 * client is created on the first sign-in or logout, using default options that request email
 * unless options were given, and onStart and onStop reconnect and disconnect it. Interactive
 * sign-in launches the sign-in intent through the requester and finishes in onActivityResult,
 * while silent sign-in asks the API directly. Both paths end in handleSignInResult, which notifies
 * the optional listener and, on success, the global EasySocialNetworkManager. retrieveAccessToken
 * fetches an OAuth token in the background for the signed-in account's email.
 */
package com.gardenor.core.socialnetwork.googleplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.gardenor.core.socialnetwork.exceptions.EasyAuthenticationFailedException;
import com.gardenor.core.socialnetwork.exceptions.EasyLogoutGoogleClientException;
import com.gardenor.core.socialnetwork.exceptions.EasyNoHistoryIntentException;
import com.gardenor.core.socialnetwork.interfaces.IEasySocialAuthenticationListener;
import com.gardenor.core.socialnetwork.interfaces.IEasySocialRequester;
import com.gardenor.core.socialnetwork.managers.EasySocialNetworkManager;
import com.gardenor.core.socialnetwork.models.EasySocialNetwork;
import com.gardenor.util.math.FlagUtil;

public class EasyGooglePlusSocialNetwork extends EasySocialNetwork implements
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /*********************************
     * Attributes
     *********************************/

    private static final int RC_SIGN_IN = 9001;

    /**
     * This stays null until the two-argument constructor sets it or createGoogleApiClient fills in
     * defaults; once set it is reused for every later client.
     */
    private GoogleSignInOptions mGso;
    /**
     * This stays null until the first signIn or logout, and login() uses that null to choose the
     * interactive path.
     */
    private GoogleApiClient mGoogleApiClient;
    private SignInButton mLoginButton;
    private View.OnClickListener mClickListener;

    /**
     * Only the most recently started task is kept, so onDestroy cancels only that one.
     */
    private RetrieveTokenTask mRetrieveTokenTask;




    /*********************************
     * Delegates
     *********************************/

    @SuppressWarnings("Convert2Lambda") @Override public void onClick(View v) {
        // Trigger OnClickListener if exists
        if (mClickListener != null) mClickListener.onClick(v);
        // Sign-in runs after the optional click listener, so that listener cannot prevent it.
        signIn();
    }

    @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Every connection failure is reported as a generic authentication failure, without the
        // ConnectionResult.
        if (mListener != null)
            mListener.onError(this, new EasyAuthenticationFailedException());
    }




    /*********************************
     * Initialization
     *********************************/

    public EasyGooglePlusSocialNetwork(IEasySocialRequester requester) {
        super(requester);
    }

    public EasyGooglePlusSocialNetwork(IEasySocialRequester requester,
                                       @NonNull GoogleSignInOptions gso) {
        this(requester);
        mGso = gso;
    }




    /*********************************
     * Private part
     *********************************/

    private void createGoogleApiClient(
            GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        if (mGso == null) {
            // No options provided, use the default sign-in with email
            mGso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        }

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by mGso.
        Activity activity = mRequester instanceof Fragment
                ? ((Fragment) mRequester).getActivity() : (Activity) mRequester;
        // The requester must be a Fragment or an Activity; for a fragment, the client is built on
        // its host activity.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGso)
                .addOnConnectionFailedListener(this).build();

        // Register the connection callbacks if provided
        if (connectionCallbacks != null) {
            // Only logout passes callbacks here, so that it can sign out once the asynchronous
            // connect below completes; connection failures go to onConnectionFailed.
            mGoogleApiClient.registerConnectionCallbacks(connectionCallbacks);
        }

        // Launch connection to service
        mGoogleApiClient.connect();
    }

    @SuppressWarnings("Convert2Lambda")
    private void handleSignInResult(GoogleSignInResult result) {
        // On success the listener receives the whole result, which retrieveAccessToken can later
        // use.
        if (result.isSuccess()) {
            // Signed in successfully
            if (mListener != null)
                mListener.onLoginSuccess(EasyGooglePlusSocialNetwork.this, result);
            EasySocialNetworkManager.get().onLoginSuccess(this);
        }
        else {
            // Sign-in failed or was cancelled, trigger the listener
            if (mListener != null) {
                // Without a listener a failure is dropped. A cancelled status becomes onCancel,
                // and any other failure becomes an authentication-failed error.
                if (result.getStatus().isCanceled()) {
                    mListener.onCancel(EasyGooglePlusSocialNetwork.this);
                }
                else {
                    mListener.onError(EasyGooglePlusSocialNetwork.this, new EasyAuthenticationFailedException());
                }
            }
        }
    }

    private void signIn() {
        if (mGoogleApiClient == null) {
            createGoogleApiClient(null);
        }
        // The sign-in intent is started through the requester, and its result comes back to
        // onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mRequester.startSocialRequesterActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void silentLogin() {
        // This is reached only when a client exists, because login() sends the no-client case to
        // signIn.
        OptionalPendingResult<GoogleSignInResult> opr =
                Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        // A cached result is handled synchronously within this call; otherwise the callback
        // handles it later on the result's arrival.
        if (opr.isDone()) {
            // The result is already available
            handleSignInResult(opr.get());
        }
        else {
            // Otherwise wait for the asynchronous result
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }



    /*********************************
     * Public part
     *********************************/

    @SuppressWarnings("Convert2Lambda") @Override public void login(boolean silent) {
        // An activity started with the no-history flag is finished once it leaves the screen, so
        // it could not receive the sign-in result. The login is refused with an error instead.
        if (requesterHaveNoHistory()) {
            if (mListener != null) mListener.onError(this, new EasyNoHistoryIntentException());
        }
        else {
            // Silent sign-in is tried only when a client already exists; for example, login(true)
            // before any sign-in takes the interactive path.
            if (mGoogleApiClient == null || !silent) {
                // Classic login
                signIn();
            }
            else {
                // Try to log in silently
                silentLogin();
            }
        }
    }

    @SuppressWarnings("Convert2Lambda") @Override public void logout() {
        // An existing client that is not connected is left alone, and no logout is reported.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                logoutWhenApiClientConnected();
            }
        }
        else {
            // When no client exists yet, one is created and the sign-out waits until it connects.
            createGoogleApiClient(new GoogleApiClient.ConnectionCallbacks() {
                @Override public void onConnected(@Nullable Bundle bundle) {
                    // The callback unregisters itself first, so a later reconnect from onStart
                    // does not sign out again.
                    mGoogleApiClient.unregisterConnectionCallbacks(this);
                    logoutWhenApiClientConnected();
                }

                // A suspension before the logout finishes is reported to the listener as a logout
                // error.
                @Override public void onConnectionSuspended(int cause) {
                    if (mListener != null) {
                        mListener.onError(EasyGooglePlusSocialNetwork.this,
                                new EasyLogoutGoogleClientException());
                    }
                }
            });
        }
    }

    @SuppressWarnings("Convert2Lambda") public void logoutWhenApiClientConnected() {
        // Google Sign Out
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    // The listener and the manager hear of the logout whatever status the sign-out
                    // returns.
                    @Override public void onResult(@NonNull Status status) {
                        if (mListener != null) {
                            mListener.onLogout(EasyGooglePlusSocialNetwork.this);
                        }
                        EasySocialNetworkManager.get().onLogout(EasyGooglePlusSocialNetwork.this);
                    }
                });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // Any result code other than RESULT_OK, including failures, is reported as a cancel.
            if (resultCode == Activity.RESULT_OK) {
                handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
            }
            else {
                if (mListener != null) mListener.onCancel(EasyGooglePlusSocialNetwork.this);
            }
        }
    }

    @Override public void onDestroy() {
        if (mGoogleApiClient != null) {
            // The client object is kept after disconnecting.
            mGoogleApiClient.disconnect();
        }
        if (mRetrieveTokenTask != null) {
            // Cancelling with interruption stops the blocking token call where possible, and a
            // cancelled AsyncTask skips onPostExecute.
            mRetrieveTokenTask.cancel(true);
        }
    }

    @Override public void onStart() {
        // Reconnect the client if it was already created
        if (mGoogleApiClient != null) {
            // This only reconnects an existing client; creation happens in signIn and logout.
            mGoogleApiClient.connect();
        }
    }

    @Override public void onStop() {
        // Disconnect the client if it was created
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Determine whether the requester's intent carries
     * {@link Intent#FLAG_ACTIVITY_NO_HISTORY}.
     *
     * @return true if the flag is set, false otherwise
     */
    public boolean requesterHaveNoHistory() {
        // A requester with no intent is treated as not having the no-history flag.
        Intent requesterIntent = mRequester.getSocialRequesterIntent();
        if (requesterIntent != null) {
            return FlagUtil.contains(requesterIntent.getFlags(),
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        return false;
    }

    public void retrieveAccessToken(@NonNull GoogleSignInResult result,
            @NonNull GooglePlusTokenInterface gpti) {
        mRetrieveTokenTask = new RetrieveTokenTask(gpti);
        // The result must be a successful one, since the email is read from its signed-in account.
        mRetrieveTokenTask.execute(result.getSignInAccount().getEmail());
    }

    public void setLoginButton(@NonNull SignInButton button) {
        setLoginButton(button, null, null);
    }

    /**
     * Bind the app's {@link SignInButton} to trigger a login.
     */
    public void setLoginButton(@NonNull SignInButton button,
                               IEasySocialAuthenticationListener listener) {
        setLoginButton(button, null, listener);
    }

    /**
     * Bind the app's {@link SignInButton} to trigger a login.
     */
    public void setLoginButton(@NonNull SignInButton button, View.OnClickListener clickListener,
            IEasySocialAuthenticationListener listener) {

        mClickListener = clickListener;
        mListener = listener;
        mLoginButton = button;

        // Configure Button
        mLoginButton.setOnClickListener(this);
    }




    /*********************************
     * Getter / Setter
     *********************************/

    @Override public int getNetworkId() {
        // This is a fixed identifier for this network and differs from the one the Facebook
        // network class returns.
        return 2;
    }




    /*********************************
     * Utility methods
     *********************************/

    @SuppressLint("StaticFieldLeak") private class RetrieveTokenTask
            extends AsyncTask<String, Void, String> {

        private GooglePlusTokenInterface listener;
        /**
         * The error is written on the background thread and read in onPostExecute on the main
         * thread; AsyncTask makes the write visible between the two.
         */
        private Exception error;

        public RetrieveTokenTask(GooglePlusTokenInterface gpti) {
            listener = gpti;
        }

        @Override protected String doInBackground(String... emails) {
            String email = emails[0];
            String token = null;

            try {
                // The context is taken from the requester each time the task runs, from the host
                // activity when the requester is a fragment.
                Context context = mRequester instanceof Fragment
                        ? ((Fragment) mRequester).getActivity() : (Activity) mRequester;
                // getToken blocks until it gets a token for the profile and email scopes, which is
                // why it runs in doInBackground.
                token = GoogleAuthUtil.getToken(context, email,"oauth2:profile email");
            }
            catch (Exception e) {
                // Every exception is caught and stored, so it reaches the listener through onError
                // instead of ending the task.
                error = e;
            }

            return token;
        }

        @Override protected void onPostExecute(String token) {
            super.onPostExecute(token);
            // The task holds the listener until it ends, so the token or the error always reaches it;
            // a task cancelled in onDestroy skips this.
            if (listener != null) {
                if (error != null) {
                    listener.onError(error);
                }
                else {
                    listener.onSuccess(token);
                }
            }
        }

    }

    /**
     * This receives the outcome of retrieveAccessToken: for a task that finishes with a non-null
     * listener, onError is called when getToken threw and onSuccess with the token otherwise.
     */
    public interface GooglePlusTokenInterface {
        public void onSuccess(String token);
        public void onError(Exception e);
    }

}
