/*
 * Immutable holder for a computed UUID string.
 */
package com.quabezo.models.events.ad;

public class UUIDComputedEvent {

    private String mUUID;

    public UUIDComputedEvent(String uuid) {
        mUUID = uuid;
    }

    public String getUUID() {
        return mUUID;
    }
}
