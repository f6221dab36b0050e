/*
 * Base activity that gives each subclass a Realm instance for its whole lifetime, opened in
 * onCreate and closed in onDestroy. After setup, each creation also runs trackLoggedInUser, which
 * posts an action event on the default bus only when the current session is logged in.
 */
package app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quabezo.JVApplication;
import com.quabezo.models.events.api.JVActionEvent;

import io.realm.Realm;

import session.SessionManager;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseRealmActivity extends AppCompatActivity {

    protected Realm realm;

    protected void trackLoggedInUser() {
        if (SessionManager.getInstance().getSession().isLoggedIn()) {
            EventBus.getDefault().post(new JVActionEvent(31));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Realm instances are bound to the thread that opened them, so this one belongs to the
        // main thread and must not be used from the setup thread started below.
        realm = Realm.getDefaultInstance();

        // Application setup and login tracking run off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                JVApplication.initialize(BaseRealmActivity.this);

                trackLoggedInUser();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

}
