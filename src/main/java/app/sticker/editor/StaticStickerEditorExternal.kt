/*
 * Encodes a static sticker project as a cold Flow of EncodeProgress and, on success, also launches
 * the sticker result screen. Each collection builds a StaticStickerCreationUseCase from the
 * application context and passes every progress value downstream. On a Success value it first
 * saves the project composition string to a temp file, then builds a result intent from the output
 * image path and that project file path. Nothing runs until the returned flow is collected.
 */
package app.sticker.editor

import android.content.Context
import android.net.Uri
import app.editor.project.ImageCompositionInput
import app.encode2.EncodeProgress
import app.encode2.StaticStickerEncoder
import app.sticker.tempfile.TempFileManager
import app.caldanor.routing.RouteNavigator
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import obdenex.StaticStickerCreationUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class StaticStickerEditorExternal(
    private val tempFileManager: TempFileManager,
    private val navigator: RouteNavigator
) : StaticStickerEncoder {

    override fun encode(
        activityContext: Context,
        staticStickerProject: ImageCompositionInput,
        projectCompositionString: String,
        lanviLio: LanviLio,
        editingStickerImage: StickerImage?
    ): Flow<EncodeProgress> {
        return flow {
            // 使用 ApplicationContext 創建 UseCase
            val composeMediaUseCase = StaticStickerCreationUseCase(
                applicationContext = activityContext.applicationContext,
                tempFileManager = tempFileManager

            )

            // 執行編碼並收集進度
            composeMediaUseCase(staticStickerProject).collect { progress ->
                // 成功時直接做 Intent 發送
                if (progress is EncodeProgress.Success) {
                    val outputFile = progress.outputInfo.file

                    // A non-null editingStickerImage means an existing sticker is being edited.
                    // Otherwise the output file's Uri becomes a new sticker marked as coming from
                    // the custom gallery.
                    val seldaNex = editingStickerImage?.let { stickerImage ->
                        SeldaNex.Editing(
                            lanviLio = lanviLio,
                            stickerImage = stickerImage
                        )
                    } ?: SeldaNex.Creating(
                        lanviLio = lanviLio,
                        from = SeldaNex.Creating.From.CustomGallery,
                        imageUri = Uri.fromFile(outputFile),
                        creationSource = staticStickerProject.creationSource
                    )



                    val projectFile = tempFileManager.saveProjectFile(
                        content = projectCompositionString,
                        false,
                    )

                    val resultIntent = navigator.stickerResultIntentFactory.createStickerResultIntent(
                        seldaNex,
                        outputFile.absolutePath,
                        projectFile.absolutePath,
                    )
                    // The activity is started from the activity context that was passed in, and
                    // before the Success value is emitted, so collectors see Success only after
                    // the launch has been requested.
                    activityContext.startActivity(resultIntent)

                }

                // 繼續向上發射進度
                emit(progress)
            }
        }
    }
}
