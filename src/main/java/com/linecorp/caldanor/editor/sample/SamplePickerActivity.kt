/*
 * Lets the user pick one video from the system media picker and hands it to the editor. The picker
 * launcher is registered during composition and started by the single button. Its callback does
 * nothing on a cancelled pick, where the Uri is null. Otherwise it takes a persistable read grant
 * on the chosen Uri and calls EditorNavigator.openVideo with a fixed LanviLio of animation type
 * and id 0.
 */
package com.linecorp.caldanor.editor.sample

import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.Button
import androidx.compose.material.Text

import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import editornav.EditorNavigator

@AndroidEntryPoint
class SamplePickerActivity : SamplePickerHiltBase() {
    /**
     * Injected by Hilt, so it must not be read before super.onCreate has run; the pick callback
     * uses it only after that.
     */
    @Inject
    lateinit var editorNavigator: EditorNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            val pickMediaLauncher =
                rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                    if (uri != null) {
                        // Keeps read access to the chosen video beyond this activity, so the Uri
                        // stays readable after the editor takes over.
                        contentResolver.takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION,
                        )
                        // Inside this lambda, this refers to the activity, which openVideo takes
                        // as its launching context.
                        editorNavigator.openVideo(
                            activity = this,
                            videoUri = uri,
                            lanviLio = LanviLio(
                                id = 0L,
                                name = "groupName",
                                description = "groupDescription",
                                mainStickerImage = null,
                                stickerType = StickerType.ANIMATION,
                            ),
                            obdeNexId = null,
                        )
                    }
                }

            // VideoOnly limits the picker to videos, which matches the videoUri that the callback
            // passes on.
            Button(onClick = {
                pickMediaLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly),
                )
            }) {
                Text("Pick video")
            }
        }
    }
}
