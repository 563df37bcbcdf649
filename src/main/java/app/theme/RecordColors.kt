package app.theme

import androidx.compose.ui.graphics.Color

/**
 * The red of the camera recorder's record and stop marks (caldanor/compose/ui/RecordControls.kt).
 */
val recordColor = Color(0xFFFF334B)
