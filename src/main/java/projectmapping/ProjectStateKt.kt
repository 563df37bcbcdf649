/*
 * Builds editor focus objects from an ImageProjectView's state: one for all images, and one for a
 * single image with its position. The single-image focus gets lambdas, so its navigation flags
 * read state.images when they are called, not when the focus is built.
 */
package projectmapping

import android.net.Uri
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import app.editor.EditorFocus
import util.v_2

fun ImageProjectView.toStickerList(): EditorFocus.AllImagesFocus {
  return EditorFocus.AllImagesFocus(v_2.h1(state.images))
}

// Uses the project's current image when no uri is given.
fun ImageProjectView.toImageSelection(uri: Uri? = null): EditorFocus.ImageFocus? {
  val targetUri = uri ?: state.currentImage ?: return null

  // indexOf gives -1 when the given uri is not in state.images. The focus is still built in that
  // case.
  val index = state.images.indexOf(targetUri)
  return EditorFocus.ImageFocus(
    uri = targetUri,
    index = index,
    hasPreviousItem = { hasPreviousItem() },
    hasNextItem = { hasNextItem() },
    hasItems = { hasItems() }
  )
}

private fun ImageProjectView.hasPreviousItem(): Boolean {
  return state.images.size > 1
}

private fun ImageProjectView.hasNextItem(): Boolean {
  return state.images.size > 1
}

private fun ImageProjectView.hasItems(): Boolean {
  return state.images.isNotEmpty()
}
