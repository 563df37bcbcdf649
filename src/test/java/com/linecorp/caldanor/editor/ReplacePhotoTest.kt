package com.linecorp.caldanor.editor

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.lifecycle.ViewModelProvider
import app.R as AppR
import app.editor.EditorFocus
import app.editor3.EditorViewModel
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.animated.AnimatedTestSupport.pickPhotosForAnimatedSticker
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.gallery.GalleryActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import editor.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A photo of an animated sticker's project, swapped for another through the gallery. */
@RunWith(RobolectricTestRunner::class)
class ReplacePhotoTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /** The editor on two photos of the test's media store, the second tapped on the frame strip. */
    private fun onSecondPhoto(block: (ActivityScenario<EditorActivity>, Uri, Uri) -> Unit) {
        val (first, second) = List(2) { media.addImage(1L to "Trip", dateAdded = 100L + 100 * it) }
        ActivityScenario.launch<EditorActivity>(compose.pickPhotosForAnimatedSticker(listOf(first, second))).use { editor ->
            val seconds = app.getString(AppR.string.durationSeconds, 4)
            waitUntil { compose.onAllNodes(hasText(seconds)).fetchSemanticsNodes().isNotEmpty() }
            tapSecondPhoto()
            block(editor, first, second)
        }
    }

    private fun tapSecondPhoto() {
        val seconds = app.getString(AppR.string.durationSeconds, 4)
        // The strip: 16 dp, then 56 dp items 4 dp apart (the duration, then the photos).
        val strip = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange) and hasAnyDescendant(hasText(seconds))
        compose.onNode(strip).performTouchInput { click(Offset(164.dp.toPx(), centerY)) }
    }

    /** The photo the editor's focus (its focus bar) is on, if any. */
    private fun ActivityScenario<EditorActivity>.focusedPhoto(): Uri? {
        var focus: EditorFocus? = null
        onActivity { focus = ViewModelProvider(it)[EditorViewModel::class.java].getEditorState() }
        return (focus as? EditorFocus.ImageFocus)?.imageUri
    }

    /** Waits until the editor's project has [expected] as its frames. */
    private fun ActivityScenario<EditorActivity>.assertFrames(expected: List<Uri>) {
        var frames: List<Uri> = emptyList()
        waitUntil {
            onActivity { frames = it.window.decorView.find<ImageProjectView>()!!.state.selectedImageUris.toList() }
            frames == expected
        }
    }

    @Test
    fun aTappedPhotoIsSwappedForOnePickedInTheGallery() = onSecondPhoto { editor, first, second ->
        val added = media.addImage(1L to "Trip", dateAdded = 900)
        compose.onNodeWithText(app.getString(R.string.swap)).performClick()
        var picker: Intent? = null
        waitUntil { editor.onActivity { picker = picker ?: shadowOf(it).nextStartedActivityForResult?.intent }; picker != null }
        val result = ActivityScenario.launchActivityForResult<GalleryActivity>(picker!!).use { gallery ->
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 3 }
            // The grid shows the newest first.
            compose.onAllNodes(gridItem)[0].performClick()
            waitUntil { runCatching { gallery.result }.isSuccess }
            gallery.result
        }
        editor.onActivity { shadowOf(it).receiveResult(picker, result.resultCode, result.resultData) }
        editor.assertFrames(listOf(first, added))
        // The focus bar is no longer on the photo swapped out.
        assertNotEquals(second, editor.focusedPhoto())
    }

    @Test
    fun aTappedPhotoIsDeletedAfterAllPhotosAndBackToOne() = onSecondPhoto { editor, first, second ->
        // A tap on the photo the strip still marks gives it the focus back from all the photos.
        compose.onNodeWithText(app.getString(R.string.all_image_focus)).performClick()
        tapSecondPhoto()
        compose.waitForIdle()
        assertEquals(second, editor.focusedPhoto())
        // From all the photos back to one: the photo shown, the tapped one.
        compose.onNodeWithText(app.getString(R.string.all_image_focus)).performClick()
        compose.onNodeWithText(app.getString(R.string.single_image_focus)).performClick()
        compose.onNodeWithText(app.getString(R.string.delete)).performClick()
        editor.assertFrames(listOf(first))
        // The focus bar is no longer on the deleted photo.
        assertNotEquals(second, editor.focusedPhoto())
    }
}
