// Stand-in for the Batch SDK (not served): reads a push payload from the extras it came with.
package com.batch.android;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchPushPayload {
    private final JSONObject payload;

    private BatchPushPayload(JSONObject payload) {
        this.payload = payload;
    }

    /** The payload is the JSON text under "batchPushPayload"; anything else does not parse. */
    public static BatchPushPayload payloadFromBundle(Bundle extras) throws ParsingException {
        final Object value = extras == null ? null : extras.get("batchPushPayload");
        if (!(value instanceof String)) {
            throw new ParsingException("No Batch payload in the extras");
        }
        try {
            return new BatchPushPayload(new JSONObject((String) value));
        } catch (JSONException e) {
            throw new ParsingException("Malformed Batch payload: " + e.getMessage());
        }
    }

    public String getDeeplink() {
        return payload.optString("l", null);
    }

    public static class ParsingException extends Exception {
        public ParsingException(String message) {
            super(message);
        }
    }
}
