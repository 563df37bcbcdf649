/*
 * Implements the flag store with no storage: reads always return an empty list, and setting or
 * resetting flags has no effect.
 */
package app.caldanor.repository

import com.linecorp.caldanor.model.FeatureFlagItem
import kotlinx.collections.immutable.persistentListOf

class FeatureFlagStoreImpl : FeatureFlagStore {
    override fun getFeatureFlags(): List<FeatureFlagItem> = persistentListOf()

    override fun setFeatureFlag(
        name: String,
        value: Boolean
    ) {
    }

    override fun reset() {
    }
}
