package com.gardenor.core.iab.validation;

/**
 * Answer of the validation requests, read by Gson and handed to the listener as is.
 */
public class InAppValidateResponse {
}
