package compose.extension

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Performs [type] of haptic feedback; a device that refuses it leaves the gesture unaffected.
 */
fun HapticFeedback.safePerformHapticFeedback(type: HapticFeedbackType) {
    runCatching { performHapticFeedback(type) }
}
