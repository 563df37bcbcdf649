/*
 * Keeps one shared tracker that holds app, user, device, screen context, custom, advertising and
 * session data, and merges it with a LogEvent into a flat map with short keys. init must run once
 * before sessions are restored; later calls are ignored. buildEventMap reads every holder's
 * current state, so values set through setRegion, setIdentity or setUserId show up in all events
 * built afterwards. For the anonymous scope, identifying fields are passed as null and left out.
 * Building a non-raw event also advances that scope's sequence counter.
 */
package analytics3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import events.SessionScope;
import logevent.LogEvent;
import utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * UTS tracker implementation
 */
class EventTracker {

    private static final String TAG = "r";

    /**
     * Created eagerly when the class loads; every caller of getInstance shares this one set of
     * holders.
     */
    private static final EventTracker INSTANCE = new EventTracker();

    /**
     * isSessionStarted treats any positive value as started; the default of zero means not
     * started.
     */
    public long sessionStartTime;

    private final AppInfo appInfo = new AppInfo();
    private final UserInfo userInfo = new UserInfo();
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final ContextInfo contextInfo = new ContextInfo();
    private final CustomInfo customInfo = new CustomInfo();
    private final AdvertisingInfo advertisingInfo = new AdvertisingInfo();
    private final SessionManager sessionManager = new SessionManager();

    /**
     * Guards init against repeat calls and stops setUserId from starting new sessions before setup
     * is done.
     */
    private boolean initialized = false;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    @Nullable
    public String getScreenId() {
        return contextInfo.getScreenId();
    }

    @Nullable
    public String getScreenName() {
        return contextInfo.getScreenName();
    }

    @Nullable
    public String getReferrer() {
        return contextInfo.getReferrer();
    }

    @Nullable
    public String getTitle() {
        return contextInfo.getTitle();
    }

    @Nullable
    public String getUrl() {
        return contextInfo.getUrl();
    }

    @Nullable
    public String getSdkVersion() {
        return appInfo.sdkVersion;
    }

    @Nullable
    public String getTrackingId() {
        return userInfo.getTrackingId();
    }

    @Nullable
    public String getUserId() {
        return userInfo.getUserId();
    }

    @Nullable
    public Map<String, String> getUserProperties() {
        return customInfo.userProperties;
    }

    /**
     * Not a pure getter: each call advances the per-scope counter in sessionManager, so calling it
     * just to inspect the value uses up a number.
     */
    public int getSequenceNumber(@NonNull SessionScope scope) {
        return sessionManager.incrementSequence(scope);
    }

    public void init(@NonNull Context context,
                     @NonNull String trackingId,
                     @NonNull String appName,
                     @Nullable String appEdition,
                     String appVersion,
                     String region,
                     @Nullable ClientConfig clientConfig) {
        // The arguments of any later call, including a different trackingId, are dropped;
        // clientConfig is not read in this body.
        if (initialized) {
            Log.debug(TAG, "uts context is already initialized");
            return;
        }
        LogEvent.setDefaultTrackingId(trackingId);
        userInfo.init(context, trackingId);
        // Read right after userInfo.init, because that call is what decides whether the client id
        // was just created.
        boolean clientIdIsNew = userInfo.isClientIdNew();
        deviceInfo.init(context);
        appInfo.init(context, appName, appEdition, appVersion);
        setRegion(region);
        sessionManager.init(context);
        // A freshly created client id starts with no restored sessions; stored sessions are loaded
        // only for a client id that already existed.
        if (!clientIdIsNew) {
            sessionManager.loadSessions();
        }
        initialized = true;
    }

    public boolean isSessionStarted() {
        return sessionStartTime > 0;
    }

    /**
     * Compares with and stores the machine id. Only a real change is saved. New sessions start
     * only after init and only if a previous value existed: null to "a" saves without a restart,
     * "a" to "b" after init saves and restarts, and "a" to "a" does nothing.
     */
    public void setUserId(@Nullable String userId) {
        String current = userInfo.getMachineId();

        if (!Objects.equals(current, userId)) {
            userInfo.setMachineId(userId);
            userInfo.save();
            if (initialized && current != null) {
                startNewSession();
            }
        }
    }

    public void setRegion(String region) {
        appInfo.region = region;
    }

    public void setIdentity(@Nullable String userStatus,
                            @Nullable String language,
                            @Nullable String markedMarketId,
                            @Nullable String regionId) {
        contextInfo.update(userStatus, language, markedMarketId, regionId);
    }

    public SessionInfo.SessionStatus getEventSession(SessionScope scope) {
        // Returns the status sessionManager reports for the scope after its refresh attempt.
        return sessionManager.tryRefreshSession(scope);
    }

    public boolean isReady() {
        return userInfo != null &&
                deviceInfo != null &&
                contextInfo != null &&
                customInfo != null &&
                sessionManager != null;
    }

    void onEvent(final TrackerEvent event, Object o) {
    }

    private void startNewSession() {
        Log.debug(TAG, "startNewSession");
        sessionManager.startNewSessions();
    }

    /**
     * Construct UTS from expectation to a final UTS representation.
     * Raw events are returned with their own data unchanged.
     *
     * @param timestamp - timestamp written to the event
     * @param event     - UTS event
     * @return final UTS event
     */
    public Map<String, Object> buildEventMap(long timestamp, @NonNull LogEvent event) {
        // Raw events skip all enrichment: no session lookup and no sequence number is used up.
        if (event.isRaw()) {
            return event.getRawData();
        }

        SessionScope scope = event.getSessionScope();
        // When anonymous, device, client, advertising, user, machine, tracking, user-property and
        // screen-id values are passed as null, so their optional keys are left out.
        boolean isAnonymous = event.getSessionScope() == SessionScope.ANONYMOUS;
        String screenName = getScreenName();
        Map<String, Map<String, String>> extraUts = event.getExtensions();
        // An event-level screen name replaces the tracker's own under "sn". The tracker's name is
        // kept under the "uts" extension as "context_screen_name", written into the map the event
        // returns and replacing any earlier "uts" entry.
        if (event.getScreenName() != null) {
            screenName = event.getScreenName();
            HashMap<String, String> ctx = new HashMap<>();
            ctx.put("context_screen_name", getScreenName());
            extraUts.put("uts", ctx);
        }

        Map<String, Object> map = new HashMap<>();
        // Keys id, lt, an, ab and sn are marked required and are always present, even with a null
        // value. Every other key appears only when its value is non-null, or for maps, non-empty.
        putOptional(map, "id", event.getId(), true);
        putOptional(map, "lv", getLibraryVersion(), false);
        putOptional(map, "sv", getSdkVersion(), false);
        putOptional(map, "lt", event.getSessionScope().getLogType(), true);
        putOptional(map, "an", getAppName(), true);
        putOptional(map, "ae", getAppEdition(), false);
        putOptional(map, "rg", getRegion(), false);
        putOptional(map, "at", getPlatformType(), false);
        putOptional(map, "av", getAppVersion(), false);
        putOptional(map, "ab", getAppBundle(), true);
        putOptional(map, "did", (isAnonymous) ? null : getDeviceId(), false);
        putOptional(map, "dm", getDeviceModel(), false);
        putOptional(map, "db", getDeviceBrand(), false);
        putOptional(map, "on", getOsName(), false);
        putOptional(map, "ov", getOsVersion(), false);
        putOptional(map, "nt", getNetworkType(), false);
        putOptional(map, "mcc", getMobileCountryCode(), false);
        putOptional(map, "mnc", getMobileNetworkCode(), false);
        putOptional(map, "cid", (isAnonymous) ? null : getClientId(), false);
        putOptional(map, "adid", (isAnonymous) ? null : getAdId(), false);
        putOptional(map, "al", (isAnonymous) ? null : isLimitAdTracking(), false);
        putOptional(map, "uid", (isAnonymous) ? null : getUserId(), false);
        putOptional(map, "mid", (isAnonymous) ? null : getMachineId(), false);
        putOptional(map, "tid", (isAnonymous) ? null : getTrackingId(), false);
        putOptionalMap(map, "ex", getExtraParams(), false);
        putOptionalMap(map, "up", (isAnonymous) ? null : getUserProperties(), false);
        putOptional(map, "sid", getSessionId(scope), false);
        putOptionalMap(map, "sp", getSessionParams(scope), false);
        putOptional(map, "scid", (isAnonymous) ? null : getScreenId(), false);
        putOptional(map, "sn", screenName, true);
        putOptional(map, "tl", getTitle(), false);
        putOptional(map, "url", getUrl(), false);
        putOptional(map, "rf", getReferrer(), false);
        putOptional(map, "et", event.getEventType(), false);
        putOptional(map, "ec", event.getCategory(), false);
        putOptionalMap(map, "ep", event.getParams(), false);
        // Extensions are added only when present and non-empty, after conversion by MapConverter.
        if (extraUts != null && !extraUts.isEmpty()) {
            map.put("ext", MapConverter.convert(extraUts));
        }
        putOptional(map, "ct", timestamp, false);
        // Must stay the last counter-touching step: each built event takes the next number for its
        // scope.
        putOptional(map, "sq", getSequenceNumber(scope), false);
        return map;
    }

    /**
     * Each call decrements the per-scope counter through sessionManager and returns what it
     * reports, so it changes state.
     */
    public int getEventCount(SessionScope scope) {
        return sessionManager.decrementSequence(scope);
    }

    @Nullable
    public String getAdId() {
        return advertisingInfo.getAdId();
    }

    @Nullable
    public Boolean isLimitAdTracking() {
        return advertisingInfo.isLimitAdTracking();
    }

    @Nullable
    public String getAppBundle() {
        return appInfo.appBundle;
    }

    @Nullable
    public String getAppEdition() {
        return appInfo.appEdition;
    }

    @Nullable
    public String getAppName() {
        return appInfo.appName;
    }

    @Nullable
    public String getPlatformType() {
        // Constant value sent under "at".
        return "native";
    }

    @Nullable
    public String getAppVersion() {
        return appInfo.appVersion;
    }

    @Nullable
    public String getClientId() {
        return userInfo.clientId;
    }

    @Nullable
    public String getSessionId(SessionScope scope) {
        return sessionManager.getSessionId(scope);
    }

    @Nullable
    public Map<String, String> getSessionParams(SessionScope scope) {
        return sessionManager.getParams(scope);
    }

    @Nullable
    public String getDeviceBrand() {
        return deviceInfo.brand;
    }

    @Nullable
    public String getDeviceId() {
        return userInfo.deviceId;
    }

    @Nullable
    public String getDeviceModel() {
        return deviceInfo.model;
    }

    @Nullable
    public Map<String, String> getExtraParams() {
        return customInfo.extraParams;
    }

    @Nullable
    public String getLibraryVersion() {
        // Constant value sent under "lv".
        return "3";
    }

    @Nullable
    public String getMobileCountryCode() {
        return deviceInfo.getMobileCountryCode();
    }

    @Nullable
    public String getMobileNetworkCode() {
        return deviceInfo.getMobileNetworkCode();
    }

    @Nullable
    public String getMachineId() {
        return userInfo.getMachineId();
    }

    @Nullable
    public String getNetworkType() {
        return deviceInfo.getNetworkType().getTypeName();
    }

    @Nullable
    public String getOsName() {
        return deviceInfo.osName;
    }

    @Nullable
    public String getOsVersion() {
        return deviceInfo.osVersion;
    }

    public String getRegion() {
        return appInfo.region;
    }

    /**
     * Copies the map into a new HashMap, so later changes to the source do not change the event.
     * Example: with required false, an empty map is skipped; with required true, null stores the
     * key with a null value.
     */
    private void putOptionalMap(Map<String, Object> data, String key, Map<String, String> value, boolean required) {
        if (required || (value != null && !value.isEmpty())) {
            data.put(key, value == null ? null : new HashMap<>(value));
        }
    }

    /**
     * Example: with required false, a null value leaves the key out entirely instead of storing
     * null.
     */
    private void putOptional(Map<String, Object> data, String key, Object value, boolean required) {
        if (required || value != null) {
            data.put(key, value);
        }
    }
}
