// Stand-in of the app's web API (not served here): small JSON helpers for the server's store and replies.
package webapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class Json {
    static final Gson GSON = new Gson();

    private Json() {
    }

    static JsonObject resource(String name) {
        try (InputStream in = Json.class.getResourceAsStream("/webapi/" + name)) {
            if (in == null) {
                throw new IllegalStateException("missing data file webapi/" + name);
            }
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] bytes(String name) throws IOException {
        try (InputStream in = Json.class.getResourceAsStream("/webapi/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** A request body as an object; anything else (empty, an array, bad JSON) gives an empty object. */
    static JsonObject body(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** A deep copy without the server's own keys (those starting with '_'). */
    static JsonElement visible(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(visible(x));
            }
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                if (!x.getKey().startsWith("_")) {
                    out.add(x.getKey(), visible(x.getValue()));
                }
            }
            return out;
        }
        return e;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? fallback : e.getAsInt();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : !"0".equals(e.getAsString()));
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonPrimitive()) {
                    out.add(x.getAsInt());
                } else if (x.isJsonObject() && x.getAsJsonObject().has("id")) {
                    out.add(x.getAsJsonObject().get("id").getAsInt());
                }
            }
        }
        return out;
    }

    static JsonArray array(Collection<?> values) {
        JsonArray out = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement) {
                out.add((JsonElement) v);
            } else if (v instanceof Number) {
                out.add(new JsonPrimitive((Number) v));
            } else {
                out.add(v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
            }
        }
        return out;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v instanceof Collection) {
                o.add(k, array((Collection<?>) v));
            } else if (v == null) {
                o.add(k, JsonNull.INSTANCE);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }
}
