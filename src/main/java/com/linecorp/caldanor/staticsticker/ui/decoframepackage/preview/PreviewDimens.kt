/*
 * Groups fixed dp spacing values, with the button spacings nested in their own object.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.ui.unit.dp

internal object PreviewDimens {
    val smallSpacing = 3.dp

    object PreviewButtonDimens {
        val mediumSpacing = 10.dp
        val largeSpacing = 24.dp
    }
}
