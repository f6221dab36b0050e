package com.gardenor.core.socialnetwork.interfaces;

import com.gardenor.core.socialnetwork.models.EasySocialNetwork;

/**
 * Told how a login on one social network went.
 */
public interface IEasySocialAuthenticationListener {

    /**
     * @param result the network's own login result
     */
    void onLoginSuccess(EasySocialNetwork socialNetwork, Object result);

    void onLogout(EasySocialNetwork socialNetwork);

    void onCancel(EasySocialNetwork socialNetwork);

    void onError(EasySocialNetwork socialNetwork, Exception error);
}
