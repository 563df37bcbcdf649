package analytics3;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns the events' extension maps (name to key/value map) into one JSON object.
 */
final class MapConverter {

    private MapConverter() {
    }

    static JSONObject convert(Map<String, Map<String, String>> extensions) {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Map<String, String>> entry : extensions.entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : new JSONObject(entry.getValue()));
            } catch (org.json.JSONException ignored) {
                // Only a null key fails, and such an entry is left out.
            }
        }
        return object;
    }
}
