/*
 * Draws a tutorial tooltip box: the message on a rounded background, with an optional row of
 * buttons under it. Each button appears only when its callback is non-null, and the row appears
 * only when at least one callback is given. When neither is given, a small spacer closes the box
 * instead.
 */
package ui.tutorial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors
import compose.extension.plainClickable
import editor.ui.R

/**
 * The tutorials' tooltip: the message, and below it "Skip" ([onFinish]) and "Got it" ([onNext]),
 * each only when its callback is given. The source form of `tooltipWithOptionalButtons` in
 * TutorialTooltipKt.kt, which stays out of the build (compiler-lowered).
 */
@Composable
fun TooltipWithOptionalButtons(
    tooltipText: String,
    modifier: Modifier = Modifier,
    onFinish: (() -> Unit)? = null,
    onNext: (() -> Unit)? = null,
) {
    // Padding comes before background, so the 16 dp sides form a margin outside the coloured box.
    // The box itself is capped at 290 dp inside that margin.
    Column(
        modifier
            .padding(horizontal = 16.dp)
            .widthIn(max = 290.dp)
            .background(PaletteColors.tooltipBackground, RoundedCornerShape(6.dp)),
    ) {
        // Only 4 dp sits below the text, because the buttons' 12 dp padding or the 8 dp spacer
        // follows it.
        Text(
            tooltipText,
            Modifier.padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 4.dp),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 18.sp,
        )
        if (onFinish != null || onNext != null) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                if (onFinish != null) {
                    // plainClickable comes before padding, so the 12 dp around the label is part
                    // of the tap area.
                    Text(
                        stringResource(R.string.tutorialSkip),
                        Modifier.plainClickable(onClick = onFinish).padding(12.dp),
                        color = Color.White,
                        fontSize = 13.sp,
                        lineHeight = 24.sp,
                    )
                }
                // The weighted spacer takes all free width, which keeps "Got it" at the right edge
                // even when Skip is absent.
                Spacer(Modifier.weight(1f))
                if (onNext != null) {
                    Text(
                        stringResource(R.string.tutorialGotIt),
                        Modifier.plainClickable(onClick = onNext).padding(12.dp),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 24.sp,
                    )
                }
            }
        } else {
            // With no buttons, these 8 dp add to the text's 4 dp bottom padding, which gives 12
            // dp, the same as the text's top padding.
            Spacer(Modifier.height(8.dp))
        }
    }
}
