package app.theme

import androidx.compose.runtime.Composable
import o2.ButtonDefaults
import o3.Color

internal object ButtonColors {
    /**
     * The two toolbar variants differ only in enabled content color. Both use grayDF when
     * disabled.
     */
    @Composable
    fun toolbarGreenTextButtonColors(): app.theme.ButtonColors = ButtonDefaults.textButtonColors(
        contentColor = green33C659,
        disabledContentColor = grayDF
    )

    @Composable
    fun toolbarDangerTextButtonColors(): app.theme.ButtonColors = ButtonDefaults.textButtonColors(
        contentColor = redFF334B,
        disabledContentColor = grayDF
    )

    @Composable
    fun bottomGreenButtonColors(): app.theme.ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = green33C659,
        contentColor = Color.i(),
        disabledBackgroundColor = grayB7
    )
}
