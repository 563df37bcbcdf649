/*
 * Holds one immutable request: the URL joined from base and path, a copy of the headers, a
 * non-null body and fixed timeouts.
 */
package network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request of the UTS event logger: the server's base URL plus a path, optional headers
 * and a text body. Timeouts are in milliseconds.
 */
public class NetworkRequest {
    private static final long DEFAULT_TIMEOUT_MS = 10_000L;

    private final String url;
    private final Map<String, String> headerFields;
    private final String body;
    private final long connectTimeout;
    private final long readTimeout;

    public NetworkRequest(String baseUrl, String path, Map<String, String> headerFields, String body) {
        // Plain concatenation: base "a/" and path "b" give "a/b"; no slash is added or removed,
        // and a null path leaves the base alone.
        this.url = path == null ? baseUrl : baseUrl + path;
        // The headers are copied and wrapped, so later changes to the caller's map do not reach
        // the request, and a null map becomes empty.
        this.headerFields = headerFields == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(headerFields));
        this.body = body == null ? "" : body;
        // Both timeouts are always 10 seconds, since no constructor takes other values.
        this.connectTimeout = DEFAULT_TIMEOUT_MS;
        this.readTimeout = DEFAULT_TIMEOUT_MS;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaderFields() {
        return headerFields;
    }

    public String getBody() {
        return body;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    @Override
    public String toString() {
        return "NetworkRequest{url=" + url + "}";
    }
}
