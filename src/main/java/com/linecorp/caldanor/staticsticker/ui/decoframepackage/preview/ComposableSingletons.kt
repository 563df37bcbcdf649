/*
 * Holds four ready-made composable lambdas. Each one renders a fixed string resource as a styled
 * Text. Two are plain lambdas and two take a RowScope receiver, so those two fit only slots that
 * expect RowScope content, such as a button's content. Because they are object properties, each
 * lambda is created once and reused on every recomposition instead of being rebuilt.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors
import com.linecorp.usersticker.staticsticker.R

internal object ComposableSingletons {
    val guideBodyLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.static_sticker_deco_frame_intro_guide_start),
            style = TextStyle(
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            ),
        )
    }

    /**
     * The RowScope receiver lets this lambda be passed directly as button content, though the text
     * itself makes no use of the scope.
     */
    val secondaryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.static_sticker_deco_frame_secondary_button),
            style = TextStyle(
                color = PaletteColors.defaultTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            ),
        )
    }

    val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.static_sticker_deco_frame_packaging_packaging_failure_retry_button),
            style = TextStyle(
                color = Color(0xFFFF334B),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            ),
        )
    }

    /**
     * Unlike the body label, this one sets no textAlign, so the text's alignment follows the
     * enclosing layout.
     */
    val guideTitleLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.static_sticker_deco_frame_guide_title),
            style = TextStyle(
                color = Color.Black,
                fontSize = 22.sp,
                fontWeight = FontWeight.Normal,
            ),
        )
    }
}
