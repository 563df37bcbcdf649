/*
 * Covers the gallery's camera tile in both create flows. Each test taps the second source tile,
 * takes the capture intent the gallery starts for a result, answers it with RESULT_OK and an empty
 * intent, and checks the extras of the next editor. The photo can reach the editor only through
 * the EXTRA_OUTPUT URI the app put in the capture intent. The static sticker flow passes that URI
 * on as it is, while the animated flow passes on its row under the external images volume.
 */
package com.linecorp.caldanor.gallery

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.SeldaNex
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import resources.R

/** Taking a photo with the system camera from the gallery's camera tile. */
@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /** The tiles of the row above the grid: the actions (draw, camera), then the albums. */
    private val sourceTile = hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))

    /**
     * In the sticker flow, the capture result leads to EditImageActivity carrying a Creating
     * record with the output URI.
     */
    @Test
    fun aPhotoForAStickerGoesToItsEditor() {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, CAMERA)
        // Registers the root file system with 100,000 blocks, all of them free and available.
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        media.addImage(1L to "Trip", dateAdded = 100)
        compose.openGalleryFromHome(R.string.create_one_by_one_second_action).use { gallery ->
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
            // Tile 1 is the camera, after the draw action at 0.
            compose.onAllNodes(sourceTile)[1].performClick()
            gallery.onActivity { activity ->
                val capture = shadowOf(activity).nextStartedActivityForResult.intent
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
                val picture = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
                // The result data is empty, so the editor can only get the picture from the output
                // URI.
                shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, Intent())
                val editor = nextStarted("com.linecorp.caldanor.activity.EditImageActivity")
                assertEquals(picture, editor.getParcelableExtra("seldaNex", SeldaNex.Creating::class.java)!!.imageUri)
            }
        }
    }

    @Test
    fun aPhotoForAnAnimatedStickerJoinsTheDevicesPicturesAndOpensTheEditor() {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, CAMERA)
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        // The animated-sticker guide dialog preference is turned off before the gallery opens.
        app.component.appPreferences.shouldShowAnimatedStickerCreationGuideDialog = false
        media.addImage(1L to "Trip", dateAdded = 100)
        compose.openGalleryFromHome(R.string.create_one_by_one_first_action).use { gallery ->
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
            compose.onAllNodes(sourceTile)[1].performClick()
            var capture: Intent? = null
            // Polls and keeps the first capture intent found, instead of reading it once as the
            // sticker test does right after its tap.
            waitUntil { gallery.onActivity { capture = capture ?: shadowOf(it).nextStartedActivityForResult?.intent }; capture != null }
            gallery.onActivity { shadowOf(it).receiveResult(capture, Activity.RESULT_OK, Intent()) }
            val picture = capture!!.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // Querying the output URI finds exactly one row once the result has been received.
            assertEquals(1, app.contentResolver.query(picture, null, null, null, null)!!.use { it.count })
            val editor = nextStarted("com.linecorp.caldanor.editor.activity.EditorActivity")
            // The editor gets the new row of the device's pictures, under the external volume.
            val row = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), ContentUris.parseId(picture))
            // A one-item list: the captured picture is the only playable image.
            assertEquals(ProjectBaseType.Image.PlayableImages(listOf(row)),
                editor.getParcelableExtra("KEY_PROJECT_BASE_TYPE", ProjectBaseType::class.java))
        }
    }
}
