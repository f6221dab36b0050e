/*
 * Runs a login form inside a modal and hands the credentials to the rest of the app as an
 * event-bus action, then reacts to the result events that come back for the same action code 27.
 * Login starts from the button, the keyboard Enter key, captcha selection or an auto-filled
 * credential. All of these go through sendLoginRequest, which shows the progress bar. An
 * ErrorEvent either opens a captcha dialog or shows a toast and records the error. A SuccessEvent
 * asks SmartlockDelegateFragment to save the credentials, and its SaveFinishedEvent closes the
 * flow. Subscriptions exist only between onStart and onStop.
 */
package com.quabezo.ui.fragment.modal;

import app.fragment.FragmentHolder;
import app.support.BatchTracker;
import app.util.PreferencesManager;
import app.util.ViewUtils;

import events.UserChangedEvent;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.api.exceptions.HttpException;
import com.quabezo.models.api.SimpleResponse;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.user.UserLogin;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.api.SuccessEvent;
import com.quabezo.ui.activity.ModalActivity;
import com.quabezo.ui.fragment.dialog.CaptchaDialogFragment;
import com.quabezo.ui.fragment.headless.SmartlockDelegateFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.view.ThemingUtil;

import deeplink.Navigator;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginModalFragment extends AbstractModalFragment {

    /**
     * Both inputs are read again by every handler that builds a request or saves credentials, so
     * their current text is the single source of the username and password.
     */
    private EditText usernameInput;
    private EditText passwordInput;
    /**
     * Made visible before each request and hidden only by an error for action 27 or by
     * onCredentialsSaved, so after a success it stays visible until the save step finishes.
     */
    protected View progressBar;

    @Override
    protected String getTitle() {
        return getString(R.string.connection);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the screen visit with both analytics trackers once the activity exists.
        TagManager.ga().screen("Connexion").tag();
        BatchTracker.INSTANCE.trackPageVisit("Connexion");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modal_connection, container, false);

        usernameInput = view.findViewById(R.id.username);
        passwordInput = view.findViewById(R.id.password);
        View forgottenPasswordView = view.findViewById(R.id.forgotten_pass);
        View connectButton = view.findViewById(R.id.connect_button);
        progressBar = view.findViewById(R.id.progress_bar_fs);

        ThemingUtil.resetCursorColor(usernameInput);

        // One watcher is shared by both fields, so an edit to either field re-evaluates the button
        // from the text of both; for example, clearing the password disables it even when the
        // username is filled.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                connectButton.setEnabled(!TextUtils.isEmpty(usernameInput.getText()) && !TextUtils.isEmpty(passwordInput.getText()));
            }
        };

        // Accepts either the keyboard Done action or a hardware Enter key-down (reported as
        // IME_NULL with a non-null event); any other action, such as the matching key-up, returns
        // false and is left to the default handling.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (actionId == EditorInfo.IME_NULL
                    && event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {

                // The editor action does not go through the disabled button, so the same non-empty
                // check is repeated here; the event is still consumed when a field is empty.
                if (!TextUtils.isEmpty(usernameInput.getText()) && !TextUtils.isEmpty(passwordInput.getText())) {
                    login();
                }

                return true;
            }

            return false;
        });
        ThemingUtil.resetCursorColor(passwordInput);

        usernameInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        // The target fragment comes from createForgottenPasswordFragment, so a subclass can swap
        // it without touching this listener.
        forgottenPasswordView.setOnClickListener(v -> EventBus.getDefault().post(new FragmentHolder(createForgottenPasswordFragment())));
        connectButton.setOnClickListener(v -> login());

        PreferencesManager preferencesManager = PreferencesManager.getInstance(getContext());

        // The preference defaults to true, so credentials are requested on every view creation
        // unless it has been turned off; the answer arrives later as a CredentialRetrievedEvent.
        if (preferencesManager.getBoolean("smartLockAutoConnect", true)) {
            SmartlockDelegateFragment.requestCredentials(getChildFragmentManager());
        }

        return view;
    }

    /**
     * Overridable hook used by the forgotten-password link.
     */
    protected Fragment createForgottenPasswordFragment() {
        return new ForgottenPasswordModalFragment();
    }

    /**
     * Rebuilds the request from the current field text plus the captcha session id, image key and
     * the image value at the chosen index. If that request also fails with 403 and its
     * getCaptcha() is non-null, onError shows a toast instead of another dialog.
     */
    @Subscribe
    public final void onCaptchaSelected(CaptchaDialogFragment.CaptchaSelectedEvent event) {
        sendLoginRequest(new UserLogin(usernameInput.getText().toString(), passwordInput.getText().toString(), event.getSession().getSessionId(), event.getSession().getImageKey(), event.getSession().getImageValues().get(event.getSelectedIndex())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onCredentialRetrieved(SmartlockDelegateFragment.CredentialRetrievedEvent event) {
        // Acts only on result code 0 and only when both id and password are non-empty; setting the
        // text also fires the watcher, and login then submits at once without a tap.
        if (event.getResultCode() == 0) {

            Credential credential = event.getCredential();

            if (!TextUtils.isEmpty(credential.getId()) && !TextUtils.isEmpty(credential.getPassword())) {
                usernameInput.setText(credential.getId());
                passwordInput.setText(credential.getPassword());
                login();
            }
        }
    }

    /**
     * Last step of a successful login: hide progress, post a sticky UserChangedEvent so later
     * subscribers still receive it, post LoginDoneEvent to close with RESULT_OK, then optionally
     * open the bean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onCredentialsSaved(SmartlockDelegateFragment.SaveFinishedEvent event) {
        progressBar.setVisibility(View.GONE);
        EventBus.getDefault().postSticky(new UserChangedEvent());
        EventBus.getDefault().post(new LoginDoneEvent());
        // The "beanKey" entry, when given, is what opens after login.
        JVBean bean = getArguments() == null ? null : (JVBean) getArguments().getParcelable("beanKey");
        // With no arguments or no bean, the modal only closes.
        if (bean != null) {
            Navigator.openBean(getActivity(), bean, "LoginModalFragment");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onError(ErrorEvent event) {
        // Errors for other action codes are ignored here, and the progress bar is left as it is.
        if (event.getActionEvent().getScreen() == 27) {
            progressBar.setVisibility(View.GONE);

            // A 403 for a login payload that has no captcha yet means a captcha is needed; the
            // dialog's selection comes back through onCaptchaSelected.
            if (event.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN
                    && event.getActionEvent().getParcelableData() instanceof UserLogin
                    && ((UserLogin) event.getActionEvent().getParcelableData()).getCaptcha() == null) {
                new CaptchaDialogFragment().show(getChildFragmentManager(), "captcha");
            } else {

                Log.w("LoginModalFragment", "Connection error", event.getThrowable());

                SimpleResponse error = event.getError();

                String errorMessage;
                // A server message is shown when present and non-empty; otherwise the generic
                // connection error string is shown.
                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    errorMessage = error.getMessage();
                } else {
                    errorMessage = getString(R.string.connection_error);
                }

                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                // Attaches the typed username and the password's length as custom keys to the
                // crash report.
                FirebaseCrashlytics.getInstance().setCustomKey("User", usernameInput.getText().toString());
                FirebaseCrashlytics.getInstance().setCustomKey("Password length", passwordInput.getText().toString().length());

                Throwable throwable;
                // When the event has no throwable, one is built from the status code and server
                // message, so recordException always receives an exception.
                if (event.getThrowable() == null) {
                    throwable = new HttpException(event.getStatusCode(), error == null ? null : error.getMessage());
                } else {
                    throwable = event.getThrowable();
                }

                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering before super.onStop means no handler runs while
        // the fragment is stopped; a non-sticky result posted in that window is not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public final void onSuccess(SuccessEvent event) {
        if (event.getActionEvent().getScreen() == 27) {
            SmartlockDelegateFragment.saveCredentials(getChildFragmentManager(), usernameInput.getText().toString(), passwordInput.getText().toString());
        }
    }

    private void login() {
        // Hides the keyboard first, then sends the two-field form of UserLogin, which carries no
        // captcha.
        ViewUtils.hideKeyboard(getActivity());
        sendLoginRequest(new UserLogin(usernameInput.getText().toString(), passwordInput.getText().toString()));
    }

    private void sendLoginRequest(UserLogin login) {
        // Progress is shown before posting so it is already visible when a result handler hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new JVActionEvent.Builder(27).data(login).build());

    }

    /**
     * A CloseResult that always carries RESULT_OK; its own type lets subscribers tell a finished
     * login apart from other close results.
     */
    public static class LoginDoneEvent extends ModalActivity.CloseResult {

        public LoginDoneEvent() {
            super(Activity.RESULT_OK);
        }
    }
}
