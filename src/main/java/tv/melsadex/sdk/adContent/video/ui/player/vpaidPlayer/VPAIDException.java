package tv.melsadex.sdk.adContent.video.ui.player.vpaidPlayer;

/**
 * A failure reported by the VPAID creative running in the player's web view.
 */
public class VPAIDException extends Exception {
    public VPAIDException(String message) {
        super(message);
    }
}
