/*
 * Collects the fixed ARGB colors and the content padding into one internal object, so the detail
 * screen's code reads a single shared palette.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ObdeNexPackageTheme {
    val accentColor = Color(color = 0xFFFFCC68)
    val borderColor = Color(color = 0xFFEFEBE0)
    /**
     * No bottom value is given, so bottom padding is zero.
     */
    val contentPadding = PaddingValues(start = 16.dp, top = 30.dp, end = 16.dp)
    val dividerColor = Color(color = 0xFF888888)
    val highlightColor = Color(color = 0xFFFFFCF3)
    val shadowColor = Color(color = 0xFF888888)
    val surfaceColor = Color(color = 0xFFECE2C8)
    val textColor = Color(color = 0xFFF985AC)
    val transparentColor = Color.Transparent
}
