/*
 * Modal form that asks for a username and requests a password reset. The button is enabled only
 * while the field is non-empty, and a click shows a progress bar and posts a JVActionEvent with
 * screen code 28 carrying a UserLogin with no password. Replies arrive as ErrorEvent or
 * SuccessEvent on the EventBus and are matched by that same code. Subscription lasts from onStart
 * to onStop, so replies posted while the fragment is stopped are not received. Success shows a
 * toast, pops the back stack and logs a reset event.
 */
package com.quabezo.ui.fragment.modal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.models.api.user.UserLogin;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.api.SuccessEvent;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import app.support.BatchTracker;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForgottenPasswordModalFragment extends AbstractModalFragment
{
	/**
	 * Set in createContentView and hidden again by either reply handler.
	 */
	protected View progressBar;

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.modal_forgotten, container, false);
		final EditText usernameView = (EditText) v.findViewById(R.id.username);
		final View connectButton = v.findViewById(R.id.connect_button);
		progressBar = v.findViewById(R.id.progress_bar_fs);

		usernameView.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				// Evaluated after each edit; nothing here sets the button's state before the first
				// edit.
				connectButton.setEnabled(!TextUtils.isEmpty(usernameView.getText()));
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		connectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserLogin userLogin = new UserLogin(usernameView.getText().toString(), null);
				progressBar.setVisibility(View.VISIBLE);
				EventBus.getDefault().post(new JVActionEvent.Builder(28).data(userLogin).build());
			}
		});

		return v;
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.forgotten_title);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		TagManager.ga()
		          .screen("Reset_Password")
		          .tag();

		BatchTracker.INSTANCE.trackPageVisit("Reset_Password");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onError(ErrorEvent response)
	{
		// Replies for other screens share this bus, so only those for code 28 are handled; a
		// missing error or message still hides the progress bar but shows no toast.
		if (response.getActionEvent().getScreen() == 28)
		{
			progressBar.setVisibility(View.GONE);
			if (response.getError() != null && response.getError().getMessage() != null)
			{
				Toast.makeText(getActivity(), response.getError().getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onSuccess(SuccessEvent response)
	{
		if (response.getActionEvent().getScreen() == 28)
		{
			progressBar.setVisibility(View.GONE);
			Toast.makeText(getActivity(), R.string.reinit_toast, Toast.LENGTH_SHORT).show();
			// Pops the activity's fragment back stack to leave the form once the reset request
			// succeeded.
			getActivity().getSupportFragmentManager().popBackStack();
			TagManager.ga()
			          .event(Category.CRM, "Connexion")
			          .label("Reset")
			          .tag();
		}
	}
}
