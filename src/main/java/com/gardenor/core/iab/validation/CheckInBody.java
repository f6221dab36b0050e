package com.gardenor.core.iab.validation;

import com.google.gson.Gson;

/**
 * Class used to build the checkIn request body
 */
@SuppressWarnings("unused")
public class CheckInBody {

    /**
     * Gson uses these field names as the JSON keys, so renaming a field changes the request body.
     */
    final String applicationKey;
    final String deviceId;

    public CheckInBody(String applicationKey, String deviceId) {
        this.applicationKey = applicationKey;
        this.deviceId = deviceId;
    }

    public CheckInBody(String applicationKey) {
        this.applicationKey = applicationKey;
        // The body still carries a deviceId key with an empty string value.
        this.deviceId = "";
    }

    /**
     * Get the json body, used for the check in request
     * @return the class converted to a json body
     */
    public String getAsJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
