/*
 * Opens the Create tab's AI entry in two cases. In the first, the device is marked as supported, a
 * style is chosen and the gallery intent is inspected. In the second, without that step, only the
 * unsupported screen appears. Backend state is reset after each test.
 */
package com.linecorp.caldanor.ai

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.ai.AiFlow.waitForText
import com.linecorp.caldanor.gallery.PickGalleryMediaLaunchData
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.model.GoogleAIStyle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R

/** The Create tab's AI entry: the style screen on a supported device, the unsupported-device screen elsewhere. */
@RunWith(RobolectricTestRunner::class)
class StyleChoiceTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun aChosenStyleOpensTheGalleryInItsAiModeAfterTheGuideline() {
        // Without this call the device check refuses, which the second test relies on.
        AiFlow.supportedDevice()
        AiFlow.openFromCreateTab(compose).use {
            compose.waitForText(app.getString(R.string.selectStyleTitle))
            // Returns the intent of the gallery that follows. The style at index 1 must be the one
            // the assertion below expects, SKETCH.
            val gallery = AiFlow.chooseStyle(compose, 1)
            // The launch data is required; the !! fails the test if the extra is missing.
            val config = gallery.getParcelableExtra("KEY_LAUNCH_DATA", PickGalleryMediaLaunchData::class.java)!!.galleryConfig
            // No folder is given from the Create tab: one is made when a sticker goes to the editor.
            assertEquals(
                StaticStickerGalleryPickerMode.SinglePhotoForGoogleAI(null, GoogleAIStyle.SKETCH),
                (config as GalleryConfig.ForStaticSticker).pickerMode,
            )
            // The guideline is shown once.
            assertFalse(app.component.appPreferences.shouldShowZenreTiaGuideline)
        }
    }

    @Test
    fun aDeviceTheCheckRefusesSeesTheUnsupportedScreen() {
        AiFlow.openFromCreateTab(compose).use {
            compose.waitForText(app.getString(R.string.unsupported_on_device_title))
            compose.onNodeWithText(app.getString(R.string.unsupported_on_device_title)).assertIsDisplayed()
            // No node carries the style screen's title, so the style screen is not shown alongside
            // the unsupported one.
            assertEquals(0, compose.onAllNodes(androidx.compose.ui.test.hasText(app.getString(R.string.selectStyleTitle))).fetchSemanticsNodes().size)
        }
    }
}
