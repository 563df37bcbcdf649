/*
 * Clears the stored feature flags, then reads each remote config key listed in flagHandlers and
 * passes its boolean value to that key's handler. Keys whose value did not come from remote config
 * are logged at debug and skipped, so their handler is not called.
 */
package app.startup

import android.app.Application
import app.camera.FeatureFlags
import app.caldanor.repository.FeatureFlagStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import kotlinx.collections.immutable.persistentMapOf
import logging.Logger2 as Logger

/**
 * Remote config
 */
class FeatureFlagInitializer(
    private val featureFlagRepository: FeatureFlagStore,
    private val remoteConfig: FirebaseRemoteConfig,
) : Initializer {
    private val enabled = true

    override fun initialize(application: Application) {
        // Reset runs before the early-return check, so stored flags are cleared even when remote
        // flags are not applied.
        featureFlagRepository.reset()
        if (!enabled && !FeatureFlags.isRemoteConfigEnabled) {
            return
        }
        applyRemoteFlags()
    }

    private fun applyRemoteFlags() {
        flagHandlers.forEach { (key, handler) ->
            val value = remoteConfig.getValue(key)
            if (!value.exist()) {
                Logger.debug("Remote config not found: $key")
                return@forEach
            }
            handler(value.asBoolean())
        }
    }

    companion object {
        private val flagHandlers: Map<String, (Boolean) -> Unit> =
            persistentMapOf()

        // A value whose source is the static default was not set by remote config
        private fun FirebaseRemoteConfigValue.exist() = source != 0
    }
}
