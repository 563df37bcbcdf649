package editornav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage

/**
 * Opens the sticker editor from other screens (the gallery, the sticker folder). The editor part provides the
 * implementation.
 */
interface EditorNavigator {

    fun openProject(
        activity: Activity,
        pickMediaType: ProjectBaseType,
        lanviLio: LanviLio,
        obdeNexId: Long?,
    )

    fun openVideo(
        activity: Activity,
        videoUri: Uri,
        lanviLio: LanviLio,
        obdeNexId: Long?,
    )

    fun openEmptyProject(
        activity: Activity,
        projectBaseType: ProjectBaseType,
        lanviLio: LanviLio,
    )

    /**
     * The editor is started through [launcher], so the caller gets the editor's result.
     */
    fun openProjectFromImages(
        activity: Activity,
        projectBaseType: ProjectBaseType,
        lanviLio: LanviLio,
        obdeNexId: Long?,
        launcher: ActivityResultLauncher<Intent>,
    )

    /** Opens a sticker of [lanviLio] in the editor from its project file (the folder's edit action). */
    fun openEditorWithProjectFile(
        context: Context,
        projectFileUrl: String,
        projectBaseType: ProjectBaseType,
        lanviLio: LanviLio,
        stickerImage: StickerImage,
    )

    /** Opens a sticker of [lanviLio] in the editor from [projectData], its base media. */
    fun openEditorWithProjectData(
        context: Context,
        projectData: ProjectBaseType,
        lanviLio: LanviLio,
        stickerImage: StickerImage,
    )

    /**
     * Shows the JSON of the project being edited (the editor's debug output).
     */
    fun openWithProject(activity: Activity, projectJson: String)

    /** Opens the sample project import screen, which imports a saved project into the editor. */
    fun launchImport(activity: Activity)
}
