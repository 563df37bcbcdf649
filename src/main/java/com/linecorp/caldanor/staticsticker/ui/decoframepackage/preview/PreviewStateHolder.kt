/*
 * Keeps Compose snapshot state for the two id lists, the selected id and visibility, so
 * composables that read them recompose when they change.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

class PreviewStateHolder {
    val frameIds = mutableStateListOf<Long>()
    val recentFrameIds = mutableStateListOf<Long>()
    val selectedFrameId = mutableStateOf<Long?>(null)
    val visible = mutableStateOf(false)
}
