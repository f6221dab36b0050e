/*
 * Static helpers that map iterables and arrays through a Guava Function into lists, strings or
 * arrays. Others test arrays and sparse arrays for a value with null-aware equality, count the
 * matches of a Predicate, and wrap a SparseArray so its calls lock. A null input is treated as
 * empty, giving an empty string, an empty list, false or 0. joinStrings, map and mapArray each
 * forward to join over an array.
 */
package arrays;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers that map, join and search arrays, lists and sparse arrays through Guava
 * functions and predicates.
 */
public final class StringArrays {

    private StringArrays() {
    }

    /** Maps each item and joins the results with the separator, e.g. "PC, PS5". */
    public static <F> String join(String separator, Iterable<F> items, Function<? super F, String> converter) {
        // Traced for two items: the first only clears the flag, and the second gets the separator
        // before it. A null converter result is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (items != null) {
            for (F item : items) {
                if (!first) sb.append(separator);
                first = false;
                sb.append(converter.apply(item));
            }
        }
        return sb.toString();
    }

    /** Maps each item into a new list, in order. */
    public static <F, T> List<T> join(Iterable<F> items, Function<? super F, T> converter) {
        // A null iterable gives an empty list, not null, and null converter results are kept as
        // elements.
        List<T> out = new ArrayList<>();
        if (items != null) {
            for (F item : items) out.add(converter.apply(item));
        }
        return out;
    }

    public static <F, T> List<T> join(F[] items, Function<? super F, T> converter) {
        List<T> out = new ArrayList<>();
        if (items != null) {
            for (F item : items) out.add(converter.apply(item));
        }
        return out;
    }

    /**
     * Same as join over an array, so a null array gives an empty list.
     */
    public static <T> List<T> joinStrings(String[] items, Function<? super String, T> converter) {
        return join(items, converter);
    }

    public static <T> List<T> map(String[] items, Function<? super String, T> converter) {
        return join(items, converter);
    }

    public static <T> List<T> mapArray(String[] items, Function<? super String, T> converter) {
        return join(items, converter);
    }

    public static <F> List<String> convert(Iterable<F> items, Function<? super F, String> converter) {
        return join(items, converter);
    }

    /** Maps each item to a string, as an array (the shape Realm's "in" queries take). */
    public static <F> String[] transform(Collection<F> items, Function<? super F, String> converter) {
        // A null or empty collection gives an array of length 0.
        return join(items, converter).toArray(new String[0]);
    }

    public static boolean contains(String[] items, String value) {
        if (items != null) {
            for (String item : items) {
                // A null value matches a null element; a null array matches nothing.
                if (item == null ? value == null : item.equals(value)) return true;
            }
        }
        return false;
    }

    public static <T> int count(Iterable<T> items, Predicate<? super T> predicate) {
        int count = 0;
        if (items != null) {
            for (T item : items) {
                // For example, a not-null predicate over [a, null, b] counts 2.
                if (predicate.apply(item)) count++;
            }
        }
        return count;
    }

    /** The key of the first entry equal to the value (by equals, unlike SparseArray's own), or -1. */
    public static <T> int indexOfValue(SparseArray<T> array, T value) {
        // SparseArray keeps its entries in ascending key order. So for {3: x, 7: x} and value x,
        // the key 3 is returned.
        for (int i = 0; i < array.size(); i++) {
            T item = array.valueAt(i);
            if (item == null ? value == null : item.equals(value)) return array.keyAt(i);
        }
        return -1;
    }

    public static <T> boolean containsValue(SparseArray<T> array, T value) {
        return indexOfValue(array, value) != -1;
    }

    /** A sparse array whose reads and writes are safe from several threads. */
    public static <T> SparseArray<T> wrap(@NonNull final SparseArray<T> array) {
        // Each method overridden here is synchronized on the wrapper object and forwards to the
        // given array. A sequence of calls is not one atomic step: between size() and valueAt(i),
        // another thread can remove an entry.
        return new SparseArray<T>() {
            @Override
            public synchronized T get(int key) {
                return array.get(key);
            }

            @Override
            public synchronized T get(int key, T valueIfKeyNotFound) {
                return array.get(key, valueIfKeyNotFound);
            }

            @Override
            public synchronized void put(int key, T value) {
                array.put(key, value);
            }

            @Override
            public synchronized void remove(int key) {
                array.remove(key);
            }

            @Override
            public synchronized void delete(int key) {
                array.delete(key);
            }

            @Override
            public synchronized void clear() {
                array.clear();
            }

            @Override
            public synchronized int size() {
                return array.size();
            }

            @Override
            public synchronized int keyAt(int index) {
                return array.keyAt(index);
            }

            @Override
            public synchronized T valueAt(int index) {
                return array.valueAt(index);
            }

            @Override
            public synchronized int indexOfKey(int key) {
                return array.indexOfKey(key);
            }

            @Override
            public synchronized void append(int key, T value) {
                array.append(key, value);
            }

            @Override
            public synchronized void removeAt(int index) {
                array.removeAt(index);
            }

            @Override
            public synchronized void setValueAt(int index, T value) {
                array.setValueAt(index, value);
            }

            // Forwards to SparseArray's own indexOfValue, which returns an index, whereas the
            // static helper above returns a key.
            @Override
            public synchronized int indexOfValue(T value) {
                return array.indexOfValue(value);
            }
        };
    }
}
