package com.linecorp.caldanor.editor

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.camera.FeatureFlags
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.element.project.SingleImageBaseElement
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.openGalleryFromHome
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import java.io.File
import org.robolectric.Shadows.shadowOf
import resources.R

/** The first view of type [T] under this one, depth first. */
internal inline fun <reified T : View> View.find(): T? = find(T::class.java)

internal fun <T : View> View.find(type: Class<T>): T? {
    if (type.isInstance(this)) return type.cast(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
    return null
}

/** Writes the screen to target/screenshots/[name].png, for a look at it. */
internal fun ComposeTestRule.screenshot(name: String) {
    val dir = File(System.getProperty("screenshots.dir", "target/screenshots")).apply { mkdirs() }
    File(dir, "$name.png").outputStream().use {
        onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}

/**
 * With the project editor flag on, picks a new photo in the gallery that the main page's create
 * button opens, and returns the photo and the editor's intent that the pick started.
 */
internal fun ComposeTestRule.pickPhotoForEditor(media: TestMediaStore): Pair<Uri, Intent> {
    FeatureFlags.primaryFlag = true
    shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
    val photo = media.addImage(1L to "Trip", dateAdded = 100)
    val intent = openGalleryFromHome(R.string.create_one_by_one_second_action).use {
        waitUntil { onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
        onAllNodes(gridItem)[0].performClick()
        nextStarted(EditorActivity::class.java.name)
    }
    return photo to intent
}

/** The editor's base photo, once it has been drawn. */
internal fun ActivityScenario<EditorActivity>.loadedBase(): SingleImageBaseElement {
    var base: SingleImageBaseElement? = null
    waitUntil {
        onActivity { base = it.window.decorView.find<SingleImageBaseElement>() }
        base?.currentBitmap != null
    }
    return base!!
}

internal fun resetEditorTest() {
    FeatureFlags.primaryFlag = false
    TestCaldaNorApp.backend.state.reset()
}
