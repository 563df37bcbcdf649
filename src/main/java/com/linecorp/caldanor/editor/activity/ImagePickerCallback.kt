/*
 * Listens to a static image player and keeps the editor consistent with the player's image list.
 * On a load failure it drops the failed URIs, shows a snackbar message and may recompute the
 * duration. When the list becomes empty it disables interaction, seeks to zero and returns focus
 * to the root.
 */
package com.linecorp.caldanor.editor.activity

import android.net.Uri
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.editor.element.project.StaticImagePlayer
import app.editor.EditorFocus
import kotlin.time.Duration.Companion.seconds
import res.StringIds

internal class ImagePickerCallback(
    private val projectView: ImageProjectView,
    private val activity: EditorActivity
) : StaticImagePlayer.Listener {
    override fun onLoadFailed(uris: List<Uri>, throwable: Throwable) {
        // Keeps only the URIs that did not fail; for example, [a, b, c] with failures [b] leaves
        // [a, c].
        val removedUris = projectView.imagePlayer.imageUris.filter { it !in uris }
        activity.editorViewModelOf.dispatchSnackbarEvent(activity.getString(StringIds.image_load_failed))
        projectView.imagePlayer.imageUris = removedUris
        if (!activity.isExportingFlag && activity.stickerImage == null) {
            // Duration stays unchanged while exporting, when a sticker image is set, or when no
            // images remain.
            if (removedUris.isNotEmpty()) {
                projectView.imagePlayer.duration = ImageProjectView.durationOf(removedUris)
            }
        }
    }

    override fun onPlaybackEnded() {}

    override fun onImagesChanged(imageUris: List<Uri>) {
        activity.editorViewModelOf.setInteractive(imageUris.isNotEmpty())

        // An empty list also resets playback to the start and moves focus back to the root.
        if (imageUris.isEmpty()) {
            with(activity) {
                editorProjectController.seekTo(0.seconds)
                editorViewModelOf.updateState(EditorFocus.Root())
            }
        }
    }

    override fun onImagesRendered() {}
}
