/*
 * Opens the editor on picked photos and reads its frames from the ImageProjectView's state,
 * polling until they match. The tests cover the initial order, choosing a duration, the duration
 * written to the project JSON, reordering by drag, and appending photos from a gallery launched
 * for a result. inEditor waits for the strip's 4-second label before any block runs.
 */
package com.linecorp.caldanor.animated

import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import app.editor.project.EditorProjectController
import app.imagesource.Composition
import app.imagesource.ImageMediaLayer
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.animated.AnimatedTestSupport.pickPhotosForAnimatedSticker
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.editor.find
import com.linecorp.caldanor.gallery.GalleryActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.R as AppR
import resources.R as ResR

/** Photos picked for an animated sticker are the frames of its project in the editor. */
@RunWith(RobolectricTestRunner::class)
class AnimatedFramesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /**
     * dateAdded runs 100, 200 and so on, so each photo is newer than the one before.
     */
    private fun photos(count: Int) = List(count) { media.addImage(1L to "Trip", dateAdded = 100L + 100 * it) }

    private fun seconds(n: Int) = app.getString(AppR.string.durationSeconds, n)

    /** The editor on [photos], once its frame strip shows; [block] runs with it. */
    private fun inEditor(photos: List<Uri>, block: (ActivityScenario<EditorActivity>) -> Unit) =
        ActivityScenario.launch<EditorActivity>(compose.pickPhotosForAnimatedSticker(photos)).use { editor ->
            waitUntil { compose.onAllNodes(hasText(seconds(4))).fetchSemanticsNodes().isNotEmpty() }
            block(editor)
        }

    /** The frames of the editor's project, once [check] holds for them. */
    private fun ActivityScenario<EditorActivity>.frames(check: (List<Uri>) -> Boolean = { true }): List<Uri> {
        // Filled inside onActivity, so the last read is both what the loop tests and what it
        // returns.
        var frames: List<Uri> = emptyList()
        waitUntil {
            // If there is no project view yet, the list is empty and the wait keeps going.
            onActivity { frames = it.window.decorView.find<ImageProjectView>()?.state?.selectedImageUris.orEmpty().toList() }
            frames.isNotEmpty() && check(frames)
        }
        return frames
    }

    @Test
    fun theEditorOpensWithThePickedPhotosAsFrames() {
        val (first, second) = photos(2)
        // Tapped in the order they play: the older first.
        inEditor(listOf(first, second)) { assertEquals(listOf(first, second), it.frames()) }
    }

    @Test
    fun aDurationChosenOnTheStripIsTheStickersDuration() = inEditor(photos(2)) { editor ->
        compose.onNodeWithText(seconds(4)).performClick()
        // Tapping the 4-second label shows the options; the 2-second option is found by its
        // content description.
        compose.onNodeWithContentDescription(seconds(2)).performClick()
        var duration = 0L
        // The state's position holds milliseconds here, so 2 seconds reads as 2000.
        waitUntil { editor.onActivity { duration = it.window.decorView.find<ImageProjectView>()!!.state.position }; duration == 2000L }
        compose.onNodeWithText(seconds(2)).assertExists()
    }

    @Test
    fun theProjectFileKeepsTheStickersDurationInSeconds() = inEditor(photos(2)) { editor ->
        var json = ""
        editor.onActivity {
            // The controller is a private field, read by reflection so the project can be exported
            // as JSON.
            val field = EditorActivity::class.java.getDeclaredField("editorProjectController").apply { isAccessible = true }
            json = (field.get(it) as EditorProjectController).exportProjectJson()
        }
        val layer = Json.decodeFromString(Composition.serializer(), json).layers.filterIsInstance<ImageMediaLayer>().single()
        // 4 seconds is the duration the strip showed when the editor opened.
        assertEquals(4L, layer.playbackTimeSec)
    }

    @Test
    fun aFrameDraggedPastTheNextPlaysAfterIt() {
        val (first, second) = photos(2)
        inEditor(listOf(first, second)) { editor ->
            val strip = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange) and hasAnyDescendant(hasText(seconds(4)))
            // The strip: 16 dp, then 56 dp items 4 dp apart (the duration, the frames, the add button).
            compose.onNode(strip).performTouchInput {
                // Items start at 16 dp and the duration item ends at 72 dp, so the first frame
                // spans 76 to 132 dp and 104 dp is its centre.
                down(Offset(104.dp.toPx(), centerY))
                // Holds the press for a second before moving, as a long press.
                advanceEventTime(1_000)
                // Six 10 dp moves carry the press 60 dp, to 164 dp, the centre of the second frame
                // (136 to 192 dp).
                repeat(6) { moveBy(Offset(10.dp.toPx(), 0f)) }
                up()
            }
            // Waits until the second photo leads, since the reorder may land after the gesture
            // ends.
            assertEquals(listOf(second, first), editor.frames { it.first() == second })
        }
    }

    @Test
    fun thePhotosAddedFromTheStripAreNewFrames() {
        val (first, second) = photos(2)
        inEditor(listOf(first, second)) { editor ->
            val added = media.addImage(1L to "Trip", dateAdded = 900)
            compose.onNodeWithText(app.getString(AppR.string.framesAddImage)).performClick()
            var picker: android.content.Intent? = null
            // Keeps the first captured picker intent; later polls do not replace it.
            waitUntil { editor.onActivity { picker = picker ?: shadowOf(it).nextStartedActivityForResult?.intent }; picker != null }
            val result = ActivityScenario.launchActivityForResult<GalleryActivity>(picker!!).use { gallery ->
                waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 3 }
                // The grid shows the newest first.
                compose.onAllNodes(gridItem)[0].performClick()
                compose.onNodeWithText(app.getString(ResR.string.gallery_confirm_preselected)).performClick()
                // gallery.result throws until the activity has finished with a result, so the wait
                // keeps retrying it.
                waitUntil { runCatching { gallery.result }.isSuccess }
                gallery.result
            }
            // Hands the gallery's result back to the editor as the answer to the picker request.
            editor.onActivity { shadowOf(it).receiveResult(picker, result.resultCode, result.resultData) }
            // The new photo is appended after the existing frames.
            assertEquals(listOf(first, second, added), editor.frames { it.size == 3 })
        }
    }
}
