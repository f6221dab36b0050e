package com.gardenor.core.socialnetwork.models;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gardenor.core.socialnetwork.interfaces.IEasySocialAuthenticationListener;
import com.gardenor.core.socialnetwork.interfaces.IEasySocialRequester;

/**
 * Base for one social network. The hosting fragment or activity forwards its lifecycle calls to
 * the abstract hooks below.
 */
public abstract class EasySocialNetwork {

	protected IEasySocialRequester mRequester;
	protected IEasySocialAuthenticationListener mListener;

	/**
	 * Default constructor. It need to have access to an activity or a fragment
	 * to launch authentication (like intent or popup).
	 * 
	 * @param requester the Fragment or the Activity
	 */
	public EasySocialNetwork(IEasySocialRequester requester) {
		// The requester must itself be a Fragment or FragmentActivity. A null requester fails both
		// checks and throws as well.
		if (requester instanceof Fragment == false && requester instanceof FragmentActivity == false) {
			throw new IllegalStateException("IEasySocialRequester need to be a fragment or an Activity.");
		}
		mRequester = requester;
	}

	/**
	 * Perform login in the Social Network.
	 * 
	 * @param interactionNeeded Precise whether the user need reactivity, permission's user or not.
	 * @param authentication The listener which warn new internal state. From login Success to Internal Player Informations. see {@link IEasySocialAuthenticationListener}
	 */
	public void login(boolean interactionNeeded, IEasySocialAuthenticationListener authentication) {
		// Stored before delegating so that callbacks fired during login already reach this
		// listener. Any listener set earlier is replaced.
		mListener=authentication;
		login(interactionNeeded);
	}


	/**
	 * Functions call in the requester on the {@link Fragment#onStart()}.
	 */
	public abstract void onStart();

	/**
	 * Functions call in the requester on the {@link Fragment#onStop()}.
	 */
	public abstract void onStop();

	/**
	 * Inform about activity result.
	 * @param requestCode request code.
	 * @param responseCode response code.
	 * @param intent Intent.
	 */
	public abstract void onActivityResult(int requestCode, int responseCode, Intent intent);

    /**
     * @param listener the listener to get login events
     */
	public void setSocialAuthenticationListener(IEasySocialAuthenticationListener listener) {
		// Only one listener is held at a time. This replaces it rather than adding, and null is
		// accepted.
		mListener = listener;
	}

    /**
     * Logout on the social network.
     */
	public abstract void logout();

    /**
     * Include clean resources used by the social network.
     */
	public abstract void onDestroy();

	/**
	 * Get social network id.
	 * @return social network id.
	 */
	public abstract int getNetworkId();

	/**
	 * Perform Login basically.
	 * 
	 * @param interactionNeeded Precise whether the user need reactivity, permission's user or not.
	 */
	public abstract void login(boolean interactionNeeded);
}
