/*
 * Turns Krux event and screen tags into a Hit holding a Message of type "event" or "screenview",
 * flattens their attribute bundles into key/value Pair lists, and passes the Hit's JSON to
 * Logging.log. Both entry points share fromBundle, which merges any number of bundles into one
 * list.
 */
package com.gardenor.analytics.logging;

import android.os.Bundle;

import com.gardenor.analytics.krux.event.KruxEventTag;
import com.gardenor.analytics.krux.event.KruxScreenTag;
import com.gardenor.analytics.logging.models.Hit;
import com.gardenor.analytics.logging.models.Message;
import com.gardenor.analytics.logging.models.Pair;

import java.util.ArrayList;
import java.util.List;

public final class KruxLogging {

    private static final String LOG_TYPE = "Krux";

    private KruxLogging() {
    }

    /**
     * Bundles are merged in argument order; a null varargs array or a null bundle is skipped,
     * values are turned into strings with toString, and null values stay null. Keys repeated
     * across bundles give repeated pairs: page and user bundles that both hold "id" yield two "id"
     * entries.
     */
    private static List<Pair> fromBundle(Bundle... bundles) {
        List<Pair> pairs = new ArrayList<>();
        if (bundles != null) {
            for (Bundle bundle : bundles) {
                if (bundle != null) {
                    java.util.Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        Object value = bundle.get(key);
                        pairs.add(new Pair(key, value == null ? null : value.toString()));
                    }
                }
            }
        }
        return pairs;
    }

    public static void log(KruxEventTag tag) {
        Hit hit = new Hit(LOG_TYPE);
        Message message = new Message();
        message.type = "event";
        // The event uid becomes the label, so events are told apart by uid.
        message.label = tag.getEventUid();
        message.attributes = fromBundle(tag.getEventAttributes());
        hit.message = message;
        Logging.log(hit.toJson());
    }

    public static void logScreen(KruxScreenTag kruxScreenTag) {
        Hit hit = new Hit(LOG_TYPE);
        Message message = new Message();
        message.type = "screenview";
        message.label = kruxScreenTag.getPageUrl();
        // Page attributes come before user attributes in the merged list.
        message.attributes = fromBundle(kruxScreenTag.getPageAttributes(), kruxScreenTag.getUserAttributes());
        hit.message = message;
        Logging.log(hit.toJson());
    }
}
