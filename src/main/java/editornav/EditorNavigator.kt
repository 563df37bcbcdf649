package editornav

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.LanviLio

/**
 * Opens the sticker editor from other screens (the gallery). The editor part provides the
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
}
