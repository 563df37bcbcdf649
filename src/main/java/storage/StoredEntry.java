package storage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One stored event: its row id and the serialized event (UTF-8 JSON).
 */
public class StoredEntry {
    private final long id;
    private final byte[] payload;

    public StoredEntry(long id, byte[] payload) {
        this.id = id;
        this.payload = payload;
    }

    public long getId() {
        return id;
    }

    public byte[] getPayload() {
        return payload;
    }

    /** Each entry's payload as a JSON object; null entries and unreadable payloads are left out. */
    public static List<JSONObject> toJsonList(List<StoredEntry> entries) {
        List<JSONObject> list = new ArrayList<>();
        for (StoredEntry entry : entries) {
            if (entry == null || entry.payload == null) {
                continue;
            }
            try {
                list.add(new JSONObject(new String(entry.payload, StandardCharsets.UTF_8)));
            } catch (JSONException ignored) {
            }
        }
        return list;
    }
}
