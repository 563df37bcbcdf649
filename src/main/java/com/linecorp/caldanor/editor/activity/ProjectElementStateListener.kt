package com.linecorp.caldanor.editor.activity

import android.net.Uri
import app.editor3.EditorViewModel
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.editor.element.project.StaticImagePlayer
import editorres.R
import timber.log.Timber

/**
 * Listens to the image player of a multi-image project: an image that fails to load is reported
 * as the editor's snackbar.
 */
class ProjectElementStateListener(
    private val imageProjectView: ImageProjectView,
    private val editorActivity: EditorActivity,
    private val editorViewModel: EditorViewModel,
) : StaticImagePlayer.Listener {

    override fun onLoadFailed(uris: List<Uri>, throwable: Throwable) {
        Timber.w(throwable, "Images failed to load: $uris")
        editorViewModel.dispatchSnackbarEvent(editorActivity.getString(R.string.error_image_load_failed))
    }

    override fun onPlaybackEnded() = Unit

    override fun onImagesRendered() = Unit
}
