/*
 * Holds one process-wide manager that sets up the Facebook SDK and relays login and logout events
 * to listeners that register with it. init must run before get, and each call to init builds a new
 * instance, so listeners registered on an earlier instance stop receiving events through get. The
 * manager implements the common authentication listener itself. Each onLoginSuccess or onLogout it
 * receives is passed on to every registered listener, in the order they were added.
 */
package com.gardenor.core.socialnetwork.managers;

import android.content.Context;
import android.util.SparseArray;

import com.facebook.FacebookSdk;
import com.gardenor.core.socialnetwork.interfaces.IEasyCommonAuthenticationListener;
import com.gardenor.core.socialnetwork.models.EasySocialNetwork;

import java.util.ArrayList;
import java.util.List;

public class EasySocialNetworkManager implements IEasyCommonAuthenticationListener {
	// ============================================================================================
	// Singleton part.
	private static EasySocialNetworkManager INSTANCE;

	/**
	 * Get the single instance of EasySocialNetworkManager.
	 * 
	 * @return EasySocialNetworkManager instance.
	 * @throws IllegalStateException Thrown if {@link #init(Context)} was not
	 *                               called before.
	 */
	public static final EasySocialNetworkManager get() {
		// get never creates the instance lazily, because building one depends on the Context-based
		// SDK setup that only init performs.
		if (INSTANCE == null) {
			throw new IllegalStateException("No EasySocialNetworkManager initialization. Did you call EasySocialNetworkManager#init?");
		}

		return INSTANCE;
	}

	/**
	 * Init the EasySocialNetworkManager module by getting application Context.
	 * 
	 * @param context Application context.
	 * @return EasySocialNetworkManager singleton instance.
	 */
	public static EasySocialNetworkManager init(Context context) {
		// The SDK is initialized before the instance is published, so any code that gets an
		// instance from get runs after SDK setup.
		FacebookSdk.sdkInitialize(context);
		INSTANCE = new EasySocialNetworkManager();
		return INSTANCE;
	}

	// ============================================================================================
	// Object part.
	private SparseArray<EasySocialNetwork> mSocialNetworks = new SparseArray<EasySocialNetwork>();
	/**
	 * A plain ArrayList allows duplicates: a listener added twice is notified twice, and one
	 * remove call drops only its first occurrence.
	 */
	protected final List<IEasyCommonAuthenticationListener> mAuthenticateListeners = new ArrayList<IEasyCommonAuthenticationListener>();

	public void addAuthenticationListener(IEasyCommonAuthenticationListener listener) {
		mAuthenticateListeners.add(listener);
	}

	public void removeAuthenticationListener(IEasyCommonAuthenticationListener listener) {
		mAuthenticateListeners.remove(listener);
	}

	@Override
	public void onLoginSuccess(EasySocialNetwork easySocialNetwork) {
		// If a listener adds or removes listeners during this callback, the ArrayList iterator
		// throws ConcurrentModificationException.
		for (IEasyCommonAuthenticationListener listener : mAuthenticateListeners) {
			listener.onLoginSuccess(easySocialNetwork);
		}
	}

	@Override
	public void onLogout(EasySocialNetwork easySocialNetwork) {
		// Same fan-out as login, with the same rule against changing the list while it is being
		// iterated.
		for (IEasyCommonAuthenticationListener listener : mAuthenticateListeners) {
			listener.onLogout(easySocialNetwork);
		}
	}

}
