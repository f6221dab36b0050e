/*
 * Welcome-screen registration form built on RegisterModalFragment and shown inside the welcome
 * container under a registration title. It answers the parent's hooks with fixed values: true for
 * isFinishSkipped, and a RegisterFinishFragment for createFinishFragment. onCreateView rebuilds
 * the view the way the other welcome fragments do, moving the inherited progressBar out of the
 * content into the outer layout.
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
import com.quabezo.ui.fragment.modal.RegisterModalFragment;

public class RegisterFragment extends RegisterModalFragment {

    // **********************************************************************************************************
    // Protected Methods
    // **********************************************************************************************************

	@Override
    protected boolean isFinishSkipped() {
        return true;
    }

    @Override
    protected Fragment createFinishFragment() {
        // A new instance is returned on every call, so no finish fragment is shared between calls.
        return new RegisterFinishFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_container, container, false);
        ((TextView) parentView.findViewById(R.id.screen_title)).setText(R.string.welcome_register_title);
        ViewGroup containerView = parentView.findViewById(R.id.container);

        // Display content
        ViewGroup contentView = (ViewGroup) createContentView(inflater, containerView, savedInstanceState);
        contentView.setBackground(null);
        containerView.addView(contentView);
        // Detach first, because addView on the outer layout throws if the bar still belongs to the
        // content view.
        contentView.removeView(progressBar);
        parentView.addView(progressBar);

        return parentView;
    }

}
