/*
 * Welcome-screen version of the login form, reusing LoginModalFragment's content inside the login
 * container layout under a title. The forgotten-password action is routed to the welcome variant.
 * onCreateView builds the outer layout, inserts the parent's content, and moves the inherited
 * progressBar out of that content onto the outer layout.
 */
package com.quabezo.ui.fragment.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.ui.fragment.modal.LoginModalFragment;

public class LoginFragment extends LoginModalFragment {

    // **********************************************************************************************************
    // Method
    // **********************************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_login_container, container, false);
        ((TextView) parentView.findViewById(R.id.screen_title)).setText(R.string.connection);
        ViewGroup containerView = parentView.findViewById(R.id.container);

        // Display content
        ViewGroup contentView = (ViewGroup) createContentView(inflater, containerView, savedInstanceState);
        // A null background makes the content transparent, so the welcome container's own
        // background shows behind it.
        contentView.setBackground(null);
        containerView.addView(contentView);
        // Removal has to come before the next addView, which throws if the bar still has a parent.
        contentView.removeView(progressBar);
        parentView.addView(progressBar);
        return parentView;
    }

    @Override
    protected Fragment createForgottenPasswordFragment() {
        return new ForgottenPasswordFragment();
    }
}
