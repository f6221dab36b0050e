/*
 * Wraps the Smart Lock Credentials API of Google Play services in a fragment with no view that
 * owns an auto-managed GoogleApiClient. Static entries either act on the existing fragment or add
 * a new one with an "action" code in its arguments (0 read, 1 save, 2 hint picker). The new
 * fragment keeps that code as pendingAction, and onConnected runs it once the client connects.
 * Callers get outcomes only through the EventBus, as CredentialRetrievedEvent or
 * SaveFinishedEvent. Results of resolution and picker screens come back as ActivityResultEvent
 * while the fragment is started.
 */
package com.quabezo.ui.fragment.headless;

import events.ActivityResultEvent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import deeplink.Navigator;

public class SmartlockDelegateFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private static final int readRequestCode = Navigator.nextUniqueId();
    private static final int saveRequestCode = Navigator.nextUniqueId();
    private static final int hintRequestCode = Navigator.nextUniqueId();

    private GoogleApiClient googleApiClient;
    /**
     * Null once the action has run or when none was given; a fragment restored from saved state
     * starts with null so it does not repeat the action.
     */
    private Integer pendingAction;

    /**
     * resultCode tells where the credential came from: 0 for a stored credential read directly or
     * through the read resolution, and 2 for one chosen in the hint picker.
     */
    public static class CredentialRetrievedEvent {
        private int resultCode;
        private Credential credential;

        CredentialRetrievedEvent(int resultCode, Credential credential) {
            this.resultCode = resultCode;
            this.credential = credential;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Credential getCredential() {
            return credential;
        }
    }

    public static class SaveFinishedEvent {
    }

    /**
     * A new fragment gets username and password in its arguments for onConnected to save; an
     * existing fragment saves right away.
     */
    public static void saveCredentials(FragmentManager fm, String username, String password) {
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("password", password);
        SmartlockDelegateFragment f = getOrAdd(fm, 1, args);
        if (f != null) {
            f.doSaveCredential(username, password);
        }
    }

    private static SmartlockDelegateFragment getOrCreate(FragmentManager fm, int pendingAction) {
        return getOrAdd(fm, pendingAction, null);
    }

    /**
     * Returns the existing fragment so the caller acts at once. After adding a new one it returns
     * null, because the new client is not connected and the action must wait for onConnected.
     * Extra arguments are used only for a new fragment.
     */
    private static SmartlockDelegateFragment getOrAdd(FragmentManager fm, int pendingAction, Bundle args) {
        SmartlockDelegateFragment f = (SmartlockDelegateFragment) fm.findFragmentByTag("SmartlockDelegate");
        if (f == null) {
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putInt("action", pendingAction);
            if (args != null) {
                fragmentArgs.putAll(args);
            }
            f = new SmartlockDelegateFragment();
            f.setArguments(fragmentArgs);
            fm.beginTransaction().add(f, "SmartlockDelegate").commit();
        } else {
            return f;
        }
        return null;
    }

    /**
     * Does nothing when the client is not connected. A success posts the credential with result
     * code 0. A RESOLUTION_REQUIRED status starts the resolution under readRequestCode, handled in
     * onActivityResult. Any other failure posts nothing.
     */
    private void requestCredential() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            CredentialRequest request = new CredentialRequest.Builder().setPasswordLoginSupported(true).build();

            // Request the stored credentials from Smart Lock
            Auth.CredentialsApi.request(googleApiClient, request).setResultCallback(new ResultCallback<CredentialRequestResult>() {
                @Override
                public void onResult(@NonNull CredentialRequestResult credentialRequestResult) {
                    Status status = credentialRequestResult.getStatus();
                    if (status.isSuccess()) {
                        // Credential retrieved, notify subscribers
                        EventBus.getDefault().post(new CredentialRetrievedEvent(0, credentialRequestResult.getCredential()));
                    } else {
                        if (getActivity() != null && status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                status.startResolutionForResult(getActivity(), readRequestCode);
                            } catch (IntentSender.SendIntentException e) {
                                Log.w("SmartlockDelegate", "Failed to send resolution.", e);
                            }
                        }
                    }
                }
            });
        }
    }

    public static void requestCredentials(FragmentManager fm) {
        SmartlockDelegateFragment f = getOrCreate(fm, 0);
        if (f != null) {
            f.requestCredential();
        }
    }

    /**
     * Every branch that does not start a resolution posts SaveFinishedEvent, including a
     * disconnected client and a failed resolution launch. When a resolution starts,
     * onActivityResult posts the event for saveRequestCode whatever the result code.
     */
    public void doSaveCredential(String username, String password) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // username serves as both the credential id and its display name.
            Credential credential = new Credential.Builder(username).setName(username).setPassword(password).build();
            Auth.CredentialsApi.save(googleApiClient, credential).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (!status.isSuccess() && status.hasResolution() && getActivity() != null) {
                        try {
                            status.startResolutionForResult(getActivity(), saveRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            Log.w("SmartlockDelegate", "Failed to send resolution.", e);
                            EventBus.getDefault().post(new SaveFinishedEvent());
                        }
                    } else {
                        EventBus.getDefault().post(new SaveFinishedEvent());
                    }
                }
            });
        } else {
            EventBus.getDefault().post(new SaveFinishedEvent());
        }
    }

    /**
     * The picker is started from the activity, so its result returns under hintRequestCode through
     * onActivityResult; a failure to start is only logged.
     */
    private void showHintPicker() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            HintRequest hintRequest = new HintRequest.Builder()
                    .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                    .setEmailAddressIdentifierSupported(true)
                    .setAccountTypes("https://accounts.google.com", "https://www.facebook.com", "https://twitter.com")
                    .build();
            PendingIntent hintPicker = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
            try {
                getActivity().startIntentSenderForResult(hintPicker.getIntentSender(), hintRequestCode, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.w("SmartlockDelegate", "Unable to start hint picker", e);
            }
        }
    }

    /**
     * Only RESULT_OK for the read or hint codes yields a credential, taken from the result
     * intent's extras. A cancelled pick posts nothing, while any result for the save code ends the
     * save.
     */
    @Subscribe
    final public void onActivityResult(ActivityResultEvent event) {
        if (event.getResultCode() == Activity.RESULT_OK &&
                (event.getRequestCode() == readRequestCode || event.getRequestCode() == hintRequestCode)) {
            // Credential picked by the user
            final int resultCode = (event.getRequestCode() == readRequestCode) ? 0 : 2;
            Credential credential = event.getData().getParcelable("com.google.android.gms.credentials.Credential");
            EventBus.getDefault().post(new CredentialRetrievedEvent(resultCode, credential));
        } else if (event.getRequestCode() == saveRequestCode) {
            EventBus.getDefault().post(new SaveFinishedEvent());
        }
    }

    /**
     * The action is copied to a local and cleared after the switch, so it runs once per fragment.
     * The save case reads the credentials that getOrAdd placed in the arguments.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        final Integer action = pendingAction;
        if (action != null) {
            switch (action) {
                case 0:
                    requestCredential();
                    break;

                case 1:
                    doSaveCredential(getArguments().getString("username"), getArguments().getString("password"));
                    break;

                case 2:
                    showHintPicker();
                    break;
            }

            pendingAction = null;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("SmartlockDelegate", "Google API connection failed : " + connectionResult.getErrorCode() + " / " + connectionResult.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * The client is auto-managed with the host activity, which connects it and leads to
     * onConnected. The "action" argument is taken only on a first creation, not after recreation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        googleApiClient = new GoogleApiClient.Builder(getContext())
                .enableAutoManage(getActivity(), this)
                .addConnectionCallbacks(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        if (savedInstanceState == null && getArguments() != null && getArguments().containsKey("action")) {
            pendingAction = getArguments().getInt("action");
        }
    }

    /**
     * This fragment is removed from the client's callbacks and auto-management before
     * disconnecting, so no callback reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        googleApiClient.unregisterConnectionCallbacks(this);
        googleApiClient.unregisterConnectionFailedListener(this);
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
