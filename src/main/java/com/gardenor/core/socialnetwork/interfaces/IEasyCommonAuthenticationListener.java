package com.gardenor.core.socialnetwork.interfaces;

import com.gardenor.core.socialnetwork.models.EasySocialNetwork;

/**
 * Told of every login and logout, whatever the social network.
 */
public interface IEasyCommonAuthenticationListener {

    void onLoginSuccess(EasySocialNetwork socialNetwork);

    void onLogout(EasySocialNetwork socialNetwork);
}
