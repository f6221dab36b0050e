package ad.container;

import tv.melsadex.utils.MelsadexError;

/**
 * Receives the events of an ad container.
 */
public interface AdContainerListener {

    /**
     * Call if an error occurred
     * @param error : the exception returned
     */
    void onError(MelsadexError error);

    /**
     * Call when the status of the container has changed
     * @param newStatus : new status of the container
     */
    void onStateChange(int newStatus);

    /**
     * Call if an ad is visible on screen
     */
    void onAdVisible();
}
