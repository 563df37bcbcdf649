package com.navercorp.nelo2.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the log sender: init sets up the instance, and each log call queues one event
 * that the LogSendThread hands to the instance's Transport.
 */
public class NeloLog {
    private static final String TAG = "[NELO2]";
    private static final String DEFAULT_INSTANCE = "default";

    private static final Map<String, NeloHandle> handles = new ConcurrentHashMap<>();
    private static final Map<String, Transport> transports = new ConcurrentHashMap<>();
    private static LogSendThread sendThread;

    /**
     * A later call replaces the settings; the one send thread is started by the first call.
     *
     * @param reportServer base URL of the log collector
     */
    public static synchronized void init(Context context, String reportServer, String projectName,
                                         String projectVersion) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NeloHandle handle = new NeloHandle(DEFAULT_INSTANCE, appContext, reportServer, projectName, projectVersion);
        transports.put(DEFAULT_INSTANCE, new Transport(handle));
        handles.put(DEFAULT_INSTANCE, handle);
        if (sendThread == null) {
            sendThread = new LogSendThread(new LogQueue());
            sendThread.setName("nelo2-send");
            sendThread.setDaemon(true);
            sendThread.start();
        }
    }

    static Transport getTransport(String instanceName) {
        return instanceName == null ? null : transports.get(instanceName);
    }

    public static void error(Throwable throwable, String errorCode, String message) {
        put("ERROR", throwable, errorCode, message);
    }

    public static void warn(Throwable throwable, String errorCode, String message) {
        put("WARN", throwable, errorCode, message);
    }

    public static void info(Throwable throwable, String errorCode, String message) {
        put("INFO", throwable, errorCode, message);
    }

    public static void debug(Throwable throwable, String errorCode, String message) {
        put("DEBUG", throwable, errorCode, message);
    }

    /**
     * Before init there is nowhere to send to, so the event is dropped.
     */
    private static void put(String logLevel, Throwable throwable, String errorCode, String message) {
        NeloHandle handle = handles.get(DEFAULT_INSTANCE);
        LogSendThread thread = sendThread;
        if (handle == null || thread == null) {
            Log.w(TAG, "NeloLog.init() has not been called; log dropped: " + message);
            return;
        }
        thread.getLogQueue().put(new NeloEvent(handle, logLevel, errorCode, message, throwable));
    }
}
