/*
 * Checks that EasyGooglePlusSocialNetwork.retrieveAccessToken delivers exactly one outcome, either
 * a token or an error, to a callback the test itself does not hold strongly. The callback is
 * created in a helper that returns only a weak reference to it. Garbage collections are then
 * forced while the fetch runs, and the main looper is pumped for up to ten seconds until something
 * is heard. The single assertion requires one entry despite those collections.
 */
package com.gardenor.core.socialnetwork.googleplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.gardenor.core.socialnetwork.interfaces.IEasySocialRequester;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The access token of a signed-in account, or the error that stopped it, reaches the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyGooglePlusSocialNetworkTest {

    /** The screen that hosts the Google sign-in. */
    public static class Host extends FragmentActivity implements IEasySocialRequester {
        /**
         * The network starts its sign-in screens through this interface, and the host forwards
         * them to the activity's own startActivityForResult.
         */
        @Override public void startSocialRequesterActivityForResult(Intent intent, int requestCode) {
            startActivityForResult(intent, requestCode);
        }

        /**
         * Hands back the intent that started this activity.
         */
        @Override public Intent getSocialRequesterIntent() {
            return getIntent();
        }
    }

    @Test
    public void tokenOrErrorReachesACallbackTheCallerKeepsNoReferenceTo() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        EasyGooglePlusSocialNetwork network = new EasyGooglePlusSocialNetwork(host);
        List<String> heard = new ArrayList<>();

        // Up to 20 collections with 10 ms pauses follow, about 200 ms at most, stopping early once
        // the weak reference is cleared. The test does not require it to be cleared.
        WeakReference<?> callback = retrieveToken(network, heard);
        // Memory runs short while the token is fetched.
        for (int i = 0; i < 20 && callback.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        // The outcome may be posted to the main looper from another thread, so the looper is idled
        // every 20 ms until something is heard or ten seconds have passed.
        for (long end = System.currentTimeMillis() + 10_000; heard.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Exactly one entry rules out no answer at all, a repeated answer, and both the token and
        // the error being heard.
        assertEquals(1, heard.size());
    }

    /** Asks the token with an inline callback, as a screen does; the returned reference does not keep it. */
    private static WeakReference<?> retrieveToken(EasyGooglePlusSocialNetwork network, List<String> heard) {
        EasyGooglePlusSocialNetwork.GooglePlusTokenInterface callback = new EasyGooglePlusSocialNetwork.GooglePlusTokenInterface() {
            @Override public void onSuccess(String token) {
                heard.add("token");
            }

            @Override public void onError(Exception e) {
                heard.add("error");
            }
        };
        // A Google sign-in account built from a platform Account, wrapped in a successful
        // GoogleSignInResult, is what retrieveAccessToken is given.
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("reader@example.com", "com.google"));
        network.retrieveAccessToken(new GoogleSignInResult(account, Status.RESULT_SUCCESS), callback);
        // Only a weak reference leaves this method, so once it returns nothing in the test keeps
        // the callback alive.
        return new WeakReference<>(callback);
    }
}
