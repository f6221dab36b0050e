/*
 * Keeps the signed-in user's state (user record, newsletters, session cookie, login flag) and
 * persists the whole object through PreferencesManager under the "USER" key after each change.
 * Setters update fields first, then save, then broadcast over EventBus. Cookie changes go out as
 * CookieChangedEvent, and machine lists as a JVActionEvent that is only posted while logged in.
 * Static helpers share a process-wide cache of checked news types and build a predicate that hides
 * beans whose machines are all excluded. Crashlytics custom keys mirror the login state and
 * machine choices.
 */
package com.quabezo.models.api.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Ints;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.appwidget.UpdateWidgetReceiver;
import com.gardenor.util.collection.IterUtil;

import app.util.PreferencesManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;

import okhttp3.Cookie;

import session.SessionManager;

import org.greenrobot.eventbus.EventBus;

/**
 * User profile.
 */
public class UserProfile {

    private static final String MACHINES = "machines";
    private static final String EXCLUDED_MACHINES = "excludedMachines";

    public static final String COOKIE_KEY = "coniunctio";
    public static final String CONNECTED = "connected";

    protected User mUser;
    protected NewsLetters mNewsLetters;
    protected Cookie mCookie;
    /**
     * Gates saveMachines: while false, machine changes are saved locally but no JVActionEvent is
     * posted.
     */
    protected boolean mIsLoggedIn;

    public static Predicate<JVBean> canShowWhenFiltered(Context ctx) {
        // Read once when the predicate is built, whereas the excluded set is fetched from the
        // session on every apply, so later exclusions take effect without rebuilding the
        // predicate.
        final int[] importantMachineIds = ctx.getResources().getIntArray(R.array.important_machine_ids);
        return new Predicate<JVBean>() {
            @Override
            public boolean apply(JVBean bean) {
                if (bean == null) {
                    return false;
                }
                if (IterUtil.isEmpty(bean.getMachines())) {
                    // if bean has no machine set, default behavior is to show it
                    return true;
                }
                final Collection<Integer> excludedMachineIds = SessionManager.getInstance().getProfile().getExcludedMachines();
                // when machine 171740 is excluded, only important machines can make the bean visible
                boolean containsRestrictedMachine = excludedMachineIds.contains(171740);
                // Visible if at least one machine survives. Example: machines [1, 2] with excluded
                // {1} shows the bean through 2. If 171740 is added to the excluded set, it shows
                // only if 2 is in the important list.
                return Iterables.any(bean.getMachines(), machineId -> machineId != null && !excludedMachineIds.contains(machineId)
                        && (!containsRestrictedMachine || ArraysKt.contains(importantMachineIds, machineId)));
            }
        };
    }

    public static List<Integer> allTypes = Arrays.asList(
            53,
            55,
            56,
            57,
            19,
            6,
            16,
            17,
            15,
            145,
            14,
            20,
            13,
            50
    );

    public static String getTypeActuChecked(Context ctx) {
        // Loaded once per process; after that only setTypeActuChecked changes the cached value.
        // The default is every id in allTypes joined with commas.
        if (typeActuChecked == null) {
            typeActuChecked = PreferencesManager.getInstance(ctx).getString("typeActuChecked", TextUtils.join(",", allTypes));
        }
        return typeActuChecked;
    }


    static String typeActuChecked;

    public static boolean hasSomeActuUnchecked(Context ctx) {
        // Compares entry counts only, against the 14 ids of allTypes; the default string has 14
        // entries and gives false. An empty stored string still splits into one element.
        return getTypeActuChecked(ctx).split(",").length != allTypes.size();
    }

    public static void setTypeActuChecked(Context ctx, String typeActuChecked) {
        UserProfile.typeActuChecked = typeActuChecked;
        PreferencesManager.getInstance(ctx).saveString("typeActuChecked", UserProfile.typeActuChecked);
    }

    public static UserProfile load(Context ctx) {
        return (UserProfile) PreferencesManager.getInstance(ctx).getObject("USER", UserProfile.class);
    }

    private void save(Context context) {
        PreferencesManager.getInstance(context).putObject("USER", this);
    }

    public NewsLetters getNewsLetters() {
        return mNewsLetters;
    }

    public User getUser() {
        return mUser;
    }

    public Cookie getCookie() {
        return mCookie;
    }

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    public void setUser(Context context, User user) {
        // A first user is adopted as is; later ones are merged into the existing record.
        if (mUser == null) {
            mUser = user;
        } else {
            mUser.mergeFrom(context, user);
        }
        // Must come before saveMachines and saveExcludedMachines, which post nothing unless logged
        // in.
        mIsLoggedIn = true;
        save(context);
        saveMachines();
        saveExcludedMachines();
        // When level or badge data is missing, the current cookie is broadcast again and the
        // profile saved a second time.
        if (User.getUserLevel(mUser, null) == null || mUser.hasNftBadge() == null) {
            EventBus.getDefault().post(new CookieChangedEvent(mCookie));
            save(context);
        }
        if (user != null) {
            FirebaseCrashlytics.getInstance().setCustomKey(CONNECTED, true);
            FirebaseCrashlytics.getInstance().setUserId(Integer.toString(user.getId()));
        }
    }

    public void setCookie(Cookie cookie) {
        mCookie = cookie;
        EventBus.getDefault().post(new CookieChangedEvent(cookie));
    }

    public void clearUser(Context context) {
        if (mUser != null) {
            // The user object is kept and hollowed rather than dropped; the null-cookie event
            // tells listeners the session ended.
            mUser.hollow();
        }
        mIsLoggedIn = false;
        mCookie = null;
        EventBus.getDefault().post(new CookieChangedEvent(null));
        save(context);
        FirebaseCrashlytics.getInstance().setCustomKey(CONNECTED, false);
        FirebaseCrashlytics.getInstance().setUserId("");
    }

    public void setNewsLetters(Context context, NewsLetters newsLetters) {
        mNewsLetters = newsLetters;
        mIsLoggedIn = true;
        save(context);
    }

    public void setMachines(Context ctx, Collection<Integer> machines) {
        if (mUser == null) {
            // Placeholder user with id -1 so machine choices can be kept before sign-in.
            mUser = new User(-1);
        }
        // Copies into a new ArraySet so later changes to the caller's collection do not leak in;
        // null stays null and reads back as empty.
        mUser.setMachines(machines == null ? null : new ArraySet<>(machines));
        save(ctx);
        saveMachines();
        FirebaseCrashlytics.getInstance().setCustomKey(MACHINES, getApiFormattedMachines());
    }

    private void saveMachines() {
        saveMachines(MACHINES, getMachines());
    }

    public void setExcludedMachines(Context ctx, Set<Integer> excludedMachines, boolean askApiForUpdate) {
        if (mUser == null) {
            mUser = new User(-1);
        }
        mUser.setExcludedMachines(excludedMachines == null ? null : new ArraySet<>(excludedMachines));
        save(ctx);
        // Excluded machines are posted to the API only when asked; the local save and widget
        // refresh happen every time.
        if (askApiForUpdate) {
            saveExcludedMachines();
        }
        UpdateWidgetReceiver.requestUpdate(ctx);
        // Logs aliases joined with "|", unlike the "_" separator of
        // getCustomDimFormattedExcludedMachines.
        FirebaseCrashlytics.getInstance().setCustomKey(EXCLUDED_MACHINES, TextUtils.join("|", Iterables.transform(getExcludedMachines(), Config.MACHINE_ALIAS_CONVERTER)));
    }

    private void saveExcludedMachines() {
        saveMachines(EXCLUDED_MACHINES, getExcludedMachines());
    }

    public Set<Integer> getExcludedMachines() {
        // Never returns null: an empty set stands in when there is no user or no set.
        return mUser == null || mUser.getExcludedMachines() == null ? Collections.emptySet() : mUser.getExcludedMachines();
    }

    public Set<Integer> getMachines() {
        return mUser == null || mUser.getMachines() == null ? Collections.emptySet() : mUser.getMachines();
    }

    private void saveMachines(String key, Collection<Integer> machines) {
        // Both lists share one event shape, with the list name under "artifact" and the ids under
        // "machines". Ints.toArray throws on a null element.
        if (isLoggedIn()) {
            Bundle data = new Bundle(2);
            data.putString("artifact", key);
            data.putIntArray(MACHINES, Ints.toArray(machines));
            EventBus.getDefault().post(new JVActionEvent.Builder(36)
                    .data(data)
                    .build());
        }
    }

    public String getCustomDimFormattedExcludedMachines() {
        return TextUtils.join("_", Iterables.transform(getExcludedMachines(), Config.MACHINE_ALIAS_CONVERTER));
    }

    public String getApiFormattedExcludedMachines(Context ctx) {
        // Keeps only ids passing Machine.importandIdPredicate, takes the first 20 in the set's
        // iteration order, and joins them with commas.
        return TextUtils.join(",", Iterables.limit(Iterables.filter(getExcludedMachines(), Machine.importandIdPredicate(ctx)), 20));
    }

    public String getApiFormattedMachines() {
        return TextUtils.join(",", getMachines());
    }

    /**
     * Carries the new cookie to EventBus subscribers; the cookie is null after clearUser.
     */
    public static class CookieChangedEvent {

        private final Cookie mCookie;

        public CookieChangedEvent(Cookie cookie) {
            mCookie = cookie;
        }

        public Cookie getCookie() {
            return mCookie;
        }
    }

}
