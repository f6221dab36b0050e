package ad.registry;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import tv.melsadex.sdk.adContent.AdContent;

/**
 * The ad contents on show, by id, so that the SDK's activities (fullscreen, browser) can find the
 * one they were started for.
 */
public final class AdContentRegistry {

    private static final AdContentRegistry INSTANCE = new AdContentRegistry();

    private final SparseArray<AdContent> contents = new SparseArray<>();
    private int nextId = 1;

    private AdContentRegistry() {
    }

    public static AdContentRegistry getInstance() {
        return INSTANCE;
    }

    /** Registers the content and returns its new id. */
    public synchronized int register(AdContent adContent) {
        int id = nextId++;
        contents.put(id, adContent);
        return id;
    }

    public synchronized void remove(int id) {
        contents.remove(id);
    }

    @Nullable
    public synchronized AdContent getAdContent(int id) {
        return contents.get(id);
    }
}
