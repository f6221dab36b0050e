/*
 * Converts a model to JSON with one shared Gson and stores that string in a Parcel. It also builds
 * Parcelable.Creator objects that parse the string back into the given class. Gson skips transient
 * fields, so those come back at their default value.
 */
package com.quabezo.models.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.threeten.bp.OffsetDateTime;

import java.io.IOException;
import java.lang.reflect.Array;

/** Parcels a model as its JSON form, so the parcel and the API share one field list. */
public final class JsonParcel {

    /**
     * Gson has no built-in handling of OffsetDateTime, so this adapter writes it as its ISO-8601
     * text and parses that text back. A JSON null maps to a null field in both directions.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(OffsetDateTime.class, new TypeAdapter<OffsetDateTime>() {
                @Override
                public void write(JsonWriter out, OffsetDateTime value) throws IOException {
                    if (value == null) out.nullValue();
                    else out.value(value.toString());
                }

                @Override
                public OffsetDateTime read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return OffsetDateTime.parse(in.nextString());
                }
            })
            .create();

    private JsonParcel() {
    }

    public static void write(Parcel dest, Object value) {
        dest.writeString(GSON.toJson(value));
    }

    public static <T> T read(Parcel source, Class<T> type) {
        return GSON.fromJson(source.readString(), type);
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                // Reads the single JSON string written by write; this works only for parcels
                // produced by JsonParcel.write.
                return read(source, type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // A generic array can't be created with new T[], so the class token builds it by
                // reflection.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
