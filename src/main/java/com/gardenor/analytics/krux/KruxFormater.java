/*
 * Rewrites the values of a Bundle as Strings under the same keys. formatAttributes walks the keys,
 * and format picks the conversion for each value.
 */
package com.gardenor.analytics.krux;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Krux takes attribute values as text only: turns every value of a Bundle into a String, in
 * place. Arrays and lists become their items joined with commas.
 */
public final class KruxFormater {

    private static final String SEPARATOR = ",";

    private KruxFormater() {
    }

    public static void formatAttributes(Bundle attributes) {
        if (attributes == null) {
            return;
        }
        // Walks a copy of the keys, since the loop writes back into the same bundle; null and
        // String values are left as they are.
        for (String key : new ArrayList<>(attributes.keySet())) {
            Object value = attributes.get(key);
            if (value == null || value instanceof String) {
                continue;
            }
            attributes.putString(key, format(value));
        }
    }

    private static String format(Object value) {
        // The checks run in this order. int[]{1, 2, 3} gives "1,2,3". An Object[] joins the text
        // of each item. Other primitive arrays, such as long[]{4, 5}, go through reflection to
        // give "4,5". An Iterable is joined the same way. Anything else, such as an Integer 7,
        // gives "7".
        if (value instanceof int[]) {
            int[] ints = (int[]) value;
            List<String> items = new ArrayList<>(ints.length);
            for (int item : ints) {
                items.add(Integer.toString(item));
            }
            return TextUtils.join(SEPARATOR, items);
        } else if (value instanceof Object[]) {
            return TextUtils.join(SEPARATOR, Arrays.asList((Object[]) value));
        } else if (value.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(String.valueOf(Array.get(value, i)));
            }
            return TextUtils.join(SEPARATOR, items);
        } else if (value instanceof Iterable) {
            return TextUtils.join(SEPARATOR, (Iterable<?>) value);
        }
        return value.toString();
    }
}
