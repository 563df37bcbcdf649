/*
 * Declares reading every feature flag, setting one by name, and resetting them.
 */
package app.caldanor.repository

import com.linecorp.caldanor.model.FeatureFlagItem

interface FeatureFlagStore {
    fun getFeatureFlags(): List<FeatureFlagItem>
    fun setFeatureFlag(name: String, value: Boolean)
    fun reset()
}
