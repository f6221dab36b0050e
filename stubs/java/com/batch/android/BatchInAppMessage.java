// Stand-in for the Batch SDK (not served): an in-app message and its custom payload.
package com.batch.android;

import org.json.JSONObject;

public class BatchInAppMessage {
    private final JSONObject customPayload;

    public BatchInAppMessage(JSONObject customPayload) {
        this.customPayload = customPayload;
    }

    public JSONObject getCustomPayload() {
        return customPayload;
    }
}
