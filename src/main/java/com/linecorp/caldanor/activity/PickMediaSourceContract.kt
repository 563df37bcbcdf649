/*
 * Starts CameraRecorderActivity with LaunchData and turns its result into a PickMediaSourceResult
 * holding a media Uri and an optional id. The companion builds that result intent, storing the id
 * under the same "KEY_DECO_FRAME_ID" key that parseResult reads back.
 */
package com.linecorp.caldanor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import app.extension.getLongExtra
import app.extension.putLongExtra

class PickMediaSourceContract : ActivityResultContract<LaunchData, PickMediaSourceResult?>() {

    override fun createIntent(context: Context, input: LaunchData): Intent =
        CameraRecorderActivity.create(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): PickMediaSourceResult? {
        // On RESULT_OK, both fields become null when no intent comes back; any other result code
        // yields null.
        return if (resultCode == Activity.RESULT_OK) {
            PickMediaSourceResult(
                intent?.data,
                intent?.getLongExtra("KEY_DECO_FRAME_ID")
            )
        } else {
            null
        }
    }

    companion object {

        fun createIntent(uri: Uri?, obdeNexId: Long?): Intent {
            return Intent().apply {
                data = uri
                putLongExtra("KEY_DECO_FRAME_ID", obdeNexId)
            }
        }
    }
}
