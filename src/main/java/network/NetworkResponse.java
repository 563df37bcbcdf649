/*
 * Carries either an answer or a failure, told apart by the constructor that made it. A failure has
 * code -1, no headers, no body and the exception.
 */
package network;

import java.util.Collections;
import java.util.Map;

/**
 * The answer to a NetworkRequest: a status code, headers and body, or the exception that kept the
 * request from being answered. Successful means a 2xx status.
 */
public class NetworkResponse {
    private final NetworkRequest request;
    private final int code;
    private final Map<String, String> headers;
    private final String body;
    private final Exception exception;

    public NetworkResponse(NetworkRequest request, int code, Map<String, String> headers, String body) {
        this.request = request;
        this.code = code;
        // Unlike the empty map on the failure path, a given map is kept as passed, not copied.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.body = body;
        this.exception = null;
    }

    public NetworkResponse(NetworkRequest request, Exception exception) {
        this.request = request;
        // -1 lies outside 200 to 299, so a failed request never counts as successful.
        this.code = -1;
        this.headers = Collections.emptyMap();
        this.body = null;
        this.exception = exception;
    }

    public NetworkRequest getRequest() {
        return request;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null && code >= 200 && code < 300;
    }

    /**
     * Returns the exception's class name and message if there is one, null for a 2xx answer, and
     * otherwise "HTTP " and the code, so a 404 gives "HTTP 404".
     */
    public String getErrorMessage() {
        if (exception != null) {
            return exception.getClass().getName() + ": " + exception.getMessage();
        }
        return isSuccessful() ? null : "HTTP " + code;
    }

    /** Request, status, headers and body, for logs. */
    public String getDetails() {
        return "request=" + request + ", code=" + code + ", headers=" + headers + ", body=" + body;
    }
}
