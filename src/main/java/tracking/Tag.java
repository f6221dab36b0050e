/*
 * An immutable hit built in two steps: the Builder collects fields in insertion order and skips
 * null values. build then copies them, so later puts on the same builder leave a built Tag
 * unchanged, and the Tag wraps its copy read-only.
 */
package tracking;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One measurement hit of the publisher's tag: a page path and its fields. */
public final class Tag {
    private final String path;
    private final Map<String, String> fields;

    private Tag(String path, Map<String, String> fields) {
        this.path = path;
        this.fields = Collections.unmodifiableMap(fields);
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public static final class Builder {
        private final String path;
        private final Map<String, String> fields = new LinkedHashMap<>();

        public Builder(String path) {
            this.path = path;
        }

        /** A null value leaves the field out. */
        public Builder put(String key, String value) {
            if (value != null) {
                // Putting the same key twice keeps the later value in the key's first position, as
                // LinkedHashMap does.
                fields.put(key, value);
            }
            return this;
        }

        public Tag build() {
            return new Tag(path, new LinkedHashMap<>(fields));
        }
    }
}
