/*
 * Holds one shared lambda that renders the fixed, untranslated title of the feature-flag settings
 * app bar.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object FeatureFlagSettingScreenSingletons {
    val featureFlagSettingsAppBar: @Composable RowScope.() -> Unit = {
        Text("FeatureFlag Settings")
    }
}
