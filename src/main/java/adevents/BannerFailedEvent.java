package adevents;

import androidx.annotation.NonNull;

import com.quabezo.models.events.ad.BannerLoadEvent;

/**
 * Posted when the banner asked for by a {@link BannerLoadEvent} got no ad and stays hidden.
 */
public class BannerFailedEvent {

    private final BannerLoadEvent adEvent;

    public BannerFailedEvent(@NonNull BannerLoadEvent adEvent) {
        this.adEvent = adEvent;
    }

    @NonNull
    public BannerLoadEvent getAdEvent() {
        return adEvent;
    }
}
