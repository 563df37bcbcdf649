/*
 * Sends error reports from static state. init stores the target and client, and start creates a
 * single background thread. report queues a JSON body to be posted on that thread, holding the
 * type, message, stack, app package and time. stop shuts the thread down, and reports are dropped
 * again until start. Every method is synchronized on the class.
 */
package reporting;

import android.content.Context;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import network.NetworkClient;
import network.NetworkRequest;
import utils.Log;

/**
 * Reports the UTS event logger's own failures to the collector's error path. Reports are sent on a
 * background thread while the reporter is started (after init); otherwise they are dropped.
 */
public final class ErrorReporter {
    private static final String TAG = "UTS.ErrorReporter";

    private static String url;
    private static String path;
    private static NetworkClient networkClient;
    private static String packageName;
    /**
     * Null while stopped; report checks it to decide whether to drop a report.
     */
    private static ExecutorService executor;

    private ErrorReporter() {
    }

    public static synchronized void init(Context context, String url, String path, NetworkClient client) {
        ErrorReporter.url = url;
        ErrorReporter.path = path;
        ErrorReporter.networkClient = client;
        ErrorReporter.packageName = context.getPackageName();
    }

    public static synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public static synchronized void stop() {
        if (executor != null) {
            // shutdown lets queued reports finish but takes no new ones; the field is then cleared
            // so the next start makes a new executor.
            executor.shutdown();
            executor = null;
        }
    }

    public static synchronized void report(String type, String message, String stackTrace) {
        if (executor == null || networkClient == null) {
            return;
        }
        // Copied into locals so the queued task uses the values of report time, even if init runs
        // again before the task does.
        final NetworkClient client = networkClient;
        final String baseUrl = url;
        final String errorPath = path;
        final String app = packageName;
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("type", type);
                body.put("message", message);
                body.put("stack", stackTrace);
                body.put("app", app);
                body.put("time", System.currentTimeMillis());
                // The response is not checked, so a rejected post goes unlogged; only exceptions
                // thrown in this block reach the debug log.
                client.post(new NetworkRequest(baseUrl, errorPath, null, body.toString()));
            } catch (Exception e) {
                Log.debug(TAG, "report failed: " + e.getMessage());
            }
        });
    }
}
