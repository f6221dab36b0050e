package com.gardenor.core.iab.validation;

/**
 * Answer of the checkIn request: the token that authorizes the validation requests.
 */
public class CheckInResponse {

    /**
     * Sent as the Authorization header of the validation requests.
     */
    private String token;

    public String getToken() {
        return token;
    }
}
