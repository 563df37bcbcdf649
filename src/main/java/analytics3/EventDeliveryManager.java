/*
 * Buffers tracking events in one DeliveryQueue per event type and sends them to a server from a
 * single background thread. enqueueEvent filters each event against the current TrackingConfig,
 * stores its bytes in the queue for its type and records the type in pendingEvents, which sets the
 * order in which DeliveryTask drains the queues. DeliveryTask waits on wakeCondition until some
 * queue holds data and the network is up, consumes one queue through its sendBatch callback, and
 * then reschedules itself; wakeUp signals it early when shouldFlush finds an interval or size
 * threshold met. start must run before anything is delivered, and stop ends the thread and hands
 * the queues to a background flush.
 */
package analytics3;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import network.NetworkClient;
import network.NetworkRequest;
import network.NetworkResponse;
import reporting.ErrorReporter;
import storage.StoredEntry;
import util.Backoff;
import utils.Log;
import util.NetworkMonitor;

/**
 * Manages flow of events to target service.
 */
class EventDeliveryManager {
    private static final String TAG = "UTS." + EventDeliveryManager.class.getSimpleName();

    /**
     * Android application context.
     */
    private final Context context;

    /**
     * Base server URL; eventUrl and settingsUrl are the paths passed with it in each
     * NetworkRequest, the first for event POSTs and the second for the settings GET.
     */
    private final String url;
    private final String eventUrl;
    private final String settingsUrl;

    /**
     * Client used to send events.
     */
    private final NetworkClient networkClient;

    /**
     * Queues for storing outgoing events, one per event type.
     */
    private final DeliveryQueue[] deliveryQueues;

    /**
     * UTS Settings
     */
    private volatile TrackingConfig settings;

    /**
     * Time of the last successful delivery.
     */
    private long lastFetchTime;
    /**
     * lock and wakeCondition pair the delivery thread's timed wait in awaitSignal with the signal
     * in wakeUp; both sides take the lock interruptibly.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition wakeCondition = lock.newCondition();
    /**
     * The executor used to deliver events in the background.
     */
    private ScheduledExecutorService executor;

    /**
     * Order in which the event types are flushed.
     */
    private final ArrayDeque<DeliveryQueue.EventType> pendingEvents = new ArrayDeque<>();

    /**
     * Checked by DeliveryTask's wait loop, and through the listener set in start it calls wakeUp
     * when the network returns.
     */
    private NetworkMonitor networkMonitor;

    /**
     * Constructor.
     * Initializes the deliverey queue, but does not start event delivery.
     * 
     * @param context       Android application context.
     * @param url           URL of the target server.
     * @param eventUrl      path used for sending events.
     * @param settingsUrl   path used for fetching settings.
     * @param client        client for sending requests to target server.
     * @param queueCapacity capacity of each delivery queue.
     */
    public EventDeliveryManager(final Context context,
                                final String url,
                                final String eventUrl,
                                final String settingsUrl,
                                final NetworkClient client,
                                final int queueCapacity) {
        // A null context, URL, event path or client fails at once with NullPointerException, and
        // any failure while building the queues is rethrown as IllegalArgumentException.
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (url == null || eventUrl == null) {
            throw new NullPointerException("url");
        }
        if (client == null) {
            throw new NullPointerException("networkClient");
        }

        this.context = context;
        this.url = url;
        this.eventUrl = eventUrl;
        this.settingsUrl = settingsUrl;
        this.networkClient = client;

        // Each queue is stored at the index its EventType reports, which is how queueSize,
        // takeNextEvent and enqueueEvent find a queue by type.
        DeliveryQueue.EventType[] eventTypes = DeliveryQueue.EventType.values();

        this.deliveryQueues = new DeliveryQueue[eventTypes.length];
        try {
            for (DeliveryQueue.EventType eventType : eventTypes) {
                deliveryQueues[eventType.getIndex()] = new DeliveryQueue(context, eventType, queueCapacity);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("deliveryQueues", e);
        }

        // Default settings apply until a settings fetch succeeds, and a lastFetchTime of 0 makes
        // the first interval check in shouldFlush measure from the epoch.
        this.settings = new TrackingConfig();
        this.lastFetchTime = 0;
        // A null executor is the stopped state that start, stop and scheduleTask test.
        this.executor = null;

        this.networkMonitor = new NetworkMonitor(context);
    }

    /**
     * Flushing is never wanted when it is disabled. It is wanted when at least getFlushIntervalSec
     * seconds have passed since the last successful consume. Otherwise it is wanted only when the
     * queue at the head of the pending order holds at least getFlushSize entries.
     */
    private boolean shouldFlush() {
        if (!settings.isFlushEnabled()) {
            return false;
        }
        // Elapsed time is cut to whole seconds. With an interval of 60, 59,999 ms gives 59 and
        // falls through to the size test, while 60,000 ms gives 60 and returns true.
        if ((System.currentTimeMillis() - lastFetchTime) / 1000 >= settings.getFlushIntervalSec()) {
            return true;
        }

        try {
            // Peeks without removing, so the delivery thread still finds the same type at the head
            // of pendingEvents.
            DeliveryQueue.EventType eventType = takeNextEvent(false);
            return (queueSize(eventType) >= settings.getFlushSize());
        } catch (Exception e) {
            Log.error(TAG, "failed to peekFirst in taskQueue ", e);
            ErrorReporter.report(e.getClass().getName(), e.getMessage(),
                            Log.stackTraceOf(new Throwable()));
            return true;
        }
    }

    /**
     * Called for instant events and when the network returns; any exception, including an
     * interrupt while taking the lock, is swallowed.
     */
    private void wakeUp() {
        try {
            if (shouldFlush()) {
                lock.lockInterruptibly();
                try {
                    // A Condition does not remember signals. If the delivery thread is not yet
                    // waiting, this signal is lost and its next wait ends at the 30 second timeout
                    // instead.
                    wakeCondition.signal();
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception e) {
        }
    }

    private int queueSize(DeliveryQueue.EventType eventType) {
        return deliveryQueues[eventType.getIndex()].size();
    }

    /**
     * Replaces the settings with the ones parsed from the given JSON content.
     */
    private void updateSettings(String settingsJsonContent) {
        // A body of two characters or fewer, such as "{}", is skipped and the current settings
        // stay, as they also do when parsing fails.
        if (settingsJsonContent != null && settingsJsonContent.length() > 2) {
            try {
                // Assigning a new object to the volatile field lets other threads see the whole
                // new config at once.
                settings = TrackingConfig.fromJson(settingsJsonContent);
                Log.debug(TAG, "updateSettings : " + settings.toString());
            } catch (Exception e) {
                Log.debug(TAG, "updateSettings failed : " + e.getMessage());
            }
        }
    }

    /**
     * Puts a type at the head of the flush order unless it is already there, so a failed consume
     * retries the same queue next without stacking duplicates.
     */
    private void prependEvent(DeliveryQueue.EventType eventType) {
        synchronized (pendingEvents) {
            if (pendingEvents.isEmpty() || pendingEvents.getFirst() != eventType) {
                pendingEvents.addFirst(eventType);
            }
        }
    }

    /**
     * Adds a type at the tail unless the tail already holds it. Appending EVENT, EVENT, ANONYMOUS,
     * EVENT yields [EVENT, ANONYMOUS, EVENT].
     */
    private void appendEvent(DeliveryQueue.EventType eventType) {
        synchronized (pendingEvents) {
            if (pendingEvents.isEmpty() || pendingEvents.getLast() != eventType) {
                pendingEvents.add(eventType);
            }
        }
    }

    /**
     * Waits at most 30 seconds and returns the same way whether it was signalled, timed out or
     * woke spuriously, so the caller's loop must re-check its conditions; an interrupt propagates
     * as InterruptedException.
     */
    private void awaitSignal() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            wakeCondition.await(30L, TimeUnit.SECONDS);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Called before each wait, so the order built from earlier enqueues is dropped and
     * takeNextEvent rebuilds it after waking.
     */
    private void clearPendingEvents() {
        synchronized (pendingEvents) {
            pendingEvents.clear();
        }
    }

    /**
     * Polls the head of the flush order when poll is true and peeks it otherwise. An empty order
     * is first seeded with the first non-empty queue in EventType declaration order. The result is
     * null when every queue is empty.
     */
    private DeliveryQueue.EventType takeNextEvent(boolean poll) {
        synchronized (pendingEvents) {
            if (pendingEvents.isEmpty()) {
                for (DeliveryQueue.EventType eventType : DeliveryQueue.EventType.values()) {
                    if (!deliveryQueues[eventType.getIndex()].isEmpty()) {
                        pendingEvents.add(eventType);
                        break;
                    }
                }
            }
            Log.debug(TAG, ">>>>>>> getTask : " + pendingEvents.size());

            return (poll ? pendingEvents.pollFirst() : pendingEvents.peekFirst());
        }
    }

    /**
     * Sends a GET with an empty body. A non-successful response is ignored and keeps the current
     * settings, while a null response throws, which SettingsUpdateTask logs.
     */
    private void fetchSettings() throws Exception {
        NetworkRequest request = new NetworkRequest(this.url, this.settingsUrl, null, "");
        NetworkResponse response = this.networkClient.get(request);
        if (response != null) {
            if (response.isSuccessful()) {
                Log.debug(TAG, "getUTSSettings is success!");
                updateSettings(response.getBody());
            }
        } else {
            throw new RuntimeException("networkResponse is null.");
        }
    }

    private boolean areQueuesEmpty() {
        for (DeliveryQueue queue : deliveryQueues) {
            if (!queue.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private boolean isNetworkAvailable() {
        return networkMonitor.isNetworkAvailable();
    }

    /**
     * Schedules the task after delayTime milliseconds. With no executor, or a shut-down one, the
     * task is dropped with only a log line, and this is how DeliveryTask's self-rescheduling ends
     * after stop.
     */
    private void scheduleTask(Runnable task, long delayTime) {
        if (task != null) {
            if (executor == null || executor.isShutdown()) {
                Log.debug(TAG, "scheduleTask : executor is shutdown.");
            } else {
                try {
                    this.executor.schedule(task, delayTime, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                }
            }
        }
    }

    public void start() {
        try {
            // The listener is replaced on every call, even when the executor already exists and
            // the method returns early below.
            networkMonitor.setListener(new NetworkMonitor.Listener() {
                @Override
                public void onNetworkLost() {
                }

                @Override
                public void onNetworkAvailable() {
                    wakeUp();
                }
            });

            if (executor != null) {
                Log.debug(TAG, "delivery executor is not terminated");
                return;
            }

            // One thread runs all scheduled tasks in turn, so while DeliveryTask is blocked in
            // awaitSignal no other task on this executor can run.
            this.executor = Executors.newSingleThreadScheduledExecutor();

            // Delivery starts after one second, and the settings fetch, when needed, is set for
            // 100 ms so it runs first on the single thread.
            scheduleTask(new DeliveryTask(), 1000);

            if (settings.hasNoMinRequiredVersion()) {
                scheduleTask(new SettingsUpdateTask(), 100);
            }
        } catch (Exception ignored) {
        }

        Log.debug(TAG, "event delivery started!");
    }

    /**
     * The order is fixed. The network listener is detached so no wakeUp arrives, the delivery
     * thread is interrupted and briefly awaited, and the executor is cleared. Only then is every
     * queue flushed on a separate thread.
     */
    public void stop() {
        if (executor == null) {
            Log.warn(TAG, "event delivery is already closed");
            return;
        }

        try {
            networkMonitor.setListener(null);
            networkMonitor.stop();

            // shutdownNow interrupts a DeliveryTask blocked in awaitSignal. Its interrupt path
            // tries to reschedule, and scheduleTask drops the task because the executor is shut
            // down or already null.
            executor.shutdownNow();
            executor.awaitTermination(60, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        } finally {
            this.executor = null;
        }

        try {
            new QueueFlusher().flushAsync();
        } catch (Exception ignored) {
        }

        Log.debug(TAG, "event delivery stopped.");
    }

    /**
     * Runs one settings fetch; a failure is only logged and the current settings stay in place.
     */
    class SettingsUpdateTask implements Runnable {
        @Override
        public void run() {
            try {
                fetchSettings();
            } catch (Exception e) {
                Log.debug(TAG, "getUTSSettings failed: " + e.getMessage());
            }
        }
    }

    /**
     * Delivery loop that reschedules itself. Each run waits for data and a network, consumes one
     * queue and schedules the next run: 1 s after success, 500 ms after finding the chosen queue
     * empty, or after the backoff delay when consume is interrupted. It is also the
     * DeliveryListener whose sendBatch sends each batch.
     */
    class DeliveryTask implements Runnable, DeliveryQueue.DeliveryListener {
        private DeliveryQueue.EventType currentEventType;
        private Backoff backoff = new Backoff(5000L, 3.0F, 300000L);

        public DeliveryTask() {
        }

        @Override
        public void sendBatch(List<StoredEntry> entryList) throws Exception {
            // An empty conversion result returns normally without building or sending a request.
            List<JSONObject> jsonList = StoredEntry.toJsonList(entryList);
            if (jsonList.size() == 0) return;

            String content = buildRequestContent(jsonList);
            Log.debug(TAG, "send event request: " + content);
            sendRequest(content);
        }

        @Override
        public void run() {
            if (executor.isShutdown()) return;

            Log.debug(TAG, "isEmptyQueues() = " + areQueuesEmpty());
            Log.debug(TAG, "!isNetworkAvailable() = " + !isNetworkAvailable());

            /*
             * wait until events are queued and the network is available
             */
            while (areQueuesEmpty() || !isNetworkAvailable()) {
                Log.verbose(TAG,
                      ">>>>>>>> start wait [" + (deliveryQueues[0].size()) + "] <<<<<<<<");
                try {
                    // The pending order is cleared before each wait, and both conditions are
                    // checked again after every signal or 30 second timeout.
                    clearPendingEvents();
                    awaitSignal();
                } catch (InterruptedException e) {
                    // An interrupt ends this run. The retry one second later happens only while
                    // the executor is still running, which is not the case after stop.
                    scheduleTask(this,
                                 1000);
                    return;
                }
            }

            // Removes the type from the head, so the next run moves on to the following type
            // unless it is prepended again.
            currentEventType = takeNextEvent(true);
            synchronized (pendingEvents) {
                Log.debug(TAG, ">>>>>>>> wake up " + currentEventType + " in " + pendingEvents + " <<<<<<<< ");
            }

            // The picked queue may have been drained in the meantime.
            if (deliveryQueues[currentEventType.getIndex()].isEmpty()) {
                synchronized (pendingEvents) {
                    Log.debug(TAG,
                          ">>>>>>>> emtpy " + currentEventType + " in " + pendingEvents + " <<<<<<<< ");
                }
                // This run is retried sooner than after a normal batch, and the next run picks the
                // following pending type or reseeds the order.
                scheduleTask(this, 500);
                return;
            }

            try {
                // This task is passed as the DeliveryListener, so the queue calls back into
                // sendBatch; only InterruptedException is handled here.
                deliveryQueues[currentEventType.getIndex()].consume(this, 100);
            } catch (InterruptedException e) {
                Log.debug(TAG, "DeliveryQueue consume is failed : " + e.getMessage());
                prependEvent(currentEventType); // re-adjust order of queue.
                scheduleTask(this, backoff.nextDelay()); // retry after backoff delay
                return;
            }

            // After consume returns normally, lastFetchTime is stamped, which restarts the
            // interval that shouldFlush measures.
            backoff.reset();
            lastFetchTime = System.currentTimeMillis();
            scheduleTask(this, 1000);
        }
    }

    class QueueFlusher {
        void flushAll() {
            for (DeliveryQueue queue : deliveryQueues) {
                queue.flush();
            }

        }

        /**
         * A single-thread executor is created for one FlushTask, and shutdown right after submit
         * lets its thread end once that task finishes, without blocking the caller.
         */
        public void flushAsync() {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new FlushTask());
            executor.shutdown();
        }

        private class FlushTask implements Runnable {
            @Override
            public void run() {
                flushAll();
            }
        }
    }

    /**
     * Returns the request content for the specified events.
     *
     * @param events The events to send.
     * @return The request content.
     */
    protected String buildRequestContent(final List<JSONObject> events) {
        // Each passed JSONObject is changed in place by setting "tt" to the current time, and each
        // is written on its own line ending in a newline. Any failure is wrapped in
        // RuntimeException.
        try {
            final StringBuilder builder = new StringBuilder();
            for (JSONObject e : events) {
                /*
                 * Send time
                 */
                e.put("tt", System.currentTimeMillis());

                /*
                 * Append to string
                 */
                builder.append(e.toString());
                builder.append("\n");
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException("failed to make content of event request", e);
        }
    }

    /**
     * Adds an event to this client. The event will be sent asynchronously at an appropriate time.
     *
     * @param event the event to add
     */
    public void enqueueEvent(Event event) {
        // Nothing is queued while logging is disabled in the current settings.
        if (this.settings.isLogEnabled()) {
            DeliveryQueue.EventType queueType = DeliveryQueue.EventType.EVENT;

            // NORMAL events are checked against getExcludeLog and go to the EVENT queue. ANONYMOUS
            // events are checked against getExcludeX and go to the ANONYMOUS queue. Any other type
            // goes to EVENT with no exclusion check.
            switch (event.getType()) {
                case NORMAL:
                    Set<String> excludedNames = this.settings.getExcludeLog();
                    if (excludedNames != null && !excludedNames.isEmpty() && excludedNames.contains(event.getName())) {
                        Log.debug(TAG, "Excluded LOG : " + event.getName());
                        return;
                    }
                    break;
                case ANONYMOUS:
                    excludedNames = this.settings.getExcludeX();
                    if (excludedNames != null && !excludedNames.isEmpty() && excludedNames.contains(event.getName())) {
                        Log.debug(TAG, "Excluded ANONYMOUS : " + event.getName());
                        return;
                    }
                    queueType = DeliveryQueue.EventType.ANONYMOUS;
                    break;
                default:
                    break;
            }

            // An event that serializes to null is dropped without touching the flush order.
            byte[] bytes = event.toBytes();
            if (bytes != null) {
                appendEvent(queueType);

                deliveryQueues[queueType.getIndex()].add(bytes);

                // An instant event only asks for an early wake-up, and wakeUp still signals only
                // if shouldFlush returns true.
                if (event.isInstant()) {  //check instant fire
                    wakeUp();
                }
            }

        }
    }

    /**
     * Sends the specified request. This method is synchronous and will throw an exception if an
     * error occurs.
     *
     * @param content The content of the request.
     * @throws Exception If an error occurs while sending the request.
     */
    protected void sendRequest(final String content) throws Exception {
        // TextUtils.isEmpty treats null as empty, so null or empty content is rejected before any
        // request is built.
        if (TextUtils.isEmpty(content)) {
            throw new IllegalArgumentException("content");
        }

        NetworkRequest request = new NetworkRequest(this.url, this.eventUrl, null, content);
        // The start time is taken before the POST, so the non-release failure log shows when the
        // request began.
        long startTime = System.currentTimeMillis();
        NetworkResponse networkResponse = this.networkClient.post(request);

        if (networkResponse != null) {
            if (networkResponse.isSuccessful()) {
                Log.debug(TAG, "sendRequest is success!");
            } else {
                String errMessage = "sendRequest is failed : " + networkResponse.getErrorMessage();
                // RC and RELEASE builds log only the error message, while other environments also
                // log the formatted start time and the response details.
                if ((UtsConfig.environment == ReleaseChannel.RC) ||
                        (UtsConfig.environment == ReleaseChannel.RELEASE)) {
                    Log.debug(TAG, errMessage);
                } else {
                    String timeHistory = DateFormat.getDateTimeInstance().format(new Date(startTime));
                    Log.debug(TAG, "sendRequest@" + timeHistory);
                    Log.debugWithDetails(TAG, errMessage, networkResponse.getDetails());
                }

                // Every non-successful or null response ends in an exception, which passes through
                // sendBatch to its caller.
                throw new RuntimeException(networkResponse.getErrorMessage());
            }
        } else {
            throw new RuntimeException("networkResponse is null.");
        }
    }
}
