/*
 * Writes and reads nullable values in a Parcel with a leading int. Single values get a 1/0
 * presence flag; lists and sparse arrays get their size, with -1 for null. Each read must come in
 * the same order as its matching write, because a Parcel has no field names.
 */
package app.support;

import android.os.Parcel;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

public final class ParcelUtil {

    /**
     * Reads the flag written by writeClass. A class name that cannot be resolved is logged and
     * returns null, the same as an absent class. The cast is unchecked.
     */
    public static <T> Class<T> readClass(@NonNull Parcel source, ClassLoader classLoader) {
        if (source.readInt() == 1) {
            String className = source.readString();
            try {
                // With no loader, Class.forName uses the caller's class loader; with one, the
                // class is loaded through it and initialised.
                return classLoader == null ? (Class<T>) Class.forName(className) : (Class<T>) Class.forName(
                        className, true, classLoader);
            } catch (ClassNotFoundException e) {
                Log.w("ParcelUtils", "Unable to unparcel class", e);
                return null;
            }
        }

        return null;
    }

    public static OffsetDateTime readObjectFromString(@NonNull Parcel source) {
        if (source.readInt() == 1) {
            // Parses the ISO-8601 text that writeObject produced with toString; malformed text
            // throws DateTimeParseException.
            return OffsetDateTime.parse(source.readString());
        }
        return null;
    }

    public static Float readFloat(@NonNull Parcel source) {
        if (source.readInt() == 1) {
            return source.readFloat();
        }
        return null;
    }

    public static Integer readInteger(@NonNull Parcel source) {
        if (source.readInt() == 1) {
            return source.readInt();
        }
        return null;
    }

    /**
     * A size of -1 from writeIntegerList means null. Each element carries its own flag, so null
     * elements survive the round trip.
     */
    public static List<Integer> readIntegerList(@NonNull Parcel source) {
        int size = source.readInt();
        if (size < 0) {
            return null;
        }
        List<Integer> result = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            result.add(readInteger(source));
        }

        return result;
    }

    /**
     * Entries are read as key then string, matching writeSparseStringArray; a negative size means
     * null.
     */
    public static SparseArray<String> readSparseStringArray(@NonNull Parcel source) {
        int size = source.readInt();

        if (size < 0) {
            return null;
        }
        final SparseArray<String> r = new SparseArray<>(size);
        while (size > 0) {
            int key = source.readInt();
            String value = source.readString();
            r.put(key, value);
            size--;
        }
        return r;
    }

    public static void writeClass(@NonNull Parcel dest, Class<?> cls) {
        if (cls == null) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(1);
        // Binary name, so that Class.forName can resolve nested classes when reading
        dest.writeString(cls.getName());
    }

    public static void writeObject(@NonNull Parcel dest, OffsetDateTime object) {
        if (object == null) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(1);
        dest.writeString(object.toString());
    }


    public static void writeFloat(@NonNull Parcel dest, Float f) {
        if (f == null) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(1);
        dest.writeFloat(f);
    }

    public static void writeInteger(@NonNull Parcel dest, Integer i) {
        if (i == null) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(1);
        dest.writeInt(i);
    }

    public static void writeIntegerList(@NonNull Parcel dest, List<Integer> list) {
        if (list == null) {
            dest.writeInt(-1);
            return;
        }

        dest.writeInt(list.size());
        for (Integer i : list) {
            writeInteger(dest, i);
        }
    }

    public static void writeSparseStringArray(@NonNull Parcel dest, SparseArray<String> sa) {
        if (sa == null) {
            dest.writeInt(-1);
            return;
        }

        int size = sa.size();
        dest.writeInt(size);
        int i = 0;
        while (i < size) {
            // Entries are written in index order, which SparseArray keeps sorted by key.
            dest.writeInt(sa.keyAt(i));
            dest.writeString(sa.valueAt(i));
            i++;
        }
    }

}
