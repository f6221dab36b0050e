// Stand-in for the Batch SDK (not served): the API key it is configured with.
package com.batch.android;

public class Config {
    public Config(String apiKey) {
    }
}
