/*
 * Follows the AI sticker path from the Create tab through the gallery to object selection, and
 * checks the photo and style that are handed over. TestMediaStore supplies one image, and AiFlow
 * makes the device a supported model and taps the style card. The gallery intent that AiFlow
 * returns is launched in its own scenario, and tapping the single grid item must start object
 * selection with the image URI and the chosen style as extras.
 */
package com.linecorp.caldanor.ai

import android.Manifest.permission.READ_MEDIA_IMAGES
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.gallery.GalleryActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.GoogleAIStyle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The photo for the chosen style: the gallery in its AI mode hands the picked photo to the object selection. */
@RunWith(RobolectricTestRunner::class)
class AiGalleryPickTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A field initializer, so the fake media store is installed once per test instance, before the
     * test method runs.
     */
    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun thePickedPhotoGoesToTheObjectSelectionWithTheStyle() {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        val photo = media.addImage(1L to "Pets", dateAdded = 100)
        AiFlow.supportedDevice()
        // The entry screen closes through use once chooseStyle has returned the gallery intent.
        // Index 3 is the fourth card, cubism in AiFlow's order, matching the assertion below.
        val galleryIntent = AiFlow.openFromCreateTab(compose).use { AiFlow.chooseStyle(compose, 3) }
        ActivityScenario.launch<GalleryActivity>(galleryIntent).use {
            // The AI mode shows the pictures and no AI tile of its own.
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
            compose.onAllNodes(gridItem)[0].performClick()
            val selection = nextStarted("com.linecorp.caldanor.zenretia.activity.ObjectSelectionActivity")
            assertEquals(photo.toString(), selection.getStringExtra("edge_ai_source_image_uri"))
            assertEquals(GoogleAIStyle.CUBISM, selection.getSerializableExtra("edge_ai_image_style", GoogleAIStyle::class.java))
        }
    }
}
