/*
 * Playback data that also accepts keyed media information per id.
 */
package player.api;

public interface PlaybackListener extends PlaybackData {

    /**
     * Notify playback information
     */
    void setMediaInfo(String key, String value, String id, String externalId);
}
