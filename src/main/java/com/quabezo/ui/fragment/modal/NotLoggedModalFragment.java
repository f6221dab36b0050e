/*
 * Tells the user that a login is needed, using the message resource given to newInstance or a
 * default one. Its two buttons post a FragmentHolder with a new login or register fragment, so
 * whatever handles those events opens the next screen.
 */
package com.quabezo.ui.fragment.modal;

import app.fragment.FragmentHolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.quabezo.R;

import org.greenrobot.eventbus.EventBus;

public class NotLoggedModalFragment extends AbstractModalFragment {

    /**
     * createContentView reads the arguments directly, so this factory, which always sets the
     * message entry, is the way to build the fragment.
     */
    public static NotLoggedModalFragment newInstance(@StringRes int message) {
        Bundle bundle = new Bundle();
        bundle.putInt("message", message);

        NotLoggedModalFragment fragment = new NotLoggedModalFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.connection);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_needs_login, container, false);

        ((TextView) view.findViewById(R.id.text)).setText(getArguments().getInt("message", R.string.alert_not_logged_default));

        // Each tap posts a fresh fragment instance, so pressing a button twice posts two separate
        // holders.
        view.findViewById(R.id.button_login).setOnClickListener(v -> EventBus.getDefault().post(new FragmentHolder(new LoginModalFragment())));
        view.findViewById(R.id.button_register).setOnClickListener(v -> EventBus.getDefault().post(new FragmentHolder(new RegisterModalFragment())));

        return view;
    }

}
