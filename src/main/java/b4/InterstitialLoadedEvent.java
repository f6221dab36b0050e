package b4;

/** An interstitial ad is loaded and about to show. */
public class InterstitialLoadedEvent {
}
