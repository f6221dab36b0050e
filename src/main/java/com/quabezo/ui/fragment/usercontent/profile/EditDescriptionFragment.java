/*
 * Lets the user edit a profile description. The fragment is built with the current text in its
 * arguments, and onCreateView fills the inherited text input with it. The base class hooks are
 * overridden to pick the layout, the button label and the length settings. setupContent posts a
 * tagging event. send() posts an action event that carries the edited text, then closes the host
 * activity.
 */
package com.quabezo.ui.fragment.usercontent.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.usercontent.AddUserContentFragment;

import org.greenrobot.eventbus.EventBus;

public class EditDescriptionFragment extends AddUserContentFragment {

    /**
     * Stores the current text under "description". onCreateView reads it back under the same key,
     * so the two keys must stay identical.
     */
    public static EditDescriptionFragment newInstance(String description) {
        EditDescriptionFragment fragment = new EditDescriptionFragment();

        Bundle b = new Bundle();
        b.putString("description", description);

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_desc;
    }

    @Override
    protected int getMinLengthMessageRes() {
        return 0;
    }

    @Override
    protected int getSendButtonLabelRes() {
        return R.string.add_review_save;
    }

    @Override
    protected int getMaxLength() {
        return Integer.MIN_VALUE;
    }

    @Override
    protected void send() {
        Bundle b = new Bundle(2);
        b.putString("artifact", "description");
        // The text is read from the input at send time. It is posted before finish(), so the event
        // carries the final edit.
        b.putString("description", textInput.getText().toString());
        JVActionEvent event = new JVActionEvent.Builder(36).data(b).build();
        EventBus.getDefault().post(event);
        getActivity().finish();
    }

    @Override
    protected void setupContent() {
        new TagEvent(Screen.PROFILE_USER.toString().toLowerCase(), "change", "description").post();
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        Bundle b = getArguments();
        String desc = b.getString("description");

        // A null or empty description leaves the input as the layout made it. Otherwise
        // setSelection puts the cursor after the last character, so "Hello" puts it at index 5.
        if (!TextUtils.isEmpty(desc)) {
            textInput.setText(desc);
            textInput.setSelection(desc.length());
        }

        return v;
    }

}
