// Stand-in for the Didomi consent SDK (not served): keeps the user's choice in SharedPreferences.
package io.didomi.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.NoticeClickDisagreeEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.events.ShowPreferencesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.functionalinterfaces.DidomiEventListener;

/**
 * One all-or-nothing choice: agree to every purpose and vendor, or to none. Until the user chooses,
 * consent is to be collected and per-vendor status is unknown (null). The choice is written to
 * SharedPreferences, with the IAB purpose-consent bits, so it survives restarts.
 */
public class Didomi {
    static final String PREFS = "didomi_stand_in";
    static final String KEY_CHOICE = "consent_choice";
    /** The purposes (IAB TCF 1 to 10) and vendors this stand-in asks consent for. */
    static final List<String> PURPOSES = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
    static final List<String> VENDORS = Arrays.asList("google", "c:batch-4ncPr3DD");

    private static Didomi instance;

    private final List<DidomiEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DidomiCallable> readyCallbacks = new ArrayList<>();
    private Context context;
    private boolean ready;

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    public void initialize(@NonNull Application application, @NonNull DidomiInitializeParameters parameters) {
        context = application.getApplicationContext();
        // All the parameters are ignored and no configuration is loaded; the stub simply becomes
        // ready on the next main-loop turn. The Didomi SDK instead reads its configuration from
        // the API key, a local file or a remote URL, and that load can fail.
        new Handler(Looper.getMainLooper()).post(this::becomeReady);
    }

    public void initialize(Application application, String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                           String providerId, boolean disableDidomiRemoteConfig, String languageCode, String noticeId) {
        initialize(application, new DidomiInitializeParameters(apiKey, localConfigurationPath, remoteConfigurationUrl,
                providerId, disableDidomiRemoteConfig, languageCode, noticeId));
    }

    private void becomeReady() {
        List<DidomiCallable> callbacks;
        synchronized (this) {
            ready = true;
            callbacks = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
        }
        for (DidomiCallable c : callbacks) {
            call(c);
        }
        for (DidomiEventListener l : listeners) {
            l.ready(new ReadyEvent());
        }
    }

    private static void call(DidomiCallable c) {
        try {
            c.call();
        } catch (Exception e) {
            Log.w("Didomi", e);
        }
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public void onReady(DidomiCallable callable) {
        synchronized (this) {
            if (!ready) {
                readyCallbacks.add(callable);
                return;
            }
        }
        call(callable);
    }

    public void addEventListener(DidomiEventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(DidomiEventListener listener) {
        listeners.remove(listener);
    }

    private SharedPreferences prefs() throws DidomiNotReadyException {
        if (context == null) {
            // This exception comes only before initialize is called. Between initialize and the
            // posted becomeReady these calls already work, whereas the Didomi SDK throws
            // DidomiNotReadyException until it is ready.
            throw new DidomiNotReadyException();
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** @return TRUE or FALSE once the user chose, null before. */
    @Nullable
    private Boolean choice() {
        try {
            SharedPreferences p = prefs();
            return p.contains(KEY_CHOICE) ? p.getBoolean(KEY_CHOICE, false) : null;
        } catch (DidomiNotReadyException e) {
            return null;
        }
    }

    private void setChoice(boolean agree) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_CHOICE, agree).apply();
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < PURPOSES.size(); i++) {
            bits.append(agree ? '1' : '0');
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", bits.toString())
                .apply();
        for (DidomiEventListener l : listeners) {
            l.consentChanged(new ConsentChangedEvent());
        }
    }

    public boolean setUserAgreeToAll() {
        setChoice(true);
        return true;
    }

    public boolean setUserDisagreeToAll() {
        setChoice(false);
        return true;
    }

    public boolean shouldConsentBeCollected() {
        return choice() == null;
    }

    public boolean isConsentRequired() {
        // This stub always returns true; the Didomi SDK decides from the user's location and its
        // own configuration.
        return true;
    }

    @Nullable
    public Boolean getUserConsentStatusForVendor(String vendorId) {
        // The vendor id is ignored. Every vendor, like every purpose below, gets the one saved
        // choice, or null before the user has chosen.
        return choice();
    }

    @Nullable
    public Boolean getUserConsentStatusForVendorAndRequiredPurposes(String vendorId) {
        return choice();
    }

    @Nullable
    public Boolean getUserConsentStatusForPurpose(String purposeId) {
        return choice();
    }

    private Set<String> ids(List<String> all, boolean wanted) throws DidomiNotReadyException {
        prefs();
        Boolean c = choice();
        return c != null && c == wanted ? new LinkedHashSet<>(all) : Collections.emptySet();
    }

    public UserStatus getUserStatus() throws DidomiNotReadyException {
        return new UserStatus(ids(PURPOSES, true), ids(PURPOSES, false), ids(VENDORS, true), ids(VENDORS, false));
    }

    private static Set<Purpose> purposes(Set<String> ids) {
        Set<Purpose> out = new LinkedHashSet<>();
        for (String id : ids) out.add(new Purpose(id));
        return out;
    }

    private static Set<Vendor> vendors(Set<String> ids) {
        Set<Vendor> out = new LinkedHashSet<>();
        for (String id : ids) out.add(new Vendor(id));
        return out;
    }

    public Set<Purpose> getEnabledPurposes() throws DidomiNotReadyException { return purposes(ids(PURPOSES, true)); }
    public Set<Purpose> getDisabledPurposes() throws DidomiNotReadyException { return purposes(ids(PURPOSES, false)); }
    public Set<Vendor> getEnabledVendors() throws DidomiNotReadyException { return vendors(ids(VENDORS, true)); }
    public Set<Vendor> getDisabledVendors() throws DidomiNotReadyException { return vendors(ids(VENDORS, false)); }

    /** Shows the notice when the user has not chosen yet. */
    public void setupUI(Activity activity) {
        if (activity != null && shouldConsentBeCollected()) {
            forceShowNotice(activity);
        }
    }

    public void forceShowNotice(Activity activity) {
        showDialog(activity, false);
    }

    public void showNotice(Activity activity) {
        setupUI(activity);
    }

    public void showPreferences(Activity activity) {
        showDialog(activity, true);
    }

    private void showDialog(Activity activity, boolean preferences) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        for (DidomiEventListener l : listeners) {
            if (preferences) l.showPreferences(new ShowPreferencesEvent());
            else l.showNotice(new ShowNoticeEvent());
        }
        // A plain two-button AlertDialog serves as both the notice and the preferences screen, in
        // place of the SDK's own screens, so no per-purpose or per-vendor choice can be made.
        new AlertDialog.Builder(activity)
                .setTitle("Your consent")
                .setMessage("Do you agree to the use of your data for ads and audience measurement?")
                .setCancelable(false)
                .setPositiveButton("Agree", (d, w) -> {
                    for (DidomiEventListener l : listeners) l.noticeClickAgree(new NoticeClickAgreeEvent());
                    setUserAgreeToAll();
                    hidden(preferences);
                })
                .setNegativeButton("Disagree", (d, w) -> {
                    for (DidomiEventListener l : listeners) l.noticeClickDisagree(new NoticeClickDisagreeEvent());
                    setUserDisagreeToAll();
                    hidden(preferences);
                })
                .show();
    }

    private void hidden(boolean preferences) {
        for (DidomiEventListener l : listeners) {
            if (preferences) l.hidePreferences(new HidePreferencesEvent());
            else l.hideNotice(new HideNoticeEvent());
        }
    }
}
