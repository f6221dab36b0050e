/*
 * Shows the forgotten-password content from ForgottenPasswordModalFragment inside the shared
 * welcome container layout instead of its own root. onCreateView inflates the outer layout and has
 * the parent class build its content into the inner container. It then moves the inherited
 * progressBar from that content onto the outer layout.
 */
package com.quabezo.ui.fragment.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.ui.fragment.modal.ForgottenPasswordModalFragment;

public class ForgottenPasswordFragment extends ForgottenPasswordModalFragment {

    // **********************************************************************************************************
    // Public Methods
    // **********************************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_container, container, false);
        ViewGroup containerView = parentView.findViewById(R.id.container);

        // Display content
        ViewGroup contentView = (ViewGroup) createContentView(inflater, containerView, savedInstanceState);
        containerView.addView(contentView);
        // The bar must be detached first, because Android's addView throws when the child already
        // has a parent.
        contentView.removeView(progressBar);
        parentView.addView(progressBar);

        return parentView;
    }

}
