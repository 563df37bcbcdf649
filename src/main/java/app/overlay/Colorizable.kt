/*
 * Exposes an optional Compose color for colorizing an item, which may be null.
 */
package app.overlay

import androidx.compose.ui.graphics.Color

interface Colorizable {
    val colorizeColor: Color?
}
