/*
 * Sends each request over a new HttpURLConnection and turns the outcome into a NetworkResponse.
 * get and post both go through execute. execute sets the method, the request's timeouts and its
 * headers, and writes the UTF-8 body only for POST. It then reads the status, the first value of
 * each header and the body. Any exception along the way becomes a response that holds it, and the
 * connection is disconnected in every case.
 */
package network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NetworkClient on HttpURLConnection, used when the app passes none.
 */
public class DefaultNetworkClient implements NetworkClient {

    @Override
    public NetworkResponse get(NetworkRequest networkRequest) {
        return execute(networkRequest, "GET");
    }

    @Override
    public NetworkResponse post(NetworkRequest networkRequest) {
        return execute(networkRequest, "POST");
    }

    private NetworkResponse execute(NetworkRequest request, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(method);
            // The timeouts are longs narrowed to int milliseconds; NetworkRequest always sets
            // 10000, well within range.
            connection.setConnectTimeout((int) request.getConnectTimeout());
            connection.setReadTimeout((int) request.getReadTimeout());
            for (Map.Entry<String, String> header : request.getHeaderFields().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes back under a null key, so it is skipped, as is any header
                // with an empty value list; only the first value of a repeated header is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // Codes of 400 and up carry their body on the error stream, which can be null; in that
            // case body stays null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? null : readAll(in);
            return new NetworkResponse(request, code, headers, body);
        } catch (Exception e) {
            return new NetworkResponse(request, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decodes the whole body as UTF-8, whatever charset the Content-Type header names.
            return out.toString("UTF-8");
        }
    }
}
