/*
 * Checks that a folder holding a sticker created from a GoogleAI source shows the AI survey prompt
 * once, and that the prompt's button opens the survey page. The test creates the folder and an 8x8
 * PNG sticker through the repositories, then opens the folder screen twice. The first time it
 * waits for the survey title, taps the take-survey button and expects a VIEW intent for
 * help_page_url. The second time it idles and expects no title at all.
 */
package com.linecorp.caldanor.ai

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.stickerlist.FolderScreen
import java.io.File
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.R as AppR

/** The on-device-AI survey: asked once in a folder that holds an AI sticker, its button opening the survey page. */
@RunWith(RobolectricTestRunner::class)
class AiSurveyTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    private val title get() = app.getString(AppR.string.aiStickerSurveyTitle)

    @Test
    fun aFolderWithAnAiStickerAsksForTheSurveyOnce() {
        // The folder is created through the repository and awaited, so it exists before the
        // sticker is added to it.
        val folder = onMain { app.component.lanviLioRepository.createLanviLio("Made by AI", "", StickerType.STATIC).await() }
        // Any small decodable PNG serves as the sticker file; its parent directory under filesDir
        // is created first.
        val image = File(app.filesDir, "test-stickers/ai.png").apply {
            parentFile!!.mkdirs()
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        onMain {
            app.component.stickerImageRepository
                .createStickerImage(folder, image.path, "", StickerCreationSource.GoogleAI(GoogleAIStyle.JP_ANIME)).await()
        }

        FolderScreen.open(compose, "Made by AI").use { screen ->
            HomePage.waitUntil { compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(AppR.string.aiStickerSurveyTakeSurvey)).performClick()
            val survey = screen.nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, survey.action)
            assertEquals(Uri.parse(app.getString(AppR.string.help_page_url)), survey.data)
        }
        // Asked once: the folder opened again stays quiet.
        FolderScreen.open(compose, "Made by AI").use {
            // Nothing can be awaited when the prompt must stay absent, so the screen gets a fixed
            // idle of 1_000 before the titles are counted.
            HomePage.idle(1_000)
            assertEquals(0, compose.onAllNodesWithText(title).fetchSemanticsNodes().size)
        }
    }
}
