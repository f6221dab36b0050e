package adevents;

import androidx.annotation.NonNull;

import com.quabezo.models.events.ad.BannerLoadEvent;

/**
 * Posted when the banner asked for by a {@link BannerLoadEvent} was loaded and shown.
 */
public class BannerShownEvent {

    private final BannerLoadEvent adEvent;

    public BannerShownEvent(@NonNull BannerLoadEvent adEvent) {
        this.adEvent = adEvent;
    }

    @NonNull
    public BannerLoadEvent getAdEvent() {
        return adEvent;
    }
}
