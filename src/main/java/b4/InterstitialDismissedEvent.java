package b4;

/** An interstitial ad was closed; id tells which screen's interstitial. */
public class InterstitialDismissedEvent {
    private final int id;

    public InterstitialDismissedEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
