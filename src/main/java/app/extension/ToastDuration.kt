/*
 * Maps the app's toast durations onto the platform's Toast length constants.
 */
package app.extension

import android.widget.Toast

enum class ToastDuration {
    Long,
    Short;

    fun toToastLength(): Int {
        return when (this) {
            Long -> Toast.LENGTH_LONG
            Short -> Toast.LENGTH_SHORT
        }
    }
}
