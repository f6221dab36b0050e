/*
 * Builds Loca Hit objects for events, screen views, custom dimensions and profile attributes, and
 * hands each Hit's JSON to Logging.log. Each kind carries a Message whose type field tells it
 * apart, and all keys and values are first converted to string Pairs. Custom dimensions go into
 * the message's dimens field, while profile attributes, though also typed "dimensions", go into
 * attributes.
 */
package com.gardenor.analytics.logging;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.gardenor.analytics.loca.event.LocaEventTag;
import com.gardenor.analytics.logging.models.Hit;
import com.gardenor.analytics.logging.models.Message;
import com.gardenor.analytics.logging.models.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LocaLogging {
    private static final String LOG_TYPE = "Loca";

    public static void log(LocaEventTag tag) {
        Hit hit = new Hit(LOG_TYPE);
        Message message = new Message();
        message.type = "event";
        message.label = tag.name;
        // A null or empty attribute map leaves attributes unset rather than holding an empty list.
        if (tag.attributes != null && tag.attributes.size() > 0) {
            List<Pair> attributes = new ArrayList<>(tag.attributes.size());
            for (Map.Entry<String, String> entry : tag.attributes.entrySet()) {
                attributes.add(new Pair(entry.getKey(), entry.getValue()));
            }
            message.attributes = attributes;
        }
        hit.message = message;
        Logging.log(hit.toJson());
    }

    public static void logCustomDimensions(@NonNull SparseArray<String> customDimens) {
        Hit hit = new Hit(LOG_TYPE);
        hit.message = new Message();
        hit.message.type = "dimensions";
        List<Pair> dimens = new ArrayList<>(customDimens.size());
        for (int i = 0; i < customDimens.size(); i++) {
            // SparseArray keys are ints, so they are written as decimal strings; index order
            // follows the array's ascending key order, so keys 3 and 1 are emitted as "1" then
            // "3".
            dimens.add(new Pair(Integer.toString(customDimens.keyAt(i)), customDimens.valueAt(i)));
        }
        hit.message.dimens = dimens;
        Logging.log(hit.toJson());
    }

    public static void logProfileAttributes(@NonNull Map<String, Object> map) {
        Hit hit = new Hit(LOG_TYPE);
        hit.message = new Message();
        hit.message.type = "dimensions";
        List<Pair> dimens = new ArrayList<>(map.size());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Entries with null values are dropped, so the list can be shorter than the map.
            if (entry.getValue() != null) {
                String value;
                // Arrays need Arrays.toString because an array's own toString gives only its type
                // and hash; long[], Date[] and String[] are rendered element by element, so {1, 2}
                // becomes "[1, 2]", while other array types fall back to toString.
                if (entry.getValue().getClass().isArray()) {
                    Object dimension = entry.getValue();
                    if (dimension instanceof long[]) {
                        value = Arrays.toString((long[]) dimension);
                    } else if (dimension instanceof Date[]) {
                        value = Arrays.toString((Date[]) dimension);
                    } else if (dimension instanceof String[]) {
                        value = Arrays.toString((String[]) dimension);
                    } else {
                        value = dimension.toString();
                    }
                } else {
                    value = entry.getValue().toString();
                }
                dimens.add(new Pair(entry.getKey(), value));
            }
        }
        // Stored in attributes, not dimens, despite the "dimensions" type.
        hit.message.attributes = dimens;
        Logging.log(hit.toJson());
    }

    public static void logScreen(String screenName) {
        Hit hit = new Hit(LOG_TYPE);
        Message message = new Message();
        message.type = "screenview";
        // Screen views set screen instead of label and carry no attributes.
        message.screen = screenName;
        hit.message = message;
        Logging.log(hit.toJson());
    }
}
