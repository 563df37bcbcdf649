package app.ui.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Which trimming dialog TrimmingDialogHost shows: none while dialogType is null. Setting it
 * recomposes the host.
 */
class TrimmingDialogState {
    var dialogType: DialogTag? by mutableStateOf(null)
}
