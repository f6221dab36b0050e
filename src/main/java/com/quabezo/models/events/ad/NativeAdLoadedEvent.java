/*
 * Result of a native ad request: the loaded ad, typed as Object so readers must cast it, plus the
 * request that produced it.
 */
package com.quabezo.models.events.ad;

public class NativeAdLoadedEvent {

    private Object mAd;
    private NativeAdActionEvent mActionEvent;

    public NativeAdLoadedEvent(Object ad, NativeAdActionEvent actionEvent) {
        mAd = ad;
        mActionEvent = actionEvent;
    }

    public NativeAdActionEvent getActionEvent() {
        return mActionEvent;
    }

    public Object getAd() {
        return mAd;
    }
}
