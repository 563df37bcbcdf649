package analytics3;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import database.EventDatabase;
import storage.StoredEntry;

/**
 * Outgoing events of one type, oldest first, held in memory up to capacity (past it the oldest
 * are dropped). flush() moves the held events to an on-disk store, from which the next queue of
 * the same type starts.
 */
class DeliveryQueue {

    enum EventType {
        EVENT(0),
        ANONYMOUS(1);

        private final int index;

        EventType(int index) {
            this.index = index;
        }

        int getIndex() {
            return index;
        }
    }

    interface DeliveryListener {
        void sendBatch(List<StoredEntry> entryList) throws Exception;
    }

    private final ArrayDeque<StoredEntry> entries = new ArrayDeque<>();
    private final EventDatabase store;
    private final int capacity;
    private long nextId;

    DeliveryQueue(Context context, EventType eventType, int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity");
        }
        this.capacity = capacity;
        this.store = new EventDatabase(context, "UTSDelivery" + eventType.name(), capacity);
        for (StoredEntry stored : store.getAllEntries()) {
            add(stored.getPayload());
        }
        store.deleteAllEntries();
    }

    synchronized void add(byte[] payload) {
        if (entries.size() >= capacity) {
            entries.pollFirst();
        }
        entries.addLast(new StoredEntry(nextId++, payload));
    }

    synchronized int size() {
        return entries.size();
    }

    synchronized boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Hands the oldest events, at most batchSize, to the listener and removes them once it
     * returns. When the listener throws, they stay queued and InterruptedException is thrown.
     */
    void consume(DeliveryListener listener, int batchSize) throws InterruptedException {
        List<StoredEntry> batch = new ArrayList<>();
        synchronized (this) {
            for (StoredEntry entry : entries) {
                if (batch.size() >= batchSize) {
                    break;
                }
                batch.add(entry);
            }
        }
        try {
            listener.sendBatch(batch);
        } catch (Exception e) {
            InterruptedException failure = new InterruptedException("sendBatch failed: " + e.getMessage());
            failure.initCause(e);
            throw failure;
        }
        synchronized (this) {
            entries.removeAll(batch);
        }
    }

    /** Moves every held event to the on-disk store. */
    synchronized void flush() {
        for (StoredEntry entry : entries) {
            store.addEntry(entry.getPayload());
        }
        entries.clear();
    }
}
