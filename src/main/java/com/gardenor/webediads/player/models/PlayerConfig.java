/*
 * Holds the player's PlayerParams, built up by mergeParams. The first call adopts the given
 * instance itself, and later calls copy new values into it, overwriting matching keys. Google
 * Analytics ids come from PlayerParams' static field, shared by every instance, not from the held
 * params.
 */
package com.gardenor.webediads.player.models;

import com.gardenor.webediads.player.models.tags.ga.GoogleAnalyticsIds;

public class PlayerConfig
{
    private PlayerParams playerParams;

    public GoogleAnalyticsIds getGoogleAnalyticsIds()
    {
        return PlayerParams.getGoogleAnalyticsIds();
    }

    public PlayerParams getPlayerParams()
    {
        return playerParams;
    }

    public UiConfiguration getUiConfiguration()
    {
        return playerParams.getUiConfiguration();
    }

    public boolean hasGoogleAnalyticsIds()
    {
        return getGoogleAnalyticsIds() != null;
    }

    public void mergeParams(PlayerParams newParams)
    {
        if(playerParams == null)
        {
            playerParams = newParams;
        }
        else
        {
            playerParams.merge(newParams);
        }
    }
}
