/*
 * Entry screen that wires three buttons to navigation through the default EventBus. Login and
 * register each post a FragmentHolder wrapping a fresh welcome fragment. Skip posts a
 * LoginModalFragment.LoginDoneEvent without building any screen. What appears next is decided by
 * whatever subscribes to those events. Separately, each time the host activity is created, the
 * screen view is recorded with both TagManager and BatchTracker.
 */
package com.quabezo.ui.fragment.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.ui.fragment.AbstractFragment;
import com.quabezo.ui.fragment.modal.LoginModalFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import app.fragment.FragmentHolder;
import app.support.BatchTracker;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry screen offering login, account creation or skip. Each choice is handed to EventBus and then
 * tagged for analytics.
 */
public class WelcomeFragment extends AbstractFragment {

    /**
     * The View argument is unused and exists only to match the OnClickListener lambda. This tag's
     * label is clic_welcome, while the other two handlers use their button names as labels.
     */
    private static void onLoginClick(View view) {
        EventBus.getDefault().post(new FragmentHolder(new LoginFragment()));

        TagManager.ga().event(Category.CRM, "Welcome").label("clic_welcome").tag();
    }

    private static void onRegisterClick(View view) {
        EventBus.getDefault().post(new FragmentHolder(new RegisterFragment()));
        TagManager.ga().event(Category.CRM, "Welcome").label("Register").tag();
    }

    private static void onSkipClick(View view) {
        // Skip reuses the event type nested in LoginModalFragment, so subscribers see it just as
        // they would a finished login.
        EventBus.getDefault().post(new LoginModalFragment.LoginDoneEvent());
        TagManager.ga().event(Category.CRM, "Welcome").label("Skip").tag();
    }

    // **********************************************************************************************************
    // Public Methods
    // **********************************************************************************************************

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Fragment requires the super call; the two tags below fire again whenever the activity is
        // re-created, for example after a rotation.
        super.onActivityCreated(savedInstanceState);

        TagManager.ga().screen("Welcome").tag();
        BatchTracker.INSTANCE.trackPageVisit("Welcome");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        // Each button gets its own handler, and every click builds a new fragment or event
        // instance.
        view.findViewById(R.id.login_button).setOnClickListener(v -> onLoginClick(v));
        view.findViewById(R.id.create_account_button).setOnClickListener(v -> onRegisterClick(v));
        view.findViewById(R.id.skip_button).setOnClickListener(v -> onSkipClick(v));

        return view;
    }

}
