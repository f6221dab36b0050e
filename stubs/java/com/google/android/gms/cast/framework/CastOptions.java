// Stand-in for Google Cast (play-services-cast-framework, not served): no cast device is ever found.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;

public class CastOptions {
    private final String receiverApplicationId;
    private final LaunchOptions launchOptions;

    CastOptions(String receiverApplicationId, LaunchOptions launchOptions) {
        this.receiverApplicationId = receiverApplicationId;
        this.launchOptions = launchOptions;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public LaunchOptions getLaunchOptions() {
        return launchOptions;
    }

    public static final class Builder {
        private String receiverApplicationId;
        /**
         * Unset launch options stay null here, whereas the Cast SDK builder starts with a default
         * LaunchOptions.
         */
        private LaunchOptions launchOptions;

        public Builder setReceiverApplicationId(String id) {
            this.receiverApplicationId = id;
            return this;
        }

        public Builder setLaunchOptions(LaunchOptions options) {
            this.launchOptions = options;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(receiverApplicationId, launchOptions);
        }
    }
}
