/*
 * Opens the gallery from the home page's create buttons, with the media store stub and different
 * permissions, then checks what is started or shown. The grid lists newest first, so indices
 * follow dateAdded in descending order. A pick from the second create action starts
 * EditImageActivity with a Creating record. The first action's flow sends videos to the time range
 * screen and numbered photos to EditorActivity. The permission tests answer the request, or grant
 * partial access, and check the gallery's own prompts.
 */
package com.linecorp.caldanor.gallery

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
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
import resources.R

/** Picking from the device's pictures and videos, as the main page's create buttons open the gallery. */
@RunWith(RobolectricTestRunner::class)
class GalleryPickTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /**
     * Waits for exactly count grid items, not at least that many.
     */
    private fun awaitGrid(count: Int) = waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == count }

    private fun text(id: Int) = app.getString(id)

    @Test
    fun aPickedPhotoGoesToTheStickerEditorOfTheNewFolder() {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        media.addImage(1L to "Trip", dateAdded = 100)
        val newest = media.addImage(2L to "Pets", dateAdded = 200)
        compose.openGalleryFromHome(R.string.create_one_by_one_second_action).use {
            awaitGrid(2)
            // Index 0 is the picture added at 200, the newest, which is why its URI is expected.
            compose.onAllNodes(gridItem)[0].performClick()
            val started = nextStarted("com.linecorp.caldanor.activity.EditImageActivity")
            val creating = started.getParcelableExtra("seldaNex", SeldaNex.Creating::class.java)!!
            assertEquals(newest, creating.imageUri)
            assertEquals(SeldaNex.Creating.From.CustomGallery, creating.from)
        }
    }

    @Test
    fun theAlbumPickedFromAllAlbumsFillsTheGrid() {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        media.addImage(1L to "Trip", dateAdded = 100)
        media.addImage(2L to "Pets", dateAdded = 200)
        media.addImage(1L to "Trip", dateAdded = 300)
        compose.openGalleryFromHome(R.string.create_one_by_one_second_action).use {
            awaitGrid(3)
            // Tapping the drop-here text brings up the album list, titled select_bucket_title.
            compose.onNodeWithText(text(R.string.contents_pick_drop_here)).performClick()
            compose.waitForIdle()
            // Albums in the order of their newest picture, after "Recent".
            compose.onNodeWithText(text(R.string.select_bucket_title)).assertExists()
            // Three items: Recent, then Trip (newest picture at 300), then Pets (at 200).
            assertEquals(3, compose.onAllNodes(gridItem).fetchSemanticsNodes().size)
            // Index 2 is Pets, which holds one picture, so the grid settles at one item and the
            // album title goes away.
            compose.onAllNodes(gridItem)[2].performClick()
            compose.waitForIdle()
            awaitGrid(1)
            compose.onNodeWithText(text(R.string.select_bucket_title)).assertDoesNotExist()
        }
    }

    @Test
    fun partialAccessShowsWhatWasAllowedAndAsksForTheRest() {
        // Only the user-selected permission is granted, so the grid shows the one allowed picture
        // along with a partial-access notice.
        shadowOf(app).grantPermissions(READ_MEDIA_VISUAL_USER_SELECTED)
        media.addImage(1L to "Trip", dateAdded = 100)
        compose.openGalleryFromHome(R.string.create_one_by_one_second_action).use { gallery ->
            awaitGrid(1)
            compose.onNodeWithText(text(R.string.gallery_partial_access_photo)).assertExists()
            compose.onNodeWithText(text(R.string.gallery_partial_access_settings)).performClick()
            gallery.onActivity {
                // The settings text asks again for full image access together with the
                // user-selected permission.
                assertEquals(listOf(READ_MEDIA_IMAGES, READ_MEDIA_VISUAL_USER_SELECTED),
                    shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
            }
        }
    }

    @Test
    fun aRefusedPermissionShowsTheAppsPromptWhichOpensTheSettings() {
        // No permission is granted, so opening the gallery requests one, and the test answers
        // denied for each permission asked.
        media.addImage(1L to "Trip", dateAdded = 100)
        compose.openGalleryFromHome(R.string.create_one_by_one_second_action).use { gallery ->
            gallery.onActivity {
                val request = shadowOf(it).lastRequestedPermission
                it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            }
            waitUntil { compose.onAllNodesWithText(text(R.string.gallery_permission_title)).fetchSemanticsNodes().isNotEmpty() }
            // Nothing is listed while the prompt shows.
            assertEquals(0, compose.onAllNodes(gridItem).fetchSemanticsNodes().size)
            compose.onNodeWithText(text(R.string.gallery_permission_button)).performClick()
            val settings = shadowOf(app).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            // The settings screen opens on this package's details.
            assertEquals("package:${app.packageName}", settings.dataString)
        }
    }

    @Test
    fun aVideoOrPhotosForANewAnimatedStickerOpenTheEditor() {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        app.component.appPreferences.shouldShowAnimatedStickerCreationGuideDialog = false
        // Both photos and the video are in Trip. The video, at 300, is the newest and lists first.
        val first = media.addImage(1L to "Trip", dateAdded = 100)
        val second = media.addImage(1L to "Trip", dateAdded = 200)
        val video = media.addVideo(1L to "Trip", dateAdded = 300, seconds = 2)
        compose.openGalleryFromHome(R.string.create_one_by_one_first_action).use {
            awaitGrid(3)
            // A video first goes to choosing its time range, which then opens the editor.
            compose.onAllNodes(gridItem)[0].performClick()
            val timeRange = nextStarted("com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity")
            assertEquals(video, timeRange.getParcelableExtra("KEY_VIDEO_URI", android.net.Uri::class.java))

            // Photos are numbered in the order they are tapped, and go to the editor in that order.
            compose.onAllNodes(gridItem)[2].performClick()
            // Index 2 is first (100) and index 1 is second (200). Tapping 2 then 1 numbers them 1
            // and 2, so the editor gets first, then second.
            compose.onAllNodes(gridItem)[1].performClick()
            compose.onNodeWithText("2").assertExists()
            compose.onNodeWithText(text(R.string.gallery_confirm)).performClick()
            assertEquals(ProjectBaseType.Image.PlayableImages(listOf(first, second)), editorProject())
        }
    }

    /**
     * Reads the project base type from the intent of the next started EditorActivity, asserting
     * that it is non-null.
     */
    private fun editorProject(): ProjectBaseType = nextStarted("com.linecorp.caldanor.editor.activity.EditorActivity")
        .getParcelableExtra("KEY_PROJECT_BASE_TYPE", ProjectBaseType::class.java)!!
}
