package com.gardenor.core.discovery.models;

/**
 * Use {@link com.gardenor.core.ads.discovery.models.EasySmartDiscovery} instead.
 */
@Deprecated
public class EasySmartDiscovery extends com.gardenor.core.ads.discovery.models.EasySmartDiscovery {
}
