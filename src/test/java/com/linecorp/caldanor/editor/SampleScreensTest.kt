/*
 * Drives the editor's sample screens through their intents. Picking a video must start the time
 * range screen with the picked URI. A project saved from the output screen must, on import, start
 * EditorActivity with a file that holds exactly the saved JSON, along with a Video base type for
 * the same URI.
 */
package com.linecorp.caldanor.editor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.imagesource.Composition
import app.imagesource.VideoMediaLayer
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.editor.sample.SampleOutputActivity
import com.linecorp.caldanor.editor.sample.SamplePickerActivity
import com.linecorp.caldanor.editor.sample.SampleProjectImportActivity
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.app
import java.io.File
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The editor's sample screens, each started from its own intent. */
@RunWith(RobolectricTestRunner::class)
class SampleScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = resetEditorTest()

    /**
     * One URI serves as both the picked video and the layer's source path, so both tests compare
     * against a single value.
     */
    private val video = Uri.parse("content://media/external/video/media/7")

    @Test
    fun thePickedVideoOpensInTheVideoEditor() {
        ActivityScenario.launch(SamplePickerActivity::class.java).use { picker ->
            compose.onNodeWithText("Pick video").performClick()
            picker.onActivity {
                // This is the intent the picker started for a result. receiveResult returns
                // RESULT_OK with the video as data, as a chooser would.
                val pick = shadowOf(it).nextStartedActivityForResult
                shadowOf(it).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(video))
            }
            // The range screen is matched by its class name and must be the next activity started.
            val range = nextStarted("com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity")
            assertEquals(video, range.getParcelableExtra("KEY_VIDEO_URI", Uri::class.java))
        }
    }

    @Test
    fun aDumpedProjectIsSavedAndImportedIntoTheEditor() {
        val project = Composition(320, 320).apply { addLayer(VideoMediaLayer().apply { videoSourcePath = video.toString() }) }
        // With encodeDefaults on, default values are written too. The string is later compared
        // character for character with the imported file.
        val json = Json { encodeDefaults = true }.encodeToString(Composition.serializer(), project)
        ActivityScenario.launch<SampleOutputActivity>(SampleOutputActivity.createIntent(json, app)).use {
            compose.onNodeWithText("Save").performClick()
        }
        ActivityScenario.launch(SampleProjectImportActivity::class.java).use {
            compose.onNodeWithText("Import").performClick()
            val editor = nextStarted(EditorActivity::class.java.name)
            // The file named by this extra must hold the saved JSON exactly, so any difference in
            // serialisation fails the test.
            assertEquals(json, File(editor.getStringExtra("KEY_PROJECT_FILE_URL_STRING")!!).readText())
            // The base type comes from the project's video layer, so it must be a Video carrying
            // the same URI.
            assertEquals(ProjectBaseType.Video(video), editor.getParcelableExtra("KEY_PROJECT_BASE_TYPE", ProjectBaseType::class.java))
        }
    }
}
