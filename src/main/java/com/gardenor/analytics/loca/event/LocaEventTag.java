/*
 * Builds and sends Localytics events. A builder collects an event name, string attributes and a
 * customer value increase, and `build` copies them into a tag. `tag()` then merges per-event
 * occurrence counters into the attributes and passes everything to `Localytics.tagEvent`. The
 * counters live in a static map keyed by event name that every builder shares, so counts for one
 * event name keep growing across builders and tags. Parcelling carries the name, attributes and
 * value increase but not the counters.
 */
package com.gardenor.analytics.loca.event;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.localytics.android.Localytics;
import com.gardenor.analytics.TagConfig;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.logging.LocaLogging;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Localytics event tag.
 *
 */
public class LocaEventTag implements Parcelable {
    // <editor-fold desc="Fields">
    public static final Creator<LocaEventTag> CREATOR = new Creator<LocaEventTag>() {
        @Override
        public LocaEventTag createFromParcel(Parcel source) {
            return new LocaEventTag(source);
        }

        @Override
        public LocaEventTag[] newArray(int size) {
            return new LocaEventTag[size];
        }
    };

    public String name;
    public Map<String, String> attributes;
    public long customerValueIncrease;
    public List<EventOccurrence> countOccurrences;
    // </editor-fold>

    // <editor-fold desc="Constructor
    public LocaEventTag(LocaEventTagBuilder builder) {
        this.name = builder.name;
        // The builder's map is shared, not copied, so the occurrence entries that `tag()` adds
        // also appear in the builder's map.
        this.attributes = builder.attributes;
        this.customerValueIncrease = builder.customerValueIncrease;
        // This is the live list from the shared static map, so `tag()` sends the counts as they
        // stand when it runs, not when the tag was built.
        this.countOccurrences = builder.getEventOccurrences();
    }
    // </editor-fold>

    // <editor-fold desc="Tag">
    public void tag() {
        TagManager.checkInit();

        // Each counter becomes a string attribute and replaces any attribute of the same name; for
        // example, two `incr()` calls give "EVENT_OCCURRENCE" = "2".
        if (!IterUtil.isEmpty(countOccurrences)) {
            if (attributes == null) {
                attributes = new HashMap<>();
            }

            for (EventOccurrence occurrence : countOccurrences) {
                attributes.put(occurrence.getAttributeName(), String.valueOf(occurrence.getOccurrence()));
            }
        }
        // Covers both a builder that never added attributes and a map that was emptied by
        // `removeAttribute`.
        if(attributes != null && attributes.size() == 0) {
            //Empty attributes are sent as null
            attributes = null;
        }

        // Customer value increase is clamped to >= 0
        customerValueIncrease = Math.max(customerValueIncrease, 0);
        // `tag()` updates `attributes` and `customerValueIncrease` in place before this call, so
        // those fields afterwards hold what was actually sent.
        Localytics.tagEvent(name, attributes, customerValueIncrease);
        if (TagConfig.DEBUG) {
            LocaLogging.log(this);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; a null attributes
        // map is written as size 0.
        dest.writeString(this.name);
        if (this.attributes == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.attributes.size());
            for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeLong(this.customerValueIncrease);
    }

    /**
     * After unparcelling, `attributes` is never null (a written size of 0 gives an empty map), and
     * `countOccurrences` stays null because it is not parcelled.
     */
    protected LocaEventTag(Parcel in) {
        this.name = in.readString();
        int attributesSize = in.readInt();
        this.attributes = new HashMap<String, String>(attributesSize);
        for (int i = 0; i < attributesSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.attributes.put(key, value);
        }
        this.customerValueIncrease = in.readLong();
    }
    // </editor-fold>

    // <editor-fold desc="Event occurrence">
    public static class EventOccurrence {
        public static final String DEFAULT_EVENT_OCCURRENCE_CUSTOM_DIM_NAME = "EVENT_OCCURRENCE";

        private String attributeName;
        private int occurrence;

        public EventOccurrence(String name) {
            this.attributeName = name;
            this.occurrence = 0;
        }

        public String getAttributeName() {
            return attributeName;
        }

        public int getOccurrence() {
            return occurrence;
        }

        public void incr() {
            ++occurrence;
        }
    }
    // </editor-fold>

    // <editor-fold desc="Builder">
    public static class LocaEventTagBuilder {
        /**
         * Keyed by event name; each list holds one counter per attribute name. Every builder reads
         * and updates this same map.
         */
        private static Map<String, List<EventOccurrence>> eventOccurrences = new HashMap<>();

        private String name;
        private Map<String, String> attributes;
        private long customerValueIncrease;

        public LocaEventTagBuilder(String name) {
            this.name = name;
        }

        @NonNull
        private EventOccurrence getEventOccurrence(String dimension) {
            List<EventOccurrence> occurrences = eventOccurrences.get(this.name);
            if (occurrences == null) {
                occurrences = new ArrayList<>();
                eventOccurrences.put(this.name, occurrences);
            }

            EventOccurrence occurence = null;
            for (EventOccurrence oc : occurrences) {
                if (oc.getAttributeName().equals(dimension)) {
                    occurence = oc;
                    break;
                }
            }

            if (occurence == null) {
                occurence = new EventOccurrence(dimension);
                occurrences.add(occurence);
            }

            return occurence;
        }

        @Nullable
        private List<EventOccurrence> getEventOccurrences() {
            return eventOccurrences.get(this.name);
        }

        /**
         * Calls with a null key or a null value are ignored; values are stored via `toString`, so
         * 42 becomes "42".
         */
        public LocaEventTagBuilder attribute(String key, Object value) {
            if (key != null && value != null) {
                if (this.attributes == null) {
                    this.attributes = new HashMap<>();
                }

                this.attributes.put(key,value.toString());
            }
            return this;
        }

        public LocaEventTagBuilder removeAttribute(String key) {
            if (key != null && this.attributes != null && this.attributes.containsKey(key)) {
                this.attributes.remove(key);
            }
            return this;
        }

        /**
         * Entries with null values are skipped, and a null map leaves the builder unchanged; other
         * values are stored via `toString`.
         */
        public LocaEventTagBuilder attributes(@Nullable Map<String, ?> attributes) {
            if (attributes != null) {
                if (this.attributes == null) {
                    this.attributes = new HashMap<>();
                }

                for (Map.Entry<String, ?> entry : attributes.entrySet()) {
                    if (entry.getValue() != null) {
                        this.attributes.put(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
            return this;
        }

        public LocaEventTag build() {
            return new LocaEventTag(this);
        }

        public void tag() {
            build().tag();
        }

        /**
         * Negative values are accepted here and only raised to 0 when the event is tagged.
         */
        public LocaEventTagBuilder customerValueIncrease(long customerValueIncrease) {
            this.customerValueIncrease = customerValueIncrease;
            return this;
        }

        /**
         * Counts under the attribute name "EVENT_OCCURRENCE".
         */
        public LocaEventTagBuilder incr() {
            return this.incr(EventOccurrence.DEFAULT_EVENT_OCCURRENCE_CUSTOM_DIM_NAME);
        }

        public LocaEventTagBuilder incr(String name) {
            // The counter is updated immediately in the shared map, even if this builder is never
            // tagged.
            getEventOccurrence(name).incr();
            return this;
        }
    }
    // </editor-fold>
}
