/*
 * Shows the mail-validation step that ends registration: it records the screen visit for
 * analytics, paints the content with the primary color and offers a single OK button. That button
 * closes the modal by posting a close result with RESULT_CANCELED.
 */
package com.quabezo.ui.fragment.modal;

import app.support.BatchTracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.ui.activity.ModalActivity;
import com.gardenor.analytics.TagManager;

import org.greenrobot.eventbus.EventBus;

public class RegisterFinishModalFragment extends AbstractModalFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.inscription);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TagManager.ga().screen("Mail_validation").tag();
        BatchTracker.INSTANCE.trackPageVisit("Mail_validation");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modal_inscription_finish, container, false);

        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // OK closes with RESULT_CANCELED, unlike the RESULT_OK that LoginDoneEvent carries, so
        // this screen ends without reporting a successful login.
        view.findViewById(R.id.ok_button).setOnClickListener(v -> EventBus.getDefault().post(new ModalActivity.CloseResult(Activity.RESULT_CANCELED)));

        return view;

    }

}
