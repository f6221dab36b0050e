/*
 * Checks Google Play services and, on request, gets or deletes the Firebase messaging token.
 * Static calls find the fragment by its "InstanceIdFragment" tag and start the work on a new
 * thread, so the apiChecked and apiAvailable flags, kept across recreation, are read off the main
 * thread. Every dialog and toast therefore goes through a main-looper handler. A fetched token is
 * posted on the EventBus as TokenCreatedEvent.
 */
package com.quabezo.ui.fragment.headless;

import events.ActivityResultEvent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quabezo.R;
import com.quabezo.ui.fragment.AbstractFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import deeplink.Navigator;

public class InstanceIdHeadlessFragment extends AbstractFragment {

    private final static int playServicesRequestCode = Navigator.nextUniqueId();
    /**
     * Set only by a successful fetch and not saved with the instance state, so after recreation
     * deleteToken does nothing until a token is fetched again.
     */
    private String token;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean apiChecked;
    private boolean apiAvailable;

    public static void addTo(FragmentManager fm) {
        if (fm.findFragmentByTag("InstanceIdFragment") == null) {
            fm.beginTransaction().add(new InstanceIdHeadlessFragment(), "InstanceIdFragment").commit();
        }
    }

    /**
     * Does nothing when addTo has not added the fragment yet. The thread only starts the
     * asynchronous Firebase call, whose result arrives in handleTokenResult.
     */
    public static void fetchTokenAsync(FragmentManager fm) {
        final InstanceIdHeadlessFragment f = (InstanceIdHeadlessFragment) fm.findFragmentByTag("InstanceIdFragment");
        if (f != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    f.retrieveToken();
                }
            }).start();
        }
    }

    public static void deleteTokenAsync(FragmentManager fm) {
        final InstanceIdHeadlessFragment f = (InstanceIdHeadlessFragment) fm.findFragmentByTag("InstanceIdFragment");
        if (f != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    f.deleteToken();
                }
            }).start();
        }
    }

    /**
     * Skipped unless services were found and this instance holds a token; the outcome is only
     * logged.
     */
    private void deleteToken() {
        if (apiAvailable && token != null) {
            FirebaseMessaging.getInstance().deleteToken()
                    .addOnCompleteListener(task -> handleDeleteResult(task));
        }
    }

    /**
     * apiAvailable is reset first, so a failed re-check leaves it false. A user-resolvable status
     * shows the Play services error dialog under playServicesRequestCode, and an OK result from it
     * makes onActivityResult check again. Any other failure is logged and toasted. apiChecked
     * becomes true whatever the status.
     */
    private void checkPlayServices() {
        apiAvailable = false;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        final int status = api.isGooglePlayServicesAvailable(getContext());
        if (status == ConnectionResult.SUCCESS) {
            apiAvailable = true;
        } else if (api.isUserResolvableError(status)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    api.getErrorDialog(getActivity(), status, playServicesRequestCode).show();
                }
            });
        } else {
            final String message = api.getErrorString(status);
            Log.w("InstanceIdFragment", "Error with play services : " + message);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        apiChecked = true;
    }

    /**
     * Before a successful check, or when services are missing, a toast is shown instead.
     * getContext() is checked because the fragment may be detached by the time the handler runs.
     */
    private void retrieveToken() {
        if (apiChecked && apiAvailable) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> handleTokenResult(task));
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.google_play_services_missing, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private static void handleDeleteResult(@NonNull Task task) {
        if (task.isSuccessful()) {
            Log.d("InstanceIdFragment", "Firebase token deleted");
        } else {
            Log.e("InstanceIdFragment", "Unable to delete token");
        }
    }

    /**
     * The token is kept for deleteToken and posted to subscribers; a failure only logs and shows a
     * generic error toast on the main thread.
     */
    private void handleTokenResult(@NonNull Task<String> task) {
        if (task.isSuccessful()) {
            Log.d("InstanceIdFragment", "Firebase token retrieved");
            token = task.getResult();
            EventBus.getDefault().post(new TokenCreatedEvent(task.getResult()));
        } else {
            Log.e("InstanceIdFragment", "Unable to create token");
            handler.post(this::showError);
        }
    }

    private void showError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.default_error_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flags are restored before the check so a recreated fragment does not check again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            apiAvailable = savedInstanceState.getBoolean("apiAvailable");
            apiChecked = savedInstanceState.getBoolean("apiChecked");
        }

        if (!apiChecked) {
            checkPlayServices();
        }
    }

    /**
     * ASYNC delivery runs the re-check off the main thread, which is why checkPlayServices posts
     * its UI through the handler.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    final public void onActivityResult(ActivityResultEvent event) {
        if (event.getRequestCode() == playServicesRequestCode && event.getResultCode() == Activity.RESULT_OK) {
            apiChecked = false;
            checkPlayServices();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("apiAvailable", apiAvailable);
        outState.putBoolean("apiChecked", apiChecked);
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

    public static class TokenCreatedEvent {
        private String token;

        public TokenCreatedEvent(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
