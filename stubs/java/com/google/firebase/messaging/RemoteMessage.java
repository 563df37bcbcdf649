// A stand-in for Firebase Cloud Messaging's RemoteMessage, written from its callers in this project:
// one received message, made from the extras Firebase delivers it with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new LinkedHashMap<>();

    /** The extras' string values are the message's data, less Firebase's own keys. */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
    }

    /** The message's data payload. */
    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
