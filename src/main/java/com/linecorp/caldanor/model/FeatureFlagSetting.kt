/*
 * Exposes four named toggles as a list. Each pairs a key string with a getter and a setter lambda
 * that read and write the matching FeatureFlags property, so callers can iterate and flip flags
 * without naming each property.
 */
package com.linecorp.caldanor.model

import featureflag.FeatureFlags

object FeatureFlagSetting {
    /**
     * The list order is the iteration order callers see, and adding a flag means adding one item
     * here.
     */
    val items = listOf(
        FeatureFlagSettingItem(
            "FEATURE_SETTING_USE_COMPOSE_NAV",
            getter = { FeatureFlags.useComposeNav },
            setter = { FeatureFlags.useComposeNav = it }
        ),
        FeatureFlagSettingItem(
            "FEATURE_AUTO_RELEASE",
            getter = { FeatureFlags.autoRelease },
            setter = { FeatureFlags.autoRelease = it }
        ),
        FeatureFlagSettingItem(
            "FEATURE_APNG_ENCODER_TEST_PAGE",
            getter = { FeatureFlags.apngEncoderTestPage },
            setter = { FeatureFlags.apngEncoderTestPage = it }
        ),
        FeatureFlagSettingItem(
            "FEATURE_ANIMATED_STICKER",
            getter = { FeatureFlags.animatedSticker },
            setter = { FeatureFlags.animatedSticker = it }
        ),
    )
}
