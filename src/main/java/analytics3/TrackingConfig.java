/*
 * Holds tracking settings read from JSON: two exclusion sets, flush size and interval, a flush
 * flag, and an optional minimum client version. fromJson parses the fields and then calls
 * updateEnabled, which compares ClientConfig.getVersion() with the minimum to set logEnabled. If
 * any step throws, a default config is returned: no minimum, null sets, zero sizes, flushing and
 * logging enabled.
 */
package analytics3;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Configuration of the tracking SDK: excluded entries, flush settings
 * and the minimal client version for which logging is enabled.
 */

class TrackingConfig {

    private final String minRequiredVersion;
    private final Set<String> excludeLog;
    private final Set<String> excludeX;
    private final int flushSize;
    private final int flushIntervalSec;
    private final boolean flushEnabled;
    /**
     * Starts true. Only updateEnabled recomputes it, and of the shown paths only fromJson calls
     * it, so configs built directly keep logging on.
     */
    private transient boolean logEnabled = true;
    /**
     * Captured once when the object is built; later version changes are not seen.
     */
    private final String currentVersion = ClientConfig.getVersion();

    public TrackingConfig() {
        this.minRequiredVersion = null;
        this.excludeLog = null;
        this.excludeX = null;
        this.flushSize = 0;
        this.flushIntervalSec = 0;
        this.flushEnabled = true;
    }

    public TrackingConfig(String minRequiredVersion,
                          Set<String> excludeLog,
                          Set<String> excludeX,
                          int flushSize,
                          int flushIntervalSec,
                          boolean flushEnabled) {
        this.minRequiredVersion = minRequiredVersion;
        this.excludeLog = excludeLog;
        this.excludeX = excludeX;
        this.flushSize = flushSize;
        this.flushIntervalSec = flushIntervalSec;
        this.flushEnabled = flushEnabled;
    }

    /**
     * Checks whether the given version is newer than or equal to the minimal required version.
     *
     * @param supportedVersion version to check
     * @return true if there is no minimal required version or the given version is equal or newer, otherwise false.
     */
    private boolean isVersionSupported(String supportedVersion) {
        if (this.minRequiredVersion == null) {
            return true;
        }

        // Each group is left-padded to four characters and the strings are compared as text.
        // Example: "1.10" becomes "   1  10" and "1.9" becomes "   1   9"; a space sorts before a
        // digit, so 1.10 counts as newer. A shorter version that matches as a prefix sorts lower,
        // so "1.2" ranks below "1.2.0".
        String normalizedVersion = normalizeVersion(supportedVersion);
        String normalizedMinRequiredVersion = normalizeVersion(this.minRequiredVersion);
        return normalizedVersion.compareTo(normalizedMinRequiredVersion) >= 0;
    }

    public static TrackingConfig fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optString gives "" for a missing key; an empty value means no minimum.
            String minRequiredVersion = object.optString("min_required_version").isEmpty() ? null : object.optString("min_required_version");
            Set<String> excludeLog = toStringSet(object.optJSONArray("excludeLog"));
            Set<String> excludeX = toStringSet(object.optJSONArray("excludeX"));
            // A missing size or interval becomes 0, and a missing flushEnabled defaults to true.
            int flushSize = object.optInt("flushSize");
            int flushIntervalSec = object.optInt("flushIntervalSec");
            boolean flushEnabled = object.optBoolean("flushEnabled", true);

            TrackingConfig trackingConfig = new TrackingConfig(minRequiredVersion, excludeLog, excludeX, flushSize, flushIntervalSec, flushEnabled);
            trackingConfig.updateEnabled();
            return trackingConfig;
        } catch (Exception e) {
            // Covers malformed JSON as well as anything thrown during the version check.
            return new TrackingConfig();
        }
    }

    @Nullable
    private static Set<String> toStringSet(@Nullable JSONArray jsonArray) {
        // An absent array gives null rather than an empty set; callers see these two cases as
        // different.
        if (jsonArray == null) {
            return null;
        }
        Set<String> strings = new HashSet<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Entries for which optString yields null are skipped.
            String value = jsonArray.optString(i, null);
            if (value != null) {
                strings.add(value);
            }
        }
        return strings;
    }

    private static String normalizeVersion(String version) {
        return padVersion(version, ".", 4);
    }

    private static String padVersion(String version, String delimiter, int groupSize) {
        // LITERAL makes "." match only a dot, not any character.
        final String[] versionElements = Pattern.compile(delimiter, Pattern.LITERAL).split(version);
        final StringBuilder sb = new StringBuilder();
        for (String element : versionElements) {
            // "%4s" pads only on the left; an element longer than four characters is kept whole.
            sb.append(String.format("%" + groupSize + "s", element));
        }
        return sb.toString();
    }

    public Set<String> getExcludeLog() {
        return excludeLog;
    }

    public Set<String> getExcludeX() {
        return excludeX;
    }

    public int getFlushSize() {
        return flushSize;
    }

    public int getFlushIntervalSec() {
        return flushIntervalSec;
    }

    protected void updateEnabled() {
        this.logEnabled = this.isVersionSupported(this.currentVersion);
    }

    public boolean isFlushEnabled() {
        return this.flushEnabled;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    public boolean hasNoMinRequiredVersion() {
        return this.minRequiredVersion == null;
    }
}
