/*
 * Keeps one scope's session state (an id, an event sequence counter, an expiry time and optional
 * string params) and mirrors it into a SharedPreferences file chosen by type, so a session can
 * outlive the process. init must run first to open the preferences; until then every persisting
 * step is skipped and the state lives only in memory. loadSession restores a stored session only
 * while its expiry is still in the future, and startNewSession replaces it with a fresh id and a
 * zero sequence. tryRefreshSession rolls the session over when it has expired, pushes the expiry
 * forward and classifies the sequence against the event limit.
 */
package analytics3;

import android.content.Context;
import android.content.SharedPreferences;

import utils.IdUtils;
import utils.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * UTS session state of one session scope, persisted in SharedPreferences.
 */
class SessionInfo {
    private final static String LOG_TAG = "UTS." + SessionInfo.class.getSimpleName();

    /**
     * Default session duration.
     * A session ends when this time has passed since last event.
     * Any recorded event postpones possible session end.
     */
    private static int sessionDurationSec = 30 * 60;
    /**
     * Default session event limit.
     */
    public static int sessionEventLimit = 1000000;

    /**
     * Session id.
     */
    private String sessionId;

    /**
     * Session params, persisted as JSON.
     */
    private Map<String, String> params;

    /**
     * Event sequence.
     */
    private final AtomicInteger sequence;

    /**
     * UTS session expired Epoch point in ms.
     */
    private long sessionExpireTime;

    /**
     * Determines if UTS session is started or not.
     */
    private boolean sessionActive;

    /**
     * Outcome of the last limit check; the constructor and startNewSession reset it to NORMAL, and
     * tryRefreshSession overwrites it.
     */
    private SessionStatus status;

    /**
     * Null until init runs; each method that writes state checks it first, so calls made before
     * init change only the in-memory fields.
     */
    private SharedPreferences prefs;

    /**
     * Upper-cased into the preferences file name, so each type gets its own file and types that
     * differ only in case share one.
     */
    private final String type;

    /**
     * Result of comparing the sequence with sessionEventLimit: below it NORMAL, exactly at it
     * SEND_SYSTEM_EVENT, above it SKIP.
     */
    enum SessionStatus {
        NORMAL,
        SEND_SYSTEM_EVENT,
        SKIP
    }

    /**
     * A new instance has no id, no params and a zero sequence, and stays inactive until
     * loadSession finds a live stored session or startNewSession runs.
     */
    public SessionInfo(String type) {
        this.sessionActive = false;
        this.type = type;
        this.status = SessionStatus.NORMAL;
        this.sequence = new AtomicInteger();
    }

    /**
     * Undoes one increment and persists the new value with apply(), which writes asynchronously;
     * without init only the in-memory counter moves.
     */
    public int decrementAndGetSequence() {
        final int value = sequence.decrementAndGet();

        if (prefs != null) {
            prefs.edit()
                    .putInt("com.linecorp.uts.sequence", value)
                    .apply();

            Log.debug(LOG_TAG, "decrementAndGetSequence, mSequence: " + value);
        }
        return value;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Atomically bumps the counter and returns the new value, for example 41 becomes 42, then
     * stores it the same way as decrementAndGetSequence.
     */
    public int incrementAndGetSequence() {
        final int value = sequence.incrementAndGet();

        if (prefs != null) {
            prefs.edit()
                    .putInt("com.linecorp.uts.sequence", value)
                    .apply();

            Log.debug(LOG_TAG, "incrementAndGetSequence, mSequence: " + value);
        }
        return value;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("uts.preference.session."
                        + type.toUpperCase(),
                Context.MODE_PRIVATE);

        Log.info(LOG_TAG, "SESSION_DURATION_SEC: " + sessionDurationSec + ", SESSION_EVENT_LIMIT: " + sessionEventLimit);
        Log.debug(LOG_TAG, "init done");
    }

    /**
     * Loads the persisted session if it has not expired yet.
     */
    public void loadSession() {
        // Without init there is nothing to read, so the instance stays inactive.
        if (prefs == null)
            return;

        // A missing expiry reads as 0, which is never later than the current time, so a first run
        // loads nothing.
        long sessionExpireTime = prefs.getLong("com.linecorp.uts.expiretime", 0);
        long currentTime = System.currentTimeMillis();
        Log.debug(LOG_TAG, "loadSession, start. sessionExpireTime: " + sessionExpireTime + ", currentTime: " + currentTime);

        // when found unexpired session, load it.
        if (currentTime < sessionExpireTime) {
            Log.debug(LOG_TAG, "loadSession, session not expired. Start Loading...");

            // If the id key is absent despite a live expiry, a freshly generated id is used
            // instead.
            sessionId = prefs.getString("com.linecorp.uts.sessionid", IdUtils.newSessionId());
            sequence.set(prefs.getInt("com.linecorp.uts.sequence", 0));

            this.sessionExpireTime = sessionExpireTime;

            String paramsJson = prefs.getString("com.linecorp.uts.params_json", null);

            // A parse failure leaves params null rather than aborting the rest of the load.
            try {
                this.params = JsonConversions.deserializeParams(paramsJson);
            } catch (Exception ignored) {
                this.params = null;
            }

            Log.debug(LOG_TAG, "loadSession, mSessionId: " + sessionId);
            Log.debug(LOG_TAG, "loadSession, mSequence: " + sequence);
            Log.debug(LOG_TAG, "loadSession, mParamsJson: " + paramsJson);

            this.sessionActive = true;
        }

        Log.debug(LOG_TAG, "loadSession, done.");
    }

    public void startNewSession() {
        Log.debug(LOG_TAG, "startNewSession");

        sessionId = IdUtils.newSessionId();
        sequence.set(0);

        // Params of a session that was already active are dropped; when no session was active,
        // params are left as they are.
        if (this.sessionActive) {
            params = null;
        }
        this.sessionActive = true;
        this.status = SessionStatus.NORMAL;

        // extend sessionExpire timeout.
        refreshSessionExpireTime();
        // This must follow setting the active flag, because saveSession writes nothing for an
        // inactive session.
        saveSession();
    }

    /**
     * The expiry check reads the old expiry before it is pushed forward, so an expired session
     * first gets a new id and a zero sequence. With the default limit of 1000000, a sequence of
     * 999999 gives NORMAL, 1000000 gives SEND_SYSTEM_EVENT and 1000001 gives SKIP.
     */
    public SessionStatus tryRefreshSession() {
        Log.debug(LOG_TAG, "tryRefreshSession");

        if (System.currentTimeMillis() >= sessionExpireTime) {
            startNewSession();
        }

        // extend sessionExpire timeout.
        refreshSessionExpireTime();

        int sequence = this.sequence.get();

        // compare the session's event count with the limit.
        if (sequence > sessionEventLimit) {
            this.status = SessionStatus.SKIP;
        } else if (sequence == sessionEventLimit) {
            this.status = SessionStatus.SEND_SYSTEM_EVENT;
        } else {
            this.status = SessionStatus.NORMAL;
        }
        return status;
    }

    /**
     * Id, sequence, expiry and params JSON go through one editor and are applied together. If
     * serializing the params throws, the other three values are still written and the stored
     * params JSON keeps its earlier value.
     */
    private void saveSession() {
        if (prefs == null || !this.sessionActive)
            return;

        Log.debug(LOG_TAG, "saveSession, mSessionId: " + sessionId);
        Log.debug(LOG_TAG, "saveSession, mSequence: " + sequence);
        Log.debug(LOG_TAG, "saveSession, mSessionExpireTime: " + sessionExpireTime);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("com.linecorp.uts.sessionid", sessionId);
        editor.putInt("com.linecorp.uts.sequence", sequence.get());
        editor.putLong("com.linecorp.uts.expiretime", sessionExpireTime);

        try {
            String paramsJson = JsonConversions.serializeParams(this.params);

            Log.debug(LOG_TAG, "saveSession, mParamsJson: " + paramsJson);

            editor.putString("com.linecorp.uts.params_json", paramsJson);

        } catch (Exception ignored) {
        }

        editor.apply();
    }

    private void refreshSessionExpireTime() {
        // With the default 1800 s, the expiry lands 1,800,000 ms after now. The product is formed
        // in int arithmetic before it is added to the long.
        sessionExpireTime = System.currentTimeMillis() + sessionDurationSec * 1000;

        if (prefs != null) {
            prefs.edit()
                    .putLong("com.linecorp.uts.expiretime", sessionExpireTime)
                    .apply();

            Log.debug(LOG_TAG, "refreshSessionExpireTime, mSessionExpireTime: " + sessionExpireTime);
        }
    }
}
