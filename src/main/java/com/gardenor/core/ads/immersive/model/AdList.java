package com.gardenor.core.ads.immersive.model;

import java.util.List;

/**
 * The campaigns document: {@code {"ads": [ ... ]}}.
 */
public class AdList {
    private List<EasyImmersiveAd> ads;

    public List<EasyImmersiveAd> getAds() {
        return ads;
    }
}
