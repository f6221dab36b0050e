package core;

/**
 * Receives what an ad content does that the screen showing it must know.
 */
public interface AdEventReporter {

    /** A named ad event, e.g. "collapse". */
    void notifyEvent(String event);

    void onAdReplayed();

    void onAdSkipped();
}
