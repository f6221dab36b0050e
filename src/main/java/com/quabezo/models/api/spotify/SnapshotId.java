package com.quabezo.models.api.spotify;

/**
 * Spotify's answer to a playlist change: the id of the playlist's new version.
 */
public class SnapshotId {
    public String snapshot_id;

    public SnapshotId(String snapshotId) {
        this.snapshot_id = snapshotId;
    }
}
