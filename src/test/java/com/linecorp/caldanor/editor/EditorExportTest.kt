package com.linecorp.caldanor.editor

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.app
import editor.ui.R.string as EditorStrings
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "Next" in the editor turns the project into a static sticker and opens the sticker's result. */
@RunWith(RobolectricTestRunner::class)
class EditorExportTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditorTest()

    @Test
    fun nextWritesTheStickerAndItsProjectAndOpensTheResult() {
        val (_, intent) = compose.pickPhotoForEditor(media)
        ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            editor.loadedBase()
            compose.onNodeWithText(app.getString(EditorStrings.save)).performClick()
            val result = nextStarted("com.linecorp.caldanor.activity.StaticStickerSimulatorActivity")
            assertTrue(File(result.getStringExtra("resultStickerImageFilePath")!!).length() > 0)
            assertTrue(File(result.getStringExtra("staticStickerProjectOutputFilePath")!!).readText().isNotEmpty())
        }
    }
}
