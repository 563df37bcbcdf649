/*
 * Opens the gallery from home with the primary feature flag set and image read permission granted.
 * It then taps the tile that sits above the Draw label and captures the EditorActivity intent this
 * starts. Launching that intent, the test polls the editor's view model until its state is
 * ThumbnailFocus, then takes a screenshot.
 */
package com.linecorp.caldanor.editor

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import android.Manifest.permission.READ_MEDIA_IMAGES
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.camera.FeatureFlags
import app.editor.EditorFocus
import app.editor3.EditorViewModel
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.openGalleryFromHome
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R

/** The gallery's Draw tile starts an empty project, with the brush tool chosen. */
@RunWith(RobolectricTestRunner::class)
class EmptyProjectTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    /**
     * The shared editor teardown runs after the test, whether it passed or not.
     */
    @After
    fun reset() = resetEditorTest()

    @Test
    fun theDrawTileOpensTheEditorWithTheBrush() {
        // The flag is set before the gallery opens, so the screens opened below see it.
        FeatureFlags.primaryFlag = true
        // Granting READ_MEDIA_IMAGES lets the gallery read the test media store without a
        // permission prompt.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        // use closes the gallery scenario, and the block's last value, the started editor intent,
        // becomes intent.
        val intent = compose.openGalleryFromHome(R.string.create_one_by_one_second_action).use {
            val draw = app.getString(com.linecorp.caldanor.gallery.R.string.compact_grid_span_count)
            waitUntil { compose.onAllNodesWithText(draw).fetchSemanticsNodes().isNotEmpty() }
            // The tile is the picture above its label.
            val label = compose.onNodeWithText(draw).fetchSemanticsNode().boundsInRoot
            // The tile is the first clickable node whose left edge matches the label's, and first
            // throws if there is none. It is clicked through a matcher on its id, because a
            // fetched SemanticsNode cannot be clicked directly.
            compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().first { it.boundsInRoot.left == label.left }
                .let { compose.onNode(SemanticsMatcher("tile") { node -> node.id == it.id }).performClick() }
            nextStarted(EditorActivity::class.java.name)
        }
        ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            waitUntil {
                var focus: EditorFocus? = null
                // The state is read on the activity's thread and polled, because the editor may
                // settle its focus after launch.
                editor.onActivity { focus = ViewModelProvider(it)[EditorViewModel::class.java].getEditorState() }
                focus == EditorFocus.ThumbnailFocus
            }
            compose.screenshot("editor-empty-brush")
        }
    }
}
