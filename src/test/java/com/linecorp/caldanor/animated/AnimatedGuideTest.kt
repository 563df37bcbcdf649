/*
 * Opens the gallery twice from the home screen's one-by-one action, with one image present. The
 * first time, the guide must appear and be dismissed. The second time, it must stay away once the
 * grid has loaded.
 */
package com.linecorp.caldanor.animated

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.openGalleryFromHome
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.R

/** The guide to making animated stickers shows the first time the gallery opens for one, and not again. */
@RunWith(RobolectricTestRunner::class)
class AnimatedGuideTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /**
     * A getter, so the string is looked up each time it is read.
     */
    private val guideTitle get() = app.getString(editor.ui.R.string.animatedStickerGuideTitle)

    @Test
    fun theCreationGuideShowsOnce() {
        // Media permissions are granted so the gallery loads without a prompt.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        media.addImage(1L to "Trip", dateAdded = 100)
        // use closes the first gallery before the second one opens.
        compose.openGalleryFromHome(R.string.create_one_by_one_first_action).use {
            waitUntil { compose.onAllNodesWithText(guideTitle).isNotEmpty() }
            // Dismisses the guide; the next line checks it is gone while this gallery is still
            // open.
            compose.onNodeWithText(app.getString(editor.ui.R.string.dismissButtonLabel)).performClick()
            compose.onNodeWithText(guideTitle).assertDoesNotExist()
        }
        compose.openGalleryFromHome(R.string.create_one_by_one_first_action).use {
            // the grid shows once the pictures are loaded, when the guide would show
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
            compose.onNodeWithText(guideTitle).assertDoesNotExist()
        }
    }

    /**
     * Returns the matching semantics nodes as a list, so callers can test isNotEmpty inside
     * waitUntil.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithText(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes()
}
