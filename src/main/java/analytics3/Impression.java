/*
 * Holds one impression's name, extras map and stored entry. getEntry and clearData lock the
 * instance, so a clear cannot interleave with a read of the entry.
 */
package analytics3;

import java.util.Map;

import storage.StoredEntry;

/**
 * Impression Entry
 */
public class Impression {
    private static final String TAG = "UTS." + Impression.class.getSimpleName();

    private String name;
    private Map<String, Object> extras;
    private StoredEntry entry;

    public synchronized StoredEntry getEntry() {
        return entry;
    }



    synchronized void clearData() {
        if (this.extras != null) {
            this.extras.clear();
        }
        this.entry = null;
    }

    @Override
    public String toString() {
        // Debug builds show the name when it is set; otherwise only the hash code is printed.
        if (UtsConfig.isDebug()) {
            return "Impression@" + ((name == null) ? this.hashCode() : name);
        } else {
            return "Impression@" + this.hashCode();
        }
    }
}
