/*
 * Launches the sticker generation screen with a picture and its mask, and polls the generation
 * view model until its image is loaded. It then confirms and checks the editor intent that
 * follows: the chosen style as the sticker's source, an image cut out of the picture, and a folder
 * that so far exists only in the intent.
 */
package com.linecorp.caldanor.ai

import android.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.flags.StickerGenerationViewModel
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.storedFolderNames
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.zenretia.activity.ZenreTiaActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R
import zenretia.ui.ImageLoadState

/** Generating stickers from the picture and its mask, and taking one to the editor. */
@RunWith(RobolectricTestRunner::class)
class GenerateStickerTest {
    /**
     * An empty rule, because each activity is launched through ActivityScenario rather than hosted
     * by the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Clears the shared test backend after each test so its state does not leak into the next one.
     */
    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun theChosenStickerOpensInTheEditorAsAnAiStickerOfATemporaryFolder() {
        val photo = pictureFile("photo", 200, 200, Triple(100, 100, 40))
        // The mask as the object selection saves it: white over the object.
        val mask = pictureFile("mask", 200, 200, Triple(100, 100, 40), colors = listOf(Color.WHITE), background = Color.BLACK)
        // As the object selection opens it, with no folder given.
        val intent = app.component.routeNavigator.lanviLioIntentFactory
            .createMaskedStickerIntent(null, photo, mask, GoogleAIStyle.CROCHET)
        ActivityScenario.launch<ZenreTiaActivity>(intent).use { scenario ->
            compose.waitUntil(10_000) { generated(scenario) }
            compose.onNodeWithText(app.getString(R.string.ai_sticker_confirm)).performClick()
            val editor = nextStarted("com.linecorp.caldanor.editor.activity.EditorActivity")
            // The cast fails the test if the editor is given any base type other than a single
            // image.
            val base = editor.getParcelableExtra("KEY_PROJECT_BASE_TYPE", ProjectBaseType::class.java) as ProjectBaseType.Image.SingleImage
            assertEquals(StickerCreationSource.GoogleAI(GoogleAIStyle.CROCHET), base.creationSource)
            // The sticker is the object, cut out of the picture.
            val sticker = readPicture(base.imageUri)
            // The disc has radius 40, so it spans 81 pixels: 40 on either side of its centre
            // column, plus that column. A width of 81 rather than 200 shows that the sticker is
            // cropped to the object.
            assertEquals(81, sticker.width)
            // The top-left corner lies outside the disc, so it must be fully transparent.
            assertEquals(0, Color.alpha(sticker.getPixel(0, 0)))
            // A temporary folder, listed once its first sticker is saved.
            val folder = editor.getParcelableExtra("KEY_STICKER_GROUP", LanviLio::class.java)!!
            assertEquals(app.getString(R.string.DEFAULT_STICKER_GROUP_NAME), folder.name)
            assertEquals(emptyList<String>(), storedFolderNames())
        }
    }

    /**
     * Reads the view model's state inside onActivity, which runs on the main thread, and passes
     * the result out through a local flag.
     */
    private fun generated(scenario: ActivityScenario<ZenreTiaActivity>): Boolean {
        var done = false
        scenario.onActivity {
            done = ViewModelProvider(it)[StickerGenerationViewModel::class.java].imageLoadState.value is ImageLoadState.Loaded
        }
        return done
    }
}
