/*
 * Shows a registration form whose send button is enabled only while all four text fields are
 * non-empty and the terms checkbox is ticked, and checks every field on click. A valid form shows
 * the progress bar and asks the headless child fragment for a token. The TokenCreatedEvent reply
 * is turned into action event 30, which carries the user and the token. Matching ErrorEvent or
 * SuccessEvent replies hide the progress bar and delete the token, and a 201 success posts the
 * created user and the finish fragment. Events reach this fragment only between onStart and
 * onStop.
 */
package com.quabezo.ui.fragment.modal;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.quabezo.R;
import com.quabezo.models.api.SimpleResponse;
import com.quabezo.models.api.user.UserRegister;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.api.SuccessEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.fragment.headless.InstanceIdHeadlessFragment;
import com.quabezo.ui.widget.span.SimpleUrlSpan;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.compat.CompatUtil;
import com.gardenor.util.view.ThemingUtil;

import app.fragment.FragmentRef;

import app.support.BatchTracker;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import deeplink.Navigator;

public class RegisterModalFragment extends AbstractModalFragment {

    private final static String logTag = RegisterModalFragment.class.getSimpleName();
    /**
     * Allows ASCII letters, digits, underscore, hyphen and square brackets only; length is checked
     * separately in isUsernameValid.
     */
    private static final Pattern usernamePattern = Pattern.compile("^[0-9a-zA-Z_\\-\\[\\]]+$");

    protected EditText username;
    protected EditText email;
    protected EditText password;
    protected EditText passwordConfirm;
    protected MaterialCheckBox newsletterPartnersCheckbox;
    protected MaterialCheckBox newsletterEditorialCheckbox;
    /**
     * Terms checkbox whose label holds a clickable link; its checked state gates the send button.
     */
    private MaterialCheckBox cguCheckbox;
    private View sendButton;
    private TextView dataProtectionText;
    /**
     * Shown by submitRegistration and hidden again by either result handler.
     */
    protected View progressBar;

    /**
     * Requires the whole text to match usernamePattern and be 3 to 15 characters long: "ab" fails
     * on length, and "a b" fails on the space.
     */
    private boolean isUsernameValid() {
        String str = this.username.getText().toString();
        return usernamePattern.matcher(str).matches() && str.length() >= 3 && str.length() <= 15;
    }

    /**
     * Enable submit button if all fields are set and the terms checkbox is checked
     */
    private void updateSendButtonState() {
        // Only emptiness is checked here, so the button can be enabled for a form that
        // validateAndSubmit later rejects; the full rules run on click.
        boolean isEnabled = !TextUtils.isEmpty(username.getText()) &&
                !TextUtils.isEmpty(email.getText()) &&
                !TextUtils.isEmpty(password.getText()) &&
                !TextUtils.isEmpty(passwordConfirm.getText()) &&
                cguCheckbox.isChecked();
        sendButton.setEnabled(isEnabled);
    }

    /**
     * Check each form field, set an error on the invalid ones and submit if all are valid.
     */
    private void validateAndSubmit() {
        // Every check runs even after a failure, so errors appear on all bad fields at once rather
        // than one per click.
        boolean hasError = false;

        if (!isUsernameValid()) {
            username.setError(getText(R.string.username_chars_error));
            hasError = true;
        }
        if (!isEmailValid()) {
            email.setError(getText(R.string.email_error));
            hasError = true;
        }
        // The mismatch error goes on the confirmation field while the strength error goes on the
        // password field, so both can show together.
        if (!TextUtils.equals(this.password.getText(), this.passwordConfirm.getText())) {
            this.passwordConfirm.setError(getText(R.string.password_different_error));
            hasError = true;
        }
        if (!isPasswordValid()) {
            password.setError(getText(R.string.password_chars_error));
            hasError = true;
        }

        // submitRegistration is reached only when none of the four checks set an error.
        if (!hasError) {
            submitRegistration();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.inscription);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TagManager.ga()
                .screen("Register")
                .tag();
        BatchTracker.INSTANCE.trackPageVisit("Register");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the headless token fragment to this fragment's child manager, which
        // fetchTokenAsync and deleteTokenAsync later address, so it has to be there before any
        // submit.
        InstanceIdHeadlessFragment.addTo(getChildFragmentManager());
    }

    /**
     * Runs on the main thread; error events for other screens are ignored. A non-empty server
     * message is shown, otherwise the generic inscription_error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onRegisterError(ErrorEvent event) {

        // 30: registration action
        if (event.getActionEvent().getScreen() == 30) {
            progressBar.setVisibility(View.GONE);
            // The token is deleted after each result, failure or success, and every submit fetches
            // a new one.
            InstanceIdHeadlessFragment.deleteTokenAsync(getChildFragmentManager());

            Log.w(logTag, "Inscription error", event.getThrowable());
            String message;
            SimpleResponse error = event.getError();
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                message = error.getMessage();
            } else {
                message = getString(R.string.inscription_error);
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread. A success with any
     * status other than 201 only hides the progress bar and deletes the token.
     */
    @Subscribe
    public final void onRegisterSuccess(SuccessEvent event) {
        if (event.getActionEvent().getScreen() == 30) {
            progressBar.setVisibility(View.GONE);
            InstanceIdHeadlessFragment.deleteTokenAsync(getChildFragmentManager());

            // HTTP 201 Created
            if (event.getStatusCode() == 201) {
                // Reads back the UserRegister that onTokenCreated stored under the same key in the
                // action's data.
                Bundle args = event.getActionEvent().getData();
                UserRegister userRegister = args.getParcelable("userRegister");
                // Posted sticky so a subscriber that registers after this post still receives the
                // latest UserCreatedEvent; its loggedIn flag comes from isFinishSkipped.
                EventBus.getDefault().postSticky(new UserCreatedEvent(userRegister, isFinishSkipped()));
                // The fragment comes from createFinishFragment, which subclasses may replace.
                EventBus.getDefault().post(new FragmentRef(createFinishFragment()));
                TagManager.ga()
                        .event(Category.CRM, "Connexion")
                        .label("Connexion")
                        .tag();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because registration spans onStart to onStop, results that arrive while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reads the form values when the token arrives, not at click time, and packs them with the
     * token into action event 30.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onTokenCreated(InstanceIdHeadlessFragment.TokenCreatedEvent tokenCreatedEvent) {
        final String email = this.email.getText().toString();
        final String username = this.username.getText().toString();
        final String password = this.password.getText().toString();
        final boolean subscribePartnerNewsLetters = newsletterPartnersCheckbox.isChecked();
        // The editorial box is an opt-in on screen but the model takes an opt-out, hence the
        // negation: a checked box gives false.
        final boolean unsubscribeEditorialNewsLetters = !newsletterEditorialCheckbox.isChecked();
        final UserRegister user = new UserRegister(email, username, password,
                subscribePartnerNewsLetters, unsubscribeEditorialNewsLetters);
        // Both keys matter: onRegisterSuccess reads userRegister back from this bundle.
        Bundle data = new Bundle(2);
        data.putParcelable("userRegister", user);
        data.putString("token", tokenCreatedEvent.getToken());
        JVActionEvent userRegisterEvent = new JVActionEvent.Builder(30)
                .data(data)
                .build();
        EventBus.getDefault().post(userRegisterEvent);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.modal_inscription, container, false /* attachToRoot */);

        // One watcher is shared by all four fields; only afterTextChanged acts, recomputing the
        // send button state after every edit.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        };

        username = rootView.findViewById(R.id.username);
        username.addTextChangedListener(textWatcher);
        ThemingUtil.resetCursorColor(username);

        email = rootView.findViewById(R.id.email);
        email.addTextChangedListener(textWatcher);
        ThemingUtil.resetCursorColor(email);

        password = rootView.findViewById(R.id.password);
        password.addTextChangedListener(textWatcher);
        ThemingUtil.resetCursorColor(password);

        passwordConfirm = rootView.findViewById(R.id.password2);
        passwordConfirm.addTextChangedListener(textWatcher);
        ThemingUtil.resetCursorColor(passwordConfirm);

        newsletterPartnersCheckbox = rootView.findViewById(R.id.checkbox_newsletter_partners);
        newsletterEditorialCheckbox = rootView.findViewById(R.id.checkbox_newsletter_editorial);

        cguCheckbox = rootView.findViewById(R.id.checkbox_cgu);
        // LinkMovementMethod is needed for the ClickableSpan in the label to receive taps.
        cguCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder cguText = new SpannableStringBuilder(getString(R.string.checkbox_cgu_1));
        // start is taken before the space is appended, so the link span below covers the space
        // plus the second part; with a 10-character first part the link runs from 10 to the end.
        int start = cguText.length();
        cguText.append(' ');
        CompatUtil.append(cguText, getString(R.string.checkbox_cgu_2),
                new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorPrimary)),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        cguText.setSpan(new SimpleUrlSpan(getActivity(), Uri.parse(getString(R.string.cgu_url)), null),
                start, cguText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        cguCheckbox.setText(cguText);
        // Toggling the terms box recomputes the send button state just as text edits do.
        cguCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSendButtonState();
            }
        });

        sendButton = rootView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        dataProtectionText = rootView.findViewById(R.id.data_protection_text);
        String dataProtectionString = getString(R.string.data_protection_text);
        SpannableString spannableString = new SpannableString(dataProtectionString);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens a fixed web page in a custom tab.
                Navigator.openInCustomTab(getActivity(),
                        Uri.parse("https://www.portal.example/politique-confidentialite.htm"));
            }
        };
        // Both spans start at the fixed offset 719 and stop one character before the end, leaving
        // the last character unlinked; the resource text needs at least 720 characters or setSpan
        // throws.
        spannableString.setSpan(clickableSpan, 719,
                dataProtectionString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_300)), 719,
                dataProtectionString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dataProtectionText.setText(spannableString);
        // Without this movement method the clickable span would not react to taps.
        dataProtectionText.setMovementMethod(LinkMovementMethod.getInstance());

        progressBar = rootView.findViewById(R.id.progress_bar_fs);

        return rootView;
    }

    /**
     * Delegates to the platform's EMAIL_ADDRESS pattern, which must match the whole text.
     */
    private boolean isEmailValid() {
        String str = this.email.getText().toString();

        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * Accepts 8 to 32 characters containing at least one digit and one ASCII uppercase letter:
     * "abcdefg1" fails for lack of uppercase, and "Abcdefg1" passes. Character.isDigit also
     * accepts non-ASCII digits.
     */
    private boolean isPasswordValid() {
        String str = this.password.getText().toString();

        if (str.length() >= 8 && str.length() <= 32) {
            boolean containsNumber = false;
            boolean containsUpper = false;

            // The loop stops early once both a digit and an uppercase letter have been seen.
            for (int i = 0; i < str.length() && !(containsNumber && containsUpper); i++) {
                char ch = str.charAt(i);
                if (!containsNumber && Character.isDigit(ch)) {
                    containsNumber = true;
                }
                if (!containsUpper && 'A' <= ch && ch <= 'Z') {
                    containsUpper = true;
                }
            }

            return containsNumber && containsUpper;
        }

        return false;
    }

    /**
     * Hook for subclasses; its value is sent as the loggedIn flag of UserCreatedEvent.
     */
    protected boolean isFinishSkipped() {
        return false;
    }

    /**
     * Hook for subclasses choosing the fragment posted after a 201 success.
     */
    protected Fragment createFinishFragment() {
        return new RegisterFinishModalFragment();
    }

    /**
     * Starts the asynchronous chain: the token comes back as a TokenCreatedEvent handled by
     * onTokenCreated.
     */
    protected void submitRegistration() {
        progressBar.setVisibility(View.VISIBLE);
        new TagEvent("registration", "confirm", "").post();
        InstanceIdHeadlessFragment.fetchTokenAsync(getChildFragmentManager());
    }

    /**
     * Sticky payload carrying the registered user and the isFinishSkipped value.
     */
    public static class UserCreatedEvent {

        private UserRegister user;
        private boolean loggedIn;

        public UserCreatedEvent(UserRegister user, boolean loggedIn) {
            this.user = user;
            this.loggedIn = loggedIn;
        }

        public UserRegister getUser() {
            return user;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }
    }

}
