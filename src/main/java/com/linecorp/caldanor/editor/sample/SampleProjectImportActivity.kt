/*
 * Reopens a saved editor project from its JSON composition string. onCreate reads the string that
 * SampleOutputActivity's Save button stored and hands it to SampleProjectImportScreen. On import,
 * importProject deletes the temp file left by the previous import and writes the string to a new
 * temp file on the IO dispatcher. It then records that file's path in the same preferences and
 * decodes the string as a Composition to find the video source path. The editor opens with the
 * temp project file only when that video Uri is found.
 */
package com.linecorp.caldanor.editor.sample

import android.net.Uri
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.content.edit
import androidx.core.view.WindowCompat

import app.imagesource.Composition
import app.imagesource.VideoMediaLayer

import dagger.hilt.android.AndroidEntryPoint

import editor.EditorTheme

import java.io.File

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import editornav.EditorNavigator

import app.sticker.tempfile.TempFileManager

import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType

@AndroidEntryPoint
class SampleProjectImportActivity : SampleProjectImportHiltBase() {

    @Inject lateinit var editorNavigator: EditorNavigator
    @Inject lateinit var tempFileManager: TempFileManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lay out edge-to-edge behind the system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val prefs = getSharedPreferences("SAMPLE_OUTPUT_SHARED_PREF", MODE_PRIVATE)
        // The default is an empty string when nothing has been saved yet, and the screen receives
        // whatever is stored.
        val projectCompositionString = prefs.getString(KEY_SAMPLE_OUTPUT_PROJECT_STRING, "")

        setContent {
            val coroutineScope = rememberCoroutineScope()

            // Defined inside setContent so it can capture prefs and the remembered scope; the
            // launched work is cancelled when this composition leaves.
            fun importProject(projectCompositionString: String) {
                coroutineScope.launch {
                    // Only the temp file from the previous import is tracked, and it is deleted
                    // before a new one is written. The path is read from prefs on each import.
                    val previousTempFilePath = prefs.getString(KEY_SAMPLE_OUTPUT_PROJECT_TEMP_FILE, "")
                    // A missing or empty stored path means no earlier file exists to remove.
                    val previousTempFile = if (!previousTempFilePath.isNullOrEmpty()) {
                        File(previousTempFilePath)
                    } else {
                        null
                    }
                    // The result of delete is ignored, so a file that is already gone does not
                    // stop the import.
                    previousTempFile?.delete()

                    // The path is recorded before decoding, so a string that fails to decode still
                    // leaves a tracked file that the next import deletes.
                    val projectTempFilePath = createTempProjectFile(projectCompositionString)
                    prefs.edit {
                        putString(KEY_SAMPLE_OUTPUT_PROJECT_TEMP_FILE, projectTempFilePath)
                    }

                    // Malformed JSON, a missing media layer or a layer that is not a
                    // VideoMediaLayer all turn into null here. In each of those cases the
                    // coroutine ends without opening the editor or showing an error.
                    val videoUri = runCatching {
                        Uri.parse((Json.decodeFromString<Composition>(projectCompositionString).findMediaLayer() as VideoMediaLayer).videoSourcePath)
                    }.getOrNull() ?: return@launch

                    // Only the project file path and the video Uri come from the import. The
                    // LanviLio and StickerImage use id -1, animation type and an empty image URL.
                    editorNavigator.openEditorWithProjectFile(
                        context = this@SampleProjectImportActivity,
                        projectFileUrl = projectTempFilePath,
                        projectBaseType = ProjectBaseType.Video(videoUri),
                        lanviLio = LanviLio(
                            id = -1L,
                            stickerType = StickerType.ANIMATION,
                        ),
                        stickerImage = StickerImage(
                            id = -1L,
                            imageUrl = "",
                            updatedAt = 0L,
                            groupId = -1L,
                            stickerType = StickerType.ANIMATION,
                        ),
                    )
                }
            }

            EditorTheme(
                content = {
                    SampleProjectImportScreen(
                        projectCompositionString = projectCompositionString,
                        onImportClick = ::importProject,
                    )
                },
            )
        }
    }

    /**
     * Moves the file write off the main thread and returns the path of the file that
     * TempFileManager saved.
     */
    private suspend fun createTempProjectFile(projectCompositionString: String): String {
        return withContext(Dispatchers.IO) {
            tempFileManager.saveProjectFile(projectCompositionString, true).path
        }
    }

    companion object {
        /**
         * The same key string that SampleOutputActivity writes, which is how its saved output
         * reaches this screen.
         */
        private const val KEY_SAMPLE_OUTPUT_PROJECT_STRING = "KEY_SAMPLE_OUTPUT_PROJECT_STRING"
        /**
         * Holds only the latest temp file path, which each import overwrites after deleting the
         * file it pointed to.
         */
        private const val KEY_SAMPLE_OUTPUT_PROJECT_TEMP_FILE = "KEY_SAMPLE_OUTPUT_PROJECT_TEMP_FILE"
    }
}
