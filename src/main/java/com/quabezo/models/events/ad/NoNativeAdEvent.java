/*
 * Signals that a native ad request produced no ad, carrying the request so listeners can match it.
 */
package com.quabezo.models.events.ad;

public class NoNativeAdEvent {

    private NativeAdActionEvent mActionEvent;

    public NoNativeAdEvent(NativeAdActionEvent actionEvent) {
        mActionEvent = actionEvent;
    }

    public NativeAdActionEvent getAdActionEvent() {
        return mActionEvent;
    }
}
