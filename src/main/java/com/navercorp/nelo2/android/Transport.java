package com.navercorp.nelo2.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the events of one instance to its collector: each event is one POST of its JSON to the
 * collector's "_store" path.
 */
class Transport {
    private static final int TIMEOUT_MS = 10_000;

    private final NeloHandle handle;

    Transport(NeloHandle handle) {
        this.handle = handle;
    }

    String getStoreUrl() {
        String server = handle.reportServer;
        return server.endsWith("/") ? server + "_store" : server + "/_store";
    }

    /**
     * Throws when the event can't be delivered (no connection, or an answer other than 2xx); the
     * event is then lost, as LogSendThread only logs the failure.
     */
    public void sendNeloEvent(NeloEvent event) throws Exception {
        byte[] body = event.toJson().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(getStoreUrl()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                in.close();
            }
            if (code < 200 || code >= 300) {
                throw new IOException("log collector answered " + code);
            }
        } finally {
            connection.disconnect();
        }
    }
}
