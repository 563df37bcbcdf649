/*
 * Wraps the Material 3 Switch in palette colors, with an empty thumb slot shared by all instances.
 * The track is primary whether checked or not, so only the thumb color, white or mist, shows the
 * state.
 */
package app.ui.lds

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color

import app.theme.PaletteColors

@Composable
fun ldsSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // When disabled, the callback becomes null and the switch fades to 30% alpha; the disabled
    // colors repeat the enabled ones, so that fade is the only visual change.
    Switch(
        checked = checked,
        onCheckedChange = if (enabled) onCheckedChange else null,
        modifier = modifier.alpha(if (enabled) 1f else 0.3f),
        thumbContent = LdsSwitchSingletons.thumbContent,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = PaletteColors.white,
            checkedTrackColor = PaletteColors.primary,
            uncheckedThumbColor = PaletteColors.mist,
            uncheckedTrackColor = PaletteColors.primary,
            uncheckedBorderColor = Color.Transparent,
            disabledCheckedThumbColor = PaletteColors.white,
            disabledCheckedTrackColor = PaletteColors.primary,
            disabledUncheckedThumbColor = PaletteColors.mist,
            disabledUncheckedTrackColor = PaletteColors.primary,
            disabledUncheckedBorderColor = Color.Transparent,
        ),
        interactionSource = interactionSource,
    )
}
