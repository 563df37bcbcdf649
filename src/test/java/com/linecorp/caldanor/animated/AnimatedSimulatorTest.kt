/*
 * Opens the chat-preview screen the way the encoder does: it logs in, creates an animation folder,
 * saves a project file to temporary storage, writes an APNG beside it, and launches through the
 * simulator intent factory. launchPreview also fills the lateinit fields that the tests read, so
 * it must run first. One test saves through the dialog and checks for a byte-identical sticker in
 * the folder, the sticker list opening and the temporary APNG being gone. The other goes back and
 * checks that the temporary file is deleted and the folder stays empty.
 */
package com.linecorp.caldanor.animated

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.activity.StickerListActivity
import com.linecorp.caldanor.animatedsticker.activity.AnimatedStickerSimulatorActivity
import com.linecorp.caldanor.animatedsticker.model.EncodeInfo
import com.linecorp.caldanor.animatedsticker.model.ProjectOutput
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerMediaSource
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.stickerlist.StickerFolder
import android.util.Size
import apng.ColorType
import java.io.File
import kotlinx.coroutines.rx3.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.R as AppR

/** The chat preview that an encoded animated sticker opens on: saving it, or going back. */
@RunWith(RobolectricTestRunner::class)
class AnimatedSimulatorTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Set by launchPreview; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var folder: LanviLio
    /**
     * Also set by launchPreview; both tests check this file's deletion.
     */
    private lateinit var sticker: File

    /** The preview as the encoder opens it: the APNG and the project file in the temporary folder. */
    private fun launchPreview(): ActivityScenario<AnimatedStickerSimulatorActivity> {
        HomePage.logIn()
        folder = onMain { app.component.lanviLioRepository.createLanviLio("Dancing", "", StickerType.ANIMATION).await() }
        val tempFiles = app.component.tempFileManager
        // The project JSON gives a 288×243 size.
        val project = onMain { tempFiles.saveProjectFile("""{"width":288,"height":243}""", true) }
        // The APNG goes into the project file's own directory, so both files sit in the temporary
        // folder whose cleanup the tests check.
        sticker = AnimatedTestSupport.writeApng(File(project.parentFile, "apng-indexed.png"))
        val output = ProjectOutput(sticker.path, project.path)
        // The Size of 318×263 matches writeApng's default dimensions, which is the size this file
        // is written at.
        val info = EncodeInfo(sticker, 10, Size(318, 263), ColorType.Indexed, 5, 1, 255)
        val intent = app.component.simulatorIntentFactory.createIntent(app, folder, output, StickerMediaSource.IMAGE, info, null)
        return ActivityScenario.launch(intent)
    }

    @Test
    fun savingPutsTheStickerInTheFolderAndOpensIt() {
        launchPreview().use {
            // The bytes are captured before saving, because saving removes the temporary file
            // (checked at the end).
            val encoded = sticker.readBytes().toList()
            // Tapping the title brings up the dialog whose Save is clicked next.
            compose.onNodeWithText(app.getString(AppR.string.sticker_simulator_title)).performClick()
            // hasAnyAncestor(isDialog()) restricts the match to the dialog's Save, so onNode finds
            // exactly one node.
            compose.onNode(hasText(app.getString(AppR.string.save)) and hasAnyAncestor(isDialog())).performClick()
            // Saving completes asynchronously, so the test polls the folder.
            waitUntil { StickerFolder.stickersOf(folder).isNotEmpty() }
            // single() fails if the folder holds more than one sticker.
            val saved = File(StickerFolder.stickersOf(folder).single().imageUrl)
            assertEquals(encoded, saved.readBytes().toList())
            var next: android.content.Intent? = null
            // peekNextStartedActivity does not consume the intent, so polling can repeat until one
            // appears.
            waitUntil { next = shadowOf(app).peekNextStartedActivity(); next != null }
            assertEquals(StickerListActivity::class.java.name, next!!.component!!.className)
            assertFalse(sticker.exists())
        }
    }

    @Test
    fun goingBackDeletesTheTemporaryFiles() {
        launchPreview().use { scenario ->
            compose.onNode(hasText(app.getString(AppR.string.sticker_simulator_title))).assertExists()
            // Back is sent through the dispatcher, the same path as the system back button.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // Deletion happens asynchronously, so the test polls until the file is gone.
            waitUntil { !sticker.exists() }
            assertEquals(emptyList<Any>(), StickerFolder.stickersOf(folder))
        }
    }
}
