/*
 * Builds Material button color sets for toolbar text buttons and the bottom action button from
 * palette colors. Each one reads ButtonDefaults, so it must be called during composition.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.material.ButtonDefaults
import androidx.compose.ui.graphics.Color

internal object ButtonColors {
    @Composable
    fun toolbarGreenTextButtonColors(): androidx.compose.material.ButtonColors = ButtonDefaults.textButtonColors(
        contentColor = green33C659,
        disabledContentColor = grayDF
    )

    @Composable
    fun toolbarDangerTextButtonColors(): androidx.compose.material.ButtonColors = ButtonDefaults.textButtonColors(
        contentColor = redFF334B,
        disabledContentColor = grayDF
    )

    /**
     * A disabled bottom button switches to a grayB7 fill. Its disabled content color is left at
     * the Material default.
     */
    @Composable
    fun bottomGreenButtonColors(): androidx.compose.material.ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = green33C659,
        contentColor = Color.White,
        disabledBackgroundColor = grayB7
    )
}
