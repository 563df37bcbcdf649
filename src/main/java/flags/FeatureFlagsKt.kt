/*
 * Enabled when either the primary or the fallback feature flag is on.
 */
package flags

import app.camera.FeatureFlags

val isEnabled: Boolean
    get() = FeatureFlags.primaryFlag || FeatureFlags.fallbackFlag
