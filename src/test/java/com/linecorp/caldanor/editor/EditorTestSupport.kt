package com.linecorp.caldanor.editor

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.R as AppR
import app.imagesource.Composition
import app.imagesource.ImageElementLayer
import app.imagesource.ImageSource
import app.imagesource.SingleImageLayer
import app.camera.FeatureFlags
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.element.project.ProjectElement
import com.linecorp.caldanor.editor.element.project.SingleImageBaseElement
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.openGalleryFromHome
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.stickerlist.FolderScreen
import com.linecorp.caldanor.stickerlist.StickerFolder
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import com.linecorp.caldanor.home.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import kotlinx.coroutines.rx3.await
import kotlinx.serialization.json.Json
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

/** A picture file of [color] in the app's files, as a project file names it. */
internal fun pictureFile(name: String, color: Int): File =
    File(app.filesDir, "test-pictures/$name.png").apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

/**
 * A saved static sticker of a new folder [folderName]: its image and its project file, which holds
 * a photo as the base and two picture layers, red below blue.
 */
internal fun savedStickerWithTwoLayers(folderName: String) {
    val composition = Composition(320, 320).apply {
        addLayer(SingleImageLayer().apply { imageSourcePath = Uri.fromFile(pictureFile("base", Color.WHITE)).toString() })
        listOf("red" to Color.RED, "blue" to Color.BLUE).forEachIndexed { i, (name, color) ->
            addLayer(ImageElementLayer(name).apply {
                imageSource = ImageSource.LocalSource(Uri.fromFile(pictureFile(name, color)).toString())
                width = 64; height = 64; scale = 1f
                anchorPointX = 100f + 80f * i; anchorPointY = 160f
            })
        }
    }
    val project = File(app.filesDir, "test-pictures/project.json")
    project.writeText(Json { encodeDefaults = true }.encodeToString(Composition.serializer(), composition))
    val folder = createFolder(folderName)
    onMain { app.component.stickerImageRepository.createStickerImage(folder, pictureFile("sticker", Color.GREEN).path, project.path).await() }
}

/** Opens the folder [folderName] and its sticker's "edit" action, and returns the editor once its layers are in. */
internal fun ComposeTestRule.editSavedSticker(folderName: String): ActivityScenario<EditorActivity> {
    val intent = FolderScreen.open(this, folderName).use { screen ->
        onAllNodes(StickerFolder.stickerCells)[0].performClick()
        // The sheet's action, in its row of actions.
        val action = hasText(app.getString(AppR.string.edit)) and hasAnyAncestor(hasScrollToIndexAction())
        waitUntil { onAllNodes(action).fetchSemanticsNodes().isNotEmpty() }
        onNode(action).performClick()
        var started: Intent? = null
        waitUntil { started = started ?: screen.nextStarted(); started != null }
        assertEquals(EditorActivity::class.java.name, started!!.component!!.className)
        started!!
    }
    return ActivityScenario.launch<EditorActivity>(intent).also { editor ->
        waitUntil { editor.layers().size == 2 }
    }
}

/** The editor's element layers, bottom first. */
internal fun ActivityScenario<EditorActivity>.layers(): List<ProjectElement> {
    var found = emptyList<ProjectElement>()
    onActivity { found = it.window.decorView.findAll(ProjectElement::class.java) }
    return found
}

internal fun <T : View> View.findAll(type: Class<T>): List<T> =
    if (type.isInstance(this)) listOf(type.cast(this))
    else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).findAll(type) } else emptyList()
