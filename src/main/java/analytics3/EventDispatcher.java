/*
 * Separates event producers from EventDeliveryManager. offerEvent puts events into a bounded FIFO
 * queue, and a single thread started by start takes them one at a time and passes each to
 * enqueueEvent. stop interrupts that thread and sets the executor back to null, the state start
 * checks. Events still in the queue stay there for a later start.
 */
package analytics3;

import android.content.Context;

import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import utils.Log;

/**
 * Dispatches incoming events to the delivery manager.
 */
class EventDispatcher {
    private static final String TAG = "UTS." + EventDispatcher.class.getSimpleName();

    private final Context context;
    private final EventDeliveryManager deliveryManager;
    private final BlockingQueue<Event> eventQueue;
    private ExecutorService executor;

    private final HashSet<String> seenKeys;

    public EventDispatcher(Context context, EventDeliveryManager deliveryManager) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        if (deliveryManager == null) {
            throw new NullPointerException("deliveryQueue");
        }

        this.context = context;
        this.deliveryManager = deliveryManager;
        // offerEvent does not block. When all 2048 slots are full, offer returns false and that
        // event is discarded.
        this.eventQueue = new ArrayBlockingQueue<>(2048);
        this.seenKeys = new HashSet<>();

        this.executor = null;
    }

    /**
     * Runs on the dispatcher thread, so the filtering and queueing in enqueueEvent never run on
     * the thread that called offerEvent.
     */
    protected void deliverEvent(Event event) {
        deliveryManager.enqueueEvent(event);
    }

    public void offerEvent(Event event) {
        this.eventQueue.offer(event);
    }

    public void start() {
        try {
            if (this.executor != null) {
                Log.debug(TAG, "dispatcher executor is not terminated");
                return;
            }
            this.executor = Executors.newSingleThreadExecutor();

            executor.execute(new DispatchLoop());
        } catch (Exception ignored) {
        }

        Log.debug(TAG, "event dispatcher started!");
    }

    public void stop() {
        if (this.executor == null) {
            Log.warn(TAG, "event dispatcher is already closed");
            return;
        }

        try {
            // shutdownNow interrupts the loop whether it is blocked in take or between events;
            // awaitTermination waits only 50 ms, and the executor is cleared either way.
            this.executor.shutdownNow();
            this.executor.awaitTermination(50, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        } finally {
            this.executor = null;
        }

        Log.debug(TAG, "event dispatcher stopped.");
    }

    class DispatchLoop implements Runnable {
        @Override
        public void run() {
            Log.debug(TAG, ">>>>>>>> start dispatcher task <<<<<<<<");

            // Thread.interrupted clears the flag as it reads it, and an interrupt that arrives
            // while the loop is not blocked ends it at this check.
            while (!java.lang.Thread.interrupted()) {
                Event event = null;
                try {
                    event = eventQueue.take();
                } catch (InterruptedException ex) {
                    /**
                     * 인터럽트가 걸리면 스레드는 중단 됩니다.
                     */
                    Log.debug(TAG, "dispatcher task thread interrupted");
                    break;
                }
                deliverEvent(event);
            }

            Log.debug(TAG, ">>>>>>>> exit dispatcher task <<<<<<<<");
        }
    }
}
