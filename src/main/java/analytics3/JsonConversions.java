/*
 * Converts between the logger's in-memory maps and JSON text. serialize walks a map recursively
 * through toJson and wrap, and toMap and fromJson walk a parsed JSONObject back into HashMaps and
 * ArrayLists. serializeParams and deserializeParams handle the flat string maps of session params.
 * Both directions use the same mapping, with maps as objects and collections as arrays.
 */
package analytics3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON conversions of the UTS event logger: events and session params to JSON text, and stored
 * JSON back to maps. Nested maps and collections become JSON objects and arrays.
 */
final class JsonConversions {

    private JsonConversions() {
    }

    static String serialize(Map<String, Object> event) throws JSONException {
        // The JSONException comes from JSONObject.put, which rejects a NaN or infinite number.
        return toJson(event).toString();
    }

    /** null stays null. */
    static String serializeParams(Map<String, String> params) {
        return params == null ? null : new JSONObject(params).toString();
    }

    /** null stays null. */
    static Map<String, String> deserializeParams(String json) throws JSONException {
        if (json == null) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        Map<String, String> params = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString returns the text of a non-string value instead of failing, so every value
            // in the result is a String.
            params.put(key, object.getString(key));
        }
        return params;
    }

    /** A stored payload (UTF-8 JSON object) as a map of plain values, maps and lists. */
    static Map<String, Object> toMap(byte[] payload) throws JSONException {
        // The bytes are read as UTF-8, and a payload that is not a JSON object throws
        // JSONException.
        return toMap(new JSONObject(new String(payload, StandardCharsets.UTF_8)));
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // fromJson unwraps each value and calls back into this method for nested objects.
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through unchanged; JSONObject.NULL, the parser's
        // marker for a JSON null, becomes a Java null.
        return value == JSONObject.NULL ? null : value;
    }

    private static JSONObject toJson(Map<?, ?> map) throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // String.valueOf turns every key into text, so the key 1 is stored as "1" and a null
            // key as "null".
            object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
        }
        return object;
    }

    private static Object wrap(Object value) throws JSONException {
        if (value == null) {
            // A Java null is written as JSONObject.NULL, because putting a plain null would remove
            // the key instead of storing a JSON null.
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            // Any Collection, a Set included, becomes an array in its iteration order.
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        // All other values go to JSONObject.put unchanged.
        return value;
    }
}
