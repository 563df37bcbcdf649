/*
 * Connects an editor screen to a time-range picker through the Activity Result API. createIntent
 * packs the video URI and the current range into extras, and createResultIntent builds a result
 * intent under the same key that parseResult reads back.
 */
package com.linecorp.caldanor.editor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import com.linecorp.caldanor.video.model.TimeRange

class VideoTimeRangeSelectionContract : ActivityResultContract<SelectTimeRangeRequest, SelectTimeRangeResult?>() {

    override fun createIntent(context: Context, input: SelectTimeRangeRequest): Intent {
        // The target activity is named by a string, so renaming or moving that class breaks the
        // launch without any compile error.
        return Intent().setClassName(context, "com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity").apply {
            putExtra("KEY_VIDEO_URI", input.videoUri)
            putExtra("KEY_CURRENT_TIME_RANGE", input.initialTimeRange)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): SelectTimeRangeResult? {
        // A cancelled or failed result gives null, while an OK result with no intent or no extra
        // still gives a SelectTimeRangeResult holding null.
        if (resultCode != Activity.RESULT_OK) {
            return null
        }
        val result: TimeRange? = intent?.let {
            // Below API 33 the untyped getter is used with a safe cast, so an extra of another
            // type also reads as null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                it.getParcelableExtra<Parcelable>("KEY_SELECTED_TIME_RANGE") as? TimeRange
            } else {
                it.getParcelableExtra("KEY_SELECTED_TIME_RANGE", TimeRange::class.java)
            }
        }
        return SelectTimeRangeResult(result)
    }

    companion object {
        internal fun createResultIntent(selectedTimeRange: TimeRange?) = Intent().apply {
            putExtra("KEY_SELECTED_TIME_RANGE", selectedTimeRange)
        }
    }
}
