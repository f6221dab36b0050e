package session;

import android.content.Context;

import com.quabezo.models.api.user.UserProfile;

import org.greenrobot.eventbus.EventBus;

import events.UserChangedEvent;

/**
 * Holds the signed-in user's profile for the whole process. The profile, with its session cookie,
 * is persisted under the preferences key "USER" by UserProfile itself and read back by init.
 * Every accessor returns that same profile.
 */
public class SessionManager {

    private static SessionManager instance;

    private UserProfile profile = new UserProfile();

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public static SessionManager get() {
        return getInstance();
    }

    /** Restores the persisted profile, if there is one. */
    public synchronized void init(Context context) {
        UserProfile saved = UserProfile.load(context);
        if (saved != null) {
            profile = saved;
        }
    }

    /** Drops the session locally (the profile keeps its machine settings) and tells the screens. */
    public void logout(Context context) {
        getProfile().clearUser(context);
        EventBus.getDefault().postSticky(new UserChangedEvent());
    }

    public synchronized UserProfile getProfile() {
        return profile;
    }

    public UserProfile getSession() {
        return getProfile();
    }

    public UserProfile getUser() {
        return getProfile();
    }

    public UserProfile getUserProfile() {
        return getProfile();
    }

    public UserProfile getUserPreferences() {
        return getProfile();
    }

    public UserProfile getFilterSettings() {
        return getProfile();
    }

    public UserProfile getCurrentUser() {
        return getProfile();
    }

    public UserProfile getAccount() {
        return getProfile();
    }
}
