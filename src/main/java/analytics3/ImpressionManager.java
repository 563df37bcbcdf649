/*
 * Keeps impressions in memory and in an EventDatabase, and turns stored ones into logged events.
 * init opens the database, then on a shared executor sends whatever it holds and deletes it. init
 * must run first, since it sets the database and executor that clearImpressions uses. Sending
 * reads each entry's payload as a map, splits its "eil" item list into chunks of 100 and logs one
 * event per chunk through Uts.logEventInternal.
 */
package analytics3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import database.EventDatabase;
import payload.EventPayload;
import storage.StoredEntry;
import utils.Clock;
import utils.Log;
import utils.ThreadPools;

/**
 * Impression Manager
 */
public class ImpressionManager {
    private static final String TAG = "UTS." + ImpressionManager.class.getSimpleName();

    private final List<Impression> impressions;
    private final Clock clock;
    private EventDatabase impressionDb;
    private Executor executor;

    ImpressionManager(Clock clock) {
        this.impressions = new ArrayList<Impression>();
        this.clock = clock;
    }

    private class ClearDbTask implements Runnable {
        @Override
        public void run() {
            Log.debug(TAG, ">>>>>>>> start ClearDBTask <<<<<<<<");
            clearDb();
            Log.debug(TAG, ">>>>>>>> exit ClearDBTask <<<<<<<<");
        }
    }

    /**
     * Deletes every stored entry; it runs after a database send and whenever impressions are
     * cleared.
     */
    private void clearDb() {
        Log.debug(TAG, "clearDB deleteAllEntries");
        impressionDb.deleteAllEntries();
    }

    /**
     * Sends the stored impressions and then deletes all entries, including any whose send threw.
     */
    private class SendFromDbTask implements Runnable {
        SendFromDbTask() {
        }

        @Override
        public void run() {
            Log.debug(TAG, ">>>>>>>> start SendLogEventImpressionsFromDBTask <<<<<<<<");

            sendImpressionsFromDb();
            clearDb();

            Log.debug(TAG, ">>>>>>>> exit SendLogEventImpressionsFromDBTask <<<<<<<<");
        }
    }

    /**
     * Entries that are null, or whose payload lacks "eil", produce no event. An exception in one
     * entry is logged and the loop moves on to the next.
     */
    private void sendImpressionEntries(List<StoredEntry> impressionEntries) {
        try {
            Log.debug(TAG,
                         "sendLogEventImpressionEntries entries size: " + impressionEntries.size());
            for (StoredEntry entry : impressionEntries) {
                try {
                if (entry == null) {
                    Log.debug(TAG, "sendLogEventImpressionEntries entry is null");
                    continue;
                }

                Map<String, Object> extras = JsonConversions.toMap(entry.getPayload());
                if (extras.containsKey("eil")) {
                    Log.debug(TAG,
                                 "sendLogEventImpressionEntries entry has EVENT_ITEM_LIST_KEY");
                    List<Map<String, Object>> eventItemList = (List<Map<String, Object>>) extras.get(
                            "eil");
                    Log.debug(TAG,
                                 "sendLogEventImpressionEntries eventItemList size: " + eventItemList.size());

                    // For 250 items this gives batches of 100, 100 and 50, so three events are
                    // logged for the entry.
                    List<List<Map<String, Object>>> eventItemListBatches = partition(eventItemList,
                                                                                     100);
                    Log.debug(TAG,
                                 "sendLogEventImpressionEntries split eventItemList to " + eventItemListBatches.size() + " batches");

                    for (List<Map<String, Object>> eventItemListBatch : eventItemListBatches) {
                        Log.debug(TAG,
                                     "sendLogEventImpressionEntries eventItemListBatch size: " + eventItemListBatch.size());
                        // The same extras map is reused with "eil" replaced by the current batch
                        // before each post, so every event carries the entry's other extras.
                        extras.put("eil", eventItemListBatch);

                        // Each batch gets a fresh clock reading as its timestamp.
                        postImpressionBatch(clock.currentTimeMillis(), extras);
                    }
                }
                } catch (Exception e) {
                    Log.error(TAG, "failed to send impression entry", e);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "failed to send impressions", e);
        }
    }

    private void sendImpressionsFromDb() {
        Log.debug(TAG, "sendLogEventImpressionsFromDB start");
        try {
            sendImpressionEntries(impressionDb.getAllEntries());
        } catch (Exception e) {
            Log.error(TAG, "failed to sendLogEventImpressionsFromDB", e);
        }
        Log.debug(TAG, "sendLogEventImpressionsFromDB end");
    }

    private void postImpressionBatch(Long timeStamp, Map<String, Object> extras) {
        EventPayload.Builder builder = new EventPayload.Builder(extras);
        Uts.logEventInternal(timeStamp, builder.build());
    }

    /**
     * Splits the list into consecutive chunks of at most size items, each copied into its own
     * ArrayList. An empty list gives no chunks, and size must be positive, because zero would
     * never advance i.
     */
    private static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<List<T>>();
        int n = list.size();
        for (int i = 0; i < n; i += size) {
            parts.add(new ArrayList<T>(list.subList(i, Math.min(n, i + size))));
        }
        return parts;
    }

    /**
     * The database delete is handed to the executor and may finish after this method returns,
     * while the in-memory impressions are cleared at once.
     */
    void clearImpressions() {
        executor.execute(new ClearDbTask());
        Log.debug(TAG, "clearImpressions reset all impressions");
        for (Impression i : impressions) {
            i.clearData();
        }
        Log.debug(TAG, "clear mImpressions");
        this.impressions.clear();
    }

    void init(Context context) {
        try {
            Log.debug(TAG, "init start");
            // Any failure while opening or configuring the database, or getting the executor, is
            // rethrown as IllegalArgumentException.
            impressionDb = new EventDatabase(context, "UTSImpression", 2048);
            impressionDb.setMaxEntries(10000);
            impressionDb.setBatchSize(100);
            executor = ThreadPools.getInstance().getExecutor();
            executor.execute(new SendFromDbTask());
            Log.debug(TAG, "init end");
        } catch (Exception e) {
            throw new IllegalArgumentException("impression DB", e);
        }
    }

    /**
     * Synchronized on the manager. An impression with no entry adds null, which
     * sendImpressionEntries skips, and the clear afterwards empties both the list and the
     * database.
     */
    synchronized void sendPendingImpressions() {
        List<StoredEntry> impressionEntries = new ArrayList<StoredEntry>();
        for (Impression i : impressions) {
            impressionEntries.add(i.getEntry());
        }
        sendImpressionEntries(impressionEntries);
        clearImpressions();
    }
}
