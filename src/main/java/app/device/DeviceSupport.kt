package app.device

import android.os.Build

/**
 * Device compatibility check.
 *
 * A device is recognised only when [android.os.Build.MODEL] AND [android.os.Build.DEVICE]
 * both match a known entry.
 *
 * **Adding new models** – edit [KnownDevices.allDevices].  Use the exact strings from
 *   `adb shell getprop ro.product.model` and `adb shell getprop ro.product.device`.
 */
object DeviceSupport {

    // ── Overrides ─────────────────────────────────────────────────────────────

    /**
     * Force [isPixelDevice] to return true. Always `false`.
     */
    private val isOverridden: Boolean get() = false

    // ── Pixel device detection ────────────────────────────────────────────────

    /**
     * Returns true on known Pixel devices.
     *
     * Checks **both** [Build.MODEL] and [Build.DEVICE] against a compiled allow-list.
     */
    val isPixelDevice: Boolean get() {
        // isOverridden is a constant false, so this branch never runs and the result depends only
        // on the allow-list match.
        if (isOverridden) return true
        return matchesKnownDevice(Build.MODEL, Build.DEVICE)
    }

    /**
     * Checks whether [model] and [device] form a known Pixel device entry.
     * Both strings are lowercased and trimmed before comparison.
     *
     * @param model  android.os.Build.MODEL  (e.g. "Pixel 9")
     * @param device android.os.Build.DEVICE (e.g. "tokay")
     */
    fun matchesKnownDevice(model: String?, device: String?): Boolean {
        // A null or blank model or device returns false before normalizing, so an empty Build
        // field never matches.
        if (model.isNullOrBlank() || device.isNullOrBlank()) return false

        // Both values are normalized like the stored entries, so " PIXEL 9 " with "Tokay" matches
        // "Pixel 9" with "tokay". A known model paired with any other device name fails.
        return KnownDevices.allDevices.contains(
            KnownDevices.DeviceKey(normalizeKey(model), normalizeKey(device))
        )
    }

    // ── Allow-list ────────────────────────────────────────────────────────────

    /**
     * Known Pixel devices.
     * Each entry requires both [DeviceKey.model] (Build.MODEL) and [DeviceKey.device] (Build.DEVICE) to match.
     */
    private object KnownDevices {

        /**
         * Data class equality and hashCode make the set lookup compare by value.
         */
        data class DeviceKey(val model: String, val device: String)

        /**
         * Entries are normalized once, at first access. LinkedHashSet keeps listing order, and
         * duplicate pairs collapse into one entry.
         */
        val allDevices: Set<DeviceKey> = setOf(
            "Pixel 10a" to "stallion",
            "Pixel 10 Pro Fold" to "rango",
            "Pixel 10 Pro XL" to "mustang",
            "Pixel 10 Pro" to "blazer",
            "Pixel 10" to "frankel",
            "Pixel 9a" to "tegu",
            "Pixel 9 Pro Fold" to "comet",
            "Pixel 9 Pro XL" to "komodo",
            "Pixel 9 Pro" to "caiman",
            "Pixel 9" to "tokay",
            "Pixel Fold" to "felix",
            "Pixel 8a" to "akita",
            "Pixel 8 Pro" to "husky",
            "Pixel 8" to "shiba",
        ).mapTo(LinkedHashSet()) { (m, d) -> DeviceKey(model = normalizeKey(m), device = normalizeKey(d)) }
    }
}
