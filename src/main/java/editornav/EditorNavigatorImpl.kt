/*
 * Turns each navigation request into an explicit Intent and starts it. The editor screens are
 * addressed by class-name strings through setClassName, so the extra keys written here must match
 * the ones the started activity reads. Most editor launches go through editorIntent, which always
 * puts the sticker group, the base type and the deco frame id wrapped in LongWrapper. The
 * project-file and project-data paths add the sticker image on top, and only openProjectFromImages
 * starts through an ActivityResultLauncher instead of startActivity.
 */
package editornav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.extension.LongWrapper
import com.linecorp.caldanor.editor.sample.SampleOutputActivity
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage

/**
 * Starts the sticker editor (EditorActivity) with the extras it reads: the sticker group, the
 * project's base and, where given, the deco frame to start with.
 */
class EditorNavigatorImpl : EditorNavigator {

    /**
     * The shared builder for EditorActivity launches. obdeNexId is wrapped even when it is null,
     * so KEY_DECO_FRAME_ID is always present and the receiver gets a LongWrapper built from null
     * rather than a missing extra.
     */
    private fun editorIntent(
        activity: Context,
        projectBaseType: ProjectBaseType,
        lanviLio: LanviLio,
        obdeNexId: Long?,
    ): Intent = Intent().setClassName(activity, EDITOR_ACTIVITY)
        .putExtra("KEY_STICKER_GROUP", lanviLio)
        .putExtra("KEY_PROJECT_BASE_TYPE", projectBaseType)
        .putExtra("KEY_DECO_FRAME_ID", LongWrapper(obdeNexId))

    override fun openProject(
        activity: Activity,
        pickMediaType: ProjectBaseType,
        lanviLio: LanviLio,
        obdeNexId: Long?,
    ) {
        activity.startActivity(editorIntent(activity, pickMediaType, lanviLio, obdeNexId))
    }

    /**
     * Unlike the other paths, this targets the time-range screen rather than EditorActivity and
     * sends no KEY_PROJECT_BASE_TYPE.
     */
    override fun openVideo(
        activity: Activity,
        videoUri: Uri,
        lanviLio: LanviLio,
        obdeNexId: Long?,
    ) {
        // A new video project starts with choosing its time range; that screen opens the editor.
        activity.startActivity(
            Intent().setClassName(activity, "com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity")
                .putExtra("KEY_VIDEO_URI", videoUri)
                .putExtra("KEY_STICKER_GROUP", lanviLio)
                .putExtra("KEY_DECO_FRAME_ID", LongWrapper(obdeNexId))
        )
    }

    override fun openEmptyProject(
        activity: Activity,
        projectBaseType: ProjectBaseType,
        lanviLio: LanviLio,
    ) {
        // Same as openProject with no deco frame, so KEY_DECO_FRAME_ID carries a LongWrapper built
        // from null.
        openProject(activity, projectBaseType, lanviLio, null)
    }

    override fun openProjectFromImages(
        activity: Activity,
        projectBaseType: ProjectBaseType,
        lanviLio: LanviLio,
        obdeNexId: Long?,
        launcher: ActivityResultLauncher<Intent>,
    ) {
        // Launched through the caller's launcher, so EditorActivity's result is delivered to the
        // callback that launcher was registered with.
        launcher.launch(editorIntent(activity, projectBaseType, lanviLio, obdeNexId))
    }

    override fun openEditorWithProjectFile(
        context: Context,
        projectFileUrl: String,
        projectBaseType: ProjectBaseType,
        lanviLio: LanviLio,
        stickerImage: StickerImage,
    ) {
        // The frame id is always null here; the editor instead gets the project's file URL and the
        // sticker being edited as extra keys.
        context.startActivity(
            editorIntent(context, projectBaseType, lanviLio, null)
                .putExtra("KEY_STICKER_IMAGE", stickerImage)
                .putExtra("KEY_PROJECT_FILE_URL_STRING", projectFileUrl)
        )
    }

    override fun openEditorWithProjectData(
        context: Context,
        projectData: ProjectBaseType,
        lanviLio: LanviLio,
        stickerImage: StickerImage,
    ) {
        context.startActivity(editorIntent(context, projectData, lanviLio, null).putExtra("KEY_STICKER_IMAGE", stickerImage))
    }

    override fun openWithProject(activity: Activity, projectJson: String) {
        activity.startActivity(SampleOutputActivity.createIntent(projectJson, activity))
    }

    override fun launchImport(activity: Activity) {
        activity.startActivity(Intent().setClassName(activity, SAMPLE_PROJECT_IMPORT_ACTIVITY))
    }

    /**
     * setClassName resolves these names inside the calling context's package; if no such activity
     * is declared, startActivity throws ActivityNotFoundException.
     */
    private companion object {
        const val EDITOR_ACTIVITY = "com.linecorp.caldanor.editor.activity.EditorActivity"
        const val SAMPLE_PROJECT_IMPORT_ACTIVITY = "com.linecorp.caldanor.editor.sample.SampleProjectImportActivity"
    }
}

/**
 * [EditorNavigatorImpl]を生成する。
 */
fun createEditorNavigator(): EditorNavigator {
    // Returns the interface type, so callers depend only on EditorNavigator.
    return EditorNavigatorImpl()
}
