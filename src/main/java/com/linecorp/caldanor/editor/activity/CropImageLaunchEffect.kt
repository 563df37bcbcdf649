/*
 * Suspends while the project controller replaces its single photo with the given image URI.
 */
package com.linecorp.caldanor.editor.activity

import android.net.Uri

class CropImageLaunchEffect(private val activity: EditorActivity, private val uri: Uri) {
    suspend fun run() {
        activity.getEditorProjectController().replaceSinglePhoto(uri)
    }
}
