/*
 * Writes a tracking dependency straight into PackagePreviewFragment's public field, overwriting
 * any earlier value.
 */
package fragment;

import caldanor.fragment.PackagePreviewFragment;

import analytics.AnalyticsTracker;

public final class PackagePreviewFragmentFieldSetter {
    public static void setTrackingUtil(PackagePreviewFragment item, AnalyticsTracker dependency) {
        item.trackingUtil = dependency;
    }
}
