/*
 * Stores a sparse string array in a Bundle as two parallel entries, an int array of keys and a
 * string array of values, and rebuilds the array from them; reading succeeds only when both
 * entries exist and line up.
 */
package app.util;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;

/**
 * Conveniently save and restore SparseArray<String> in a Bundle
 */
public final class BundleSparseArrays {

    public static SparseArray<String> readSparseStringArray(@NonNull Bundle bundle, @NonNull String key) {
        int[] keys = bundle.getIntArray(key + "__keys");
        String[] values = bundle.getStringArray(key + "__values");
        // Returns null when either entry is absent or their lengths differ, e.g. 3 keys with 2
        // values, rather than guessing a pairing.
        if (keys != null && values != null && keys.length == values.length) {
            SparseArray<String> array = new SparseArray<>(keys.length);
            for (int i = 0; i < keys.length; i++) {
                array.put(keys[i], values[i]);
            }
            return array;
        }
        return null;
    }

    public static void putSparseStringArray(@NonNull Bundle bundle, @NonNull String key, SparseArray<String> values) {
        // A null array writes nothing, so entries saved earlier under the same key stay in the
        // bundle.
        if (values != null) {
            int count = values.size();
            int[] keys = new int[count];
            String[] array = new String[count];
            for (int i = 0; i < count; i++) {
                // Keys are read in index order, which SparseArray keeps ascending, so both arrays
                // stay aligned position by position.
                keys[i] = values.keyAt(i);
                array[i] = values.valueAt(i);
            }
            bundle.putIntArray(key + "__keys", keys);
            bundle.putStringArray(key + "__values", array);
        }
    }
}
