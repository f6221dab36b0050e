package adrequest;

/**
 * What the ad request engine reports to the placement, on the main thread.
 */
public interface TeadsAdEvents {

    /** An ad request is about to be sent. */
    void onAdWillLoad();
}
