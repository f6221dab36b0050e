/*
 * Completes account validation from an opened link. It reads the link's "id" and "h" query
 * parameters, combines them with the sticky UserCreatedEvent left by registration, and posts a
 * validation action with code 33 on the EventBus. A User event then swaps the progress bar for the
 * success view, whose OK button leads to the main screen. An ErrorEvent, missing registration data
 * or an unparsable id goes to the main screen at once. Events are received only between onStart
 * and onStop.
 */
package com.quabezo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseRealmActivity;
import app.support.BatchTracker;

import com.quabezo.R;
import com.quabezo.models.api.user.User;
import com.quabezo.models.api.user.UserRegister;
import com.quabezo.models.api.user.UserValidate;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.fragment.modal.RegisterModalFragment;
import com.gardenor.analytics.TagManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ValidateUserActivity extends BaseRealmActivity {
    /**
     * Sticky registration event read in onCreate. It is null when no such event is held, and that
     * sends the user straight to the main screen.
     */
    private RegisterModalFragment.UserCreatedEvent registerEvent;
    private View progressBar;
    private View finishView;

    private Intent createMainIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clears activities above an existing MainActivity and starts it in a new task if needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // firstLaunch is true only when a registration event exists and reports a logged-in user.
        intent.putExtra("firstLaunch", registerEvent != null && registerEvent.isLoggedIn());
        return intent;
    }

    private void goToMain() {
        startActivity(createMainIntent());
        finish();
    }

    private void validateAccount() {
        // Validation needs both the saved registration data and the link data; lacking either, the
        // screen is skipped.
        if (registerEvent == null || registerEvent.getUser() == null || getIntent() == null || getIntent().getData() == null) {
            goToMain();
            return;
        }

        try {
            Uri data = getIntent().getData();
            // A missing id makes parseInt receive null, which throws NumberFormatException. That
            // is caught below the same way as a non-numeric value such as "id=abc".
            int id = Integer.parseInt(data.getQueryParameter("id"));
            String hash = data.getQueryParameter("h");

            UserRegister user = registerEvent.getUser();
            UserValidate userValidate = new UserValidate(id, hash, user.getAlias(), user.getPassword(), user.hasSubscribedToPartnersNewsletter(),
                    user.hasSubscribedToEditorialNewsletter());
            EventBus.getDefault().post(new JVActionEvent.Builder(33).data(userValidate).build());
        } catch (NumberFormatException ex) {
            goToMain();
        }
    }

    @Subscribe
    public final void onAccountValidated(User user) {
        // Removes the registration data once the account is validated, so a later validation link
        // finds no sticky event and goes straight to the main screen.
        EventBus.getDefault().removeStickyEvent(RegisterModalFragment.UserCreatedEvent.class);

        progressBar.setVisibility(View.GONE);
        finishView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);

        registerEvent = EventBus.getDefault().getStickyEvent(RegisterModalFragment.UserCreatedEvent.class);

        progressBar = findViewById(R.id.progress_bar);
        finishView = findViewById(R.id.register_finish_root);

        // INVISIBLE keeps the view's layout space while the progress bar stays up until the User
        // event arrives.
        finishView.setVisibility(View.INVISIBLE);
        ((ImageView) finishView.findViewById(R.id.image)).setImageResource(R.drawable.inscription_img);
        finishView.findViewById(R.id.success_title).setVisibility(View.VISIBLE);
        ((TextView) finishView.findViewById(R.id.success_message)).setText(R.string.inscription_success_sub);
        TextView okButton = finishView.findViewById(R.id.ok_button);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });

        // The User or ErrorEvent reply to this post is handled only once onStart has registered
        // this activity.
        validateAccount();

        TagManager
                .ga()
                .screen("Register_validation")
                .tag();
        BatchTracker.INSTANCE.trackPageVisit("Register_validation");
    }

    @Subscribe
    public final void onError(ErrorEvent event) {
        goToMain();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers for User and ErrorEvent posts while started. onStop unregisters before calling
        // super, so no event reaches a stopped screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
