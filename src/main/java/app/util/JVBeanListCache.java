/*
 * Keeps lists in a map keyed by string, reached through one lazily created shared instance, so
 * every caller sees the same entries.
 */
package app.util;

import com.quabezo.models.api.common.JVBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVBeanListCache {

    private static JVBeanListCache instance;
    private Map<String, List<? extends JVBean>> cache = new HashMap<>();

    public static synchronized JVBeanListCache getInstance() {
        if (instance == null) {
            instance = new JVBeanListCache();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T extends JVBean> List<T> get(String key) {
        return (List<T>) cache.get(key);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void put(String key, List<? extends JVBean> list) {
        // Stores a copy, so later changes to the caller's list do not reach the cache.
        cache.put(key, list == null ? null : new ArrayList<>(list));
    }

}
