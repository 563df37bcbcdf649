/*
 * Static entry point that checks arguments on the caller's thread and queues the real work on a
 * shared executor, where one lazily built instance owns the event delivery manager, the dispatcher
 * and the impression manager. initAsync queues initInternal, which sets up the EventTracker,
 * builds the instance and starts delivery; instance-dependent calls that arrive before then fail
 * ensureInitialized and are only logged. Each logged event is stamped with the time of the call,
 * checked against its scope's session event limit, serialized to UTF-8 JSON and offered to the
 * dispatcher. Pause and resume events also stop and restart delivery, and resume or identity
 * events first flush pending impressions.
 */
package analytics3;

import android.content.Context;
import android.text.TextUtils;

import events.AppPauseEvent;
import events.AppResumeEvent;
import events.IdentityEvent;
import logevent.EssentialEvent;
import logevent.EventFactory;
import logevent.LogEvent;
import network.DefaultNetworkClient;
import network.NetworkClient;
import reporting.ErrorReporter;
import utils.Clock;
import utils.Log;
import utils.ThreadPools;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * Entry point of the UTS event logger.
 */
public class Uts {

    private final static String LOG_TAG = "p";

    private final static Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Runs the queued work of logEvent, setMid, setRegion, clearMid and initAsync.
     */
    private static final Executor executor = ThreadPools.getInstance().getExecutor();

    /**
     * Supplies both the timestamps that logEvent captures and the time source of the impression
     * manager.
     */
    private static final Clock clock = System::currentTimeMillis;

    /**
     * Assigned only in initInternal and reset to null when initialization fails; while it is null,
     * ensureInitialized throws.
     */
    private static Uts instance = null;

    /**
     * Thrown by ensureInitialized; each caller of that method here catches it and logs the message
     * instead of letting it escape.
     */
    public static class NotInitializedException extends RuntimeException {
        @Override
        public String getMessage() {
            return "UTS.init() must be called.";
        }
    }


    /**
     * Context associated with the UTS.
     */
    private final Context context;

    /**
     * Checks if application is foreground or not.
     */
    private final AtomicBoolean isForeground = new AtomicBoolean(false);

    // Controls concurrent state machine for UTS dependencies.
    private final Object lock = new Object();

    /**
     * Creates a new instance of UTS context.
     *
     * @param context         Application context.
     * @param networkClient   Network client used for HTTP queries.
     * @param logCacheMaxSize Maximum size of the log cache.
     */
    private Uts(Context context, NetworkClient networkClient, int logCacheMaxSize) {
        Log.apiDebug("UTS_API", "_uts_debug_UTS_start");

        this.context = context;
        this.networkClient = networkClient;
        // The delivery manager is built first because the dispatcher below takes it as its store;
        // neither runs until start() starts them.
        this.eventStore = new EventDeliveryManager(context,
                UtsConfig.getServerUrl(),
                UtsConfig.getEventPath(),
                UtsConfig.getSettingsPath(),
                networkClient,
                logCacheMaxSize);

        Log.info(LOG_TAG, "event delivery is started.");

        this.dispatcher = new EventDispatcher(context, eventStore);

        Log.info(LOG_TAG, "event dispatcher is started.");

        Log.apiDebug("UTS_API", "_uts_debug_UTS_end");
    }

    /**
     * Returns at once; the actual clearing happens later on the executor through clearMidSync.
     */
    public static void clearMid() {
        Log.debug(LOG_TAG, "call clearMID");
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    clearMidSync();
                }
            });
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to clearMID : " + e.getMessage());
        }
    }

    /**
     * Logs the event.
     * After this call, event will be delivered into log collector server.
     *
     * @param logEvent event which will be logged.
     * @throws IllegalArgumentException if log event is {@code null} in a non-release build.
     */
    public static void logEvent(LogEvent logEvent) {

        Log.debug(LOG_TAG, "call logEvent");

        if (logEvent == null) {
            if (UtsConfig.isDebug()) {
                throw new IllegalArgumentException("logEvent");
            }
            Log.debug(LOG_TAG, "logEvent is invalid");
            return;
        }
        // The time is taken on the caller's thread, so a delay in the executor queue does not
        // shift the event's timestamp.
        Long timestamp = clock.currentTimeMillis();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logEventInternal(timestamp, logEvent);
            }
        });

    }

    /**
     * Checks the session event limit, serializes the event and offers it to the dispatcher.
     *
     * @param timestamp time at which the event was logged.
     * @param logEvent  event which will be dispatched.
     */
    private void dispatchEvent(Long timestamp, LogEvent logEvent) {

        EventTracker tracker = EventTracker.getInstance();
        try {
            // update UTS session states for resume and identity events.
            updateSessionState(logEvent);

            // Essential events bypass the limit check, so they are never skipped or replaced here.
            if (!(logEvent instanceof EssentialEvent)) {
                events.SessionScope scope = logEvent.getSessionScope();
                SessionInfo.SessionStatus eventSessionStatus = tracker.getEventSession(scope);

                // check if exceeds limits of events recordable per session.
                switch (eventSessionStatus) {
                    case SKIP:
                        Log.debug(LOG_TAG, "Skip event, exceed SESSION_EVENT_LIMIT:" + SessionInfo.sessionEventLimit);
                        // Returning here also skips the inner try, so a skipped pause or resume
                        // event neither stops nor restarts delivery.
                        return;

                    case SEND_SYSTEM_EVENT:
                        Log.debug(LOG_TAG, "Send LogEventSystem, reach SESSION_EVENT_LIMIT:" + SessionInfo.sessionEventLimit);
                        // At the limit the caller's event is swapped for a system event in the
                        // same scope. That replacement is what gets serialized, dispatched and
                        // passed to handleLifecycleEvent below.
                        logEvent = new EventFactory.Builder().withScope(scope).withCode("TOO_MANY_RECORDS_PER_SESSION").build();

                        break;

                    case NORMAL:
                    default:
                        break;
                }
            }

            // Identity fields are stored on the tracker before the payload below is built.
            if (logEvent instanceof IdentityEvent) {
                IdentityEvent identityEvent = (IdentityEvent) logEvent;
                tracker.setIdentity(
                        identityEvent.getUserId(),
                        identityEvent.getCountry(),
                        identityEvent.getUserName(),
                        identityEvent.getUserType());
            }

            // build the event payload.
            Map<String, Object> event = tracker.buildEventMap(timestamp, logEvent);

            // serialize to string
            try {
                byte[] rawEvent = JsonConversions.serialize(event).getBytes(UTF8);
                // The Event carries the possibly replaced LogEvent along with its raw bytes.
                dispatcher.offerEvent(new Event(logEvent, rawEvent));
            } catch (JSONException e) {
                Log.debug(LOG_TAG, "Serialize failed: " + e.getMessage());

                tracker.getEventCount(logEvent.getSessionScope());
                // Rethrowing hands the failure to the outer catch, which logs it; the event is not
                // offered to the dispatcher.
                throw new RuntimeException(e);
            } finally {
                // Runs whether or not serialization succeeded, so a pause event is offered to the
                // dispatcher before onAppPause stops it.
                handleLifecycleEvent(logEvent);
            }

        } catch (Exception e) {
            Log.errorWithThrowable(LOG_TAG, "failed to offer event to dispatcher.", e);
        }
    }

    /**
     * Pauses the UTS, all affected components like: timers, executors, schedulers etc...
     */
    static void onAppPause() {
        Log.apiDebug("UTS_API", "_uts_debug_onAppPause");
        try {
            ensureInitialized();
            Log.debug(LOG_TAG, "onAppPause");
            // The flag change and the stop happen under the instance lock, so they cannot
            // interleave with the start in onAppResume.
            synchronized (instance.lock) {
                instance.isForeground.set(false);

                // stopUts also takes the Uts.class monitor, nested inside the instance lock in the
                // same order that start() uses.
                stopUts();
            }
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to onAppPause : " + e.getMessage());
        }
    }

    /**
     * Resumes UTS, all paused components are started again.
     */
    static void onAppResume() {
        Log.apiDebug("UTS_API", "_uts_debug_onAppResume");

        try {
            ensureInitialized();
            // Delivery is started before the foreground flag is set, under the same lock that
            // onAppPause takes.
            synchronized (instance.lock) {
                start();
                instance.isForeground.set(true);
            }

            EventTracker tracker = EventTracker.getInstance();
            // The session start time is recorded only while the tracker reports that no session
            // has started.
            if (!tracker.isSessionStarted()) {
                instance.onAppStart();
            }

            Log.debug(LOG_TAG, "onAppResume");
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to onAppResume : " + e.getMessage());
        }
    }

    /**
     * Records the session start time.
     */
    private void onAppStart() {
        Log.apiDebug("UTS_API", "_uts_debug_onAppStart");
        try {
            EventTracker.getInstance().sessionStartTime = System.currentTimeMillis();
            Log.debug(LOG_TAG, "onAppStart");
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to onAppStart : " + e.getMessage());
        }
    }


    /**
     * Clears the tracker's user id only when a machine id is present; failures are logged, not
     * thrown.
     */
    static void clearMidSync() {
        Log.apiDebug("UTS_API", "_uts_debug__clearMID");
        try {
            EventTracker tracker = EventTracker.getInstance();
            if (tracker.getMachineId() != null) {
                Log.debug(LOG_TAG, "clearMID");
                tracker.setUserId(null);
            }
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to clearMID : " + e.getMessage());
        }
    }

    /**
     * Sets the Machine ID.
     *
     * @param mid Machine ID string.
     * @throws IllegalArgumentException if `mid` is empty in a non-release build.
     */
    public static void setMid(final String mid) {
        Log.debug(LOG_TAG, "call setMID");

        if (TextUtils.isEmpty(mid)) {
            if (UtsConfig.isDebug()) {
                throw new IllegalArgumentException("mid");
            }
            Log.debug(LOG_TAG, "mid is invalid.");
            return;
        }
        try {
            // The tracker is updated later on the executor by applyMid, which does nothing when
            // the value is unchanged.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    applyMid(mid);
                }
            });
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to setMID : " + e.getMessage());
        }

    }

    /**
     * Sets the Device Region string.
     *
     * @param region Device region string.
     */
    public static void setRegion(final String region) {

        Log.debug(LOG_TAG, "call setRegion");

        // Same rule as setMid: a null or empty region throws outside RELEASE and is otherwise
        // dropped without queueing anything.
        if (TextUtils.isEmpty(region)) {
            if (UtsConfig.isDebug()) {
                throw new IllegalArgumentException("region");
            }
            Log.debug(LOG_TAG, "region is invalid");
            return;
        }

        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    applyRegion(region);
                }
            });
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to setRegion : " + e.getMessage());
        }
    }

    private Uts() {
        this.context = null;
        this.eventStore = null;
        this.dispatcher = null;
        this.networkClient = null;
    }

    /**
     * Throws if UTS has not been initialized.
     */
    private static synchronized void ensureInitialized() {
        // Synchronized on Uts.class, the same monitor that start and stopUts hold, so this check
        // waits while either of them is running.
        if (instance == null) {
            throw new NotInitializedException();
        }
    }

    /**
     * Initializes the UTS asynchronously with the default log cache size.
     *
     * @param context    Context of current application.
     * @param tenantId   Tenant ID for the collector server.
     * @param appName    Name of client application.
     * @param appBundle  Bundle ID of client application.
     * @param appEdition Edition of client application.
     * @param releaseChannel Release channel of the build.
     * @param customId   Custom id of the client.
     * @param networkClient Network client, or {@code null} for the default one.
     * @param config     Device configuration.
     * @throws NullPointerException     if `context`, `tenantId` or `appName` is {@code null}.
     * @throws IllegalArgumentException if an argument is invalid.
     */
    public static synchronized void init(
            Context context,
            String tenantId,
            String appName,
            String appBundle,
            String appEdition,
            ReleaseChannel releaseChannel,
            String customId,
            NetworkClient networkClient,
            ClientConfig config) throws NullPointerException, IllegalArgumentException {
        // 2048 is the log cache size used when the caller does not choose one.
        initAsync(context, tenantId, appName, appBundle, appEdition, releaseChannel, customId, networkClient, config, 2048);
    }

    /**
     * Checks arguments and throws on the caller's thread, but the setup itself runs later on the
     * executor. The call therefore returns before initialization finishes, and failures inside
     * initInternal never reach this caller.
     */
    public static synchronized void initAsync(
            Context context,
            String tenantId,
            String appName,
            String appBundle,
            String appEdition,
            ReleaseChannel releaseChannel,
            String customId,
            NetworkClient networkClient,
            ClientConfig config,
            int logCacheMaxSize) throws NullPointerException, IllegalArgumentException {
        if (context == null) {
            throw new NullPointerException("context");
        }

        if (tenantId == null) {
            throw new NullPointerException("utsId");
        }

        if (tenantId.isEmpty()) {
            throw new IllegalArgumentException("utsId is empty");
        }

        // tenantId may hold 1 to 50 characters: 50 passes and 51 throws.
        if (tenantId.length() > 50) {
            throw new IllegalArgumentException("utsId exceeds max length: 50");
        }

        if (appName == null) {
            throw new NullPointerException("appName");
        }

        if (appName.isEmpty()) {
            throw new IllegalArgumentException("appName is empty");
        }

        // Only an upper bound is checked; zero or negative sizes pass through to
        // EventDeliveryManager.
        if (logCacheMaxSize > 1000000) {
            throw new IllegalArgumentException("logCacheMaxSize exceeds max size. MAX SIZE = 1000000");
        }

        // The application context is kept instead of the caller's, so an activity passed in is not
        // held by the long-lived instance.
        final Context appContext = context.getApplicationContext();

        if (appContext == null) {
            throw new IllegalArgumentException("context is invalid.");
        }

        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    initInternal(appContext, tenantId, appName, appBundle, appEdition, releaseChannel, customId, networkClient, config, logCacheMaxSize);
                }
            });
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to init : " + e.getMessage());
        }
    }

    /**
     * Resume and identity events both flush pending impressions before the event itself is
     * processed; it reads through the static instance rather than through this.
     */
    private void updateSessionState(LogEvent logEvent) {
        if (logEvent instanceof AppResumeEvent) {
            instance.impressionManager.sendPendingImpressions();
        } else if (logEvent instanceof IdentityEvent) {
            instance.impressionManager.sendPendingImpressions();
        }
    }

    /**
     * Reached from the finally block in dispatchEvent, on the executor thread.
     */
    private void handleLifecycleEvent(LogEvent logEvent) {
        if (logEvent instanceof AppPauseEvent) {
            onAppPause();
        } else if (logEvent instanceof AppResumeEvent) {
            onAppResume();
        }
    }

    /**
     * On any failure the three components are stopped in reverse order, which leaves delivery off
     * rather than half started.
     */
    private static void start() {
        synchronized (Uts.class) {
            Log.info(LOG_TAG, "start uts");
            try {
                ErrorReporter.start();
                instance.eventStore.start();
                instance.dispatcher.start();
            } catch (Exception e) {
                Log.errorWithThrowable(LOG_TAG, "failed to start uts.", e);
                instance.dispatcher.stop();
                instance.eventStore.stop();
                ErrorReporter.stop();
            }
            Log.info(LOG_TAG, "uts is started.");
        }
    }

    /**
     * Stops the dispatcher, the delivery manager and the error reporter in that order; an
     * exception from one skips the rest and is only logged.
     */
    private static synchronized void stopUts() {

        Log.info(LOG_TAG, "stop uts");

        try {
            instance.dispatcher.stop();
            instance.eventStore.stop();
            ErrorReporter.stop();
        } catch (Exception e) {
            Log.errorWithThrowable(LOG_TAG, "failed to stop uts. ", e);
        }

        Log.info(LOG_TAG, "uts is stopped.");
    }

    /**
     * Delivers stored events to the server.
     */
    private final EventDeliveryManager eventStore;

    /**
     * Dispatches serialized events.
     */
    private final EventDispatcher dispatcher;

    /**
     * Built with the shared clock when the instance is constructed, but initInternal calls its
     * init only after construction.
     */
    private final ImpressionManager impressionManager = new ImpressionManager(clock);

    /**
     * Network client used by UTS.
     */
    private final NetworkClient networkClient;

    /**
     * Writes the tracker's user id only when mid differs from the current machine id, so repeating
     * the same value changes nothing.
     */
    static void applyMid(String mid) {
        try {
            EventTracker tracker = EventTracker.getInstance();
            if (!mid.equals(tracker.getMachineId())) {
                Log.debug(LOG_TAG, "setMID : " + mid);
                tracker.setUserId(mid);
                Log.apiDebug("UTS_API", "_uts_debug__setMID: " + mid);
            }
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to setMID : " + e.getMessage());
        }
    }

    /**
     * Updates the tracker's region only when it differs from the stored one.
     */
    static void applyRegion(String region) {
        Log.apiDebug("UTS_API", "_uts_debug__setRegion: " + region);
        try {
            EventTracker tracker = EventTracker.getInstance();
            if (!region.equals(tracker.getRegion())) {
                Log.debug(LOG_TAG, "region : " + region);
                tracker.setRegion(region);
            }
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to setRegion : " + e.getMessage());
        }
    }

    /**
     * A call after a successful init does nothing. The tracker must report ready before anything
     * else is built. The environment is set before the instance exists because the constructor
     * reads the server URL and paths from UtsConfig. Any failure resets the instance to null, so a
     * later init can retry, and is rethrown as IllegalStateException.
     */
    static void initInternal(
            Context context,
            String tenantId,
            String appName,
            String appBundle,
            String appEdition,
            ReleaseChannel releaseChannel,
            String customId,
            NetworkClient networkClient,
            ClientConfig config,
            int logCacheMaxSize) throws IllegalStateException {

        Log.apiDebug("UTS_API", "_uts_debug_UTS.init_start");

        if (Uts.instance != null) {
            Log.debug(LOG_TAG, "uts is already initialized");
            return;
        }
        try {
            EventTracker tracker = EventTracker.getInstance();

            // initialize the tracker with the application's settings.
            tracker.init(
                    context,
                    tenantId,
                    appName,
                    appEdition,
                    appBundle,
                    customId,
                    config);

            // initialization failed
            if (!tracker.isReady()) {
                throw new IllegalStateException("UTSContext");
            }

            UtsConfig.setEnvironment(releaseChannel);

            // sets up global logging level.
            if (releaseChannel == ReleaseChannel.RC || releaseChannel == ReleaseChannel.RELEASE) {
                Log.setLogLevel(8);
            } else {
                Log.setLogLevel(3);
            }
            // custom or default network client.
            if (networkClient == null) {
                // A null client means the default implementation; the same client object is passed
                // to both the new instance and ErrorReporter.
                networkClient = new DefaultNetworkClient();
            }

            // create a new singleton instance of UTS
            Uts.instance = new Uts(context, networkClient, logCacheMaxSize);

            Uts.instance.impressionManager.init(context);

            // start processing events.
            start();

            ErrorReporter.init(context, UtsConfig.getServerUrl(), UtsConfig.getErrorPath(), networkClient);
        } catch (Exception e) {
            Log.error(LOG_TAG, "UTS.init() is failed : " + e.getMessage());
            Uts.instance = null;
            throw new IllegalStateException(e);
        }
        Log.apiDebug("UTS_API", "_uts_debug_UTS.init_end");
    }

    /**
     * Runs on the executor; when the instance is missing or dispatch fails, the event is dropped
     * with a log line and nothing reaches the original caller.
     */
    static void logEventInternal(Long timestamp, LogEvent logEvent) {
        try {
            ensureInitialized();
            if (UtsConfig.isDebug()) {
                Log.apiDebug("UTS_API", "_uts_debug__logEvent: " + logEvent);
            }
            Log.debug(LOG_TAG, "logEvent: " + logEvent.getName());
            Uts.instance.dispatchEvent(timestamp, logEvent);
        } catch (Exception e) {
            Log.error(LOG_TAG, "failed to logEvent : " + e.getMessage());
        }
    }

}
