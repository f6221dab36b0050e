package adapter;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

/**
 * Watches a scrolling container (its scrolls and layouts) and tells the bound AdapterConfig.
 */
public class AdapterPlayer implements ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    @Nullable
    private ViewGroup container;
    @Nullable
    private AdapterConfig config;
    private boolean observing;

    public AdapterPlayer(ViewGroup container, AdapterConfig config) {
        this.container = container;
        bind(config);
    }

    /** Tells this config from now on, observing the container if it was not yet. */
    public void bind(AdapterConfig config) {
        this.config = config;
        if (!observing && container != null && container.getViewTreeObserver().isAlive()) {
            container.getViewTreeObserver().addOnScrollChangedListener(this);
            container.getViewTreeObserver().addOnGlobalLayoutListener(this);
            observing = true;
        }
    }

    /** Same as bind. */
    public void update(AdapterConfig config) {
        bind(config);
    }

    /** Stops observing; bind starts again. */
    public void unbind() {
        if (observing && container != null && container.getViewTreeObserver().isAlive()) {
            container.getViewTreeObserver().removeOnScrollChangedListener(this);
            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        observing = false;
        config = null;
    }

    public void detach() {
        unbind();
    }

    public void stop() {
        unbind();
    }

    /** Stops observing for good. */
    public void release() {
        unbind();
        container = null;
    }

    /** The ad view changed size: its position may have moved too. */
    public void onSizeChanged() {
        notifyConfig();
    }

    @Override
    public void onScrollChanged() {
        notifyConfig();
    }

    @Override
    public void onGlobalLayout() {
        notifyConfig();
    }

    private void notifyConfig() {
        if (config != null) {
            config.onPositionChanged();
        }
    }
}
