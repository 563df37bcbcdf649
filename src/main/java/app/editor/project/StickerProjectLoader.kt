/*
 * Turns a sticker's saved project file into the base type the editor starts from.
 * convertStickerImage reads and decodes the file, finds its media layer and maps it by type. A
 * video layer keeps its source and time range, an image layer becomes its frame URIs plus playback
 * time, and a single image keeps the sticker's creation source. A missing or unreadable file gives
 * an empty result.
 */
package app.editor.project

import android.net.Uri
import app.imagesource.Composition
import app.imagesource.ImageMediaLayer
import app.imagesource.MediaLayer
import app.imagesource.SingleImageLayer
import app.imagesource.VideoMediaLayer
import app.project.ProjectBaseResult
import app.project.store.StickerImageConverter
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.video.model.TimeRange
import java.io.File
import java.io.FileNotFoundException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * [StickerImageConverter]の実装。
 *
 * スタンプ画像のプロジェクトファイルから[ProjectBaseType]を作成する。
 */
class StickerProjectLoader : StickerImageConverter {

    /**
     * Returns null for a missing file, malformed JSON or invalid content, logging a warning first;
     * any other exception is logged and rethrown.
     */
    private fun parseProjectFile(projectUrl: String): Composition? {
        return try {
                val compositionString = File(projectUrl).readText()
                Json.decodeFromString<Composition>(compositionString)

            } catch (e: Exception) {
                Timber.w(e, "Failed to load sticker project composition.")
                when (e) {
                    is FileNotFoundException,
                    is SerializationException,
                    is IllegalArgumentException,
                    -> null
                    else -> throw e
                }
            }
    }

    private fun toProjectBaseType(mediaLayer: MediaLayer, creationSource: StickerCreationSource?): ProjectBaseType {
        return when (mediaLayer) {
            is VideoMediaLayer -> {
                ProjectBaseType.Video(
                    videoUri = Uri.parse(mediaLayer.videoSourcePath),
                    timeRange =
                        TimeRange(
                            startTimeUs = mediaLayer.startTimeUs,
                            endTimeUs = mediaLayer.endTimeUs,
                        ),
                )
            }

            is ImageMediaLayer -> {
                ProjectBaseType.Image.PlayableImages(
                    imageUris = mediaLayer.imageFrameLayers.map { imageFrameLayer ->
                        Uri.parse(imageFrameLayer.imageSourcePath)
                    },
                    mediaLayer.playbackTimeSec.toDuration(DurationUnit.SECONDS)
                )
            }

            is SingleImageLayer -> {
                ProjectBaseType.Image.SingleImage(
                    Uri.parse(mediaLayer.imageSourcePath),
                    creationSource
                )
            }
        }
    }


    override suspend fun convertStickerImage(
        stickerImage: StickerImage
    ): ProjectBaseResult {
        // runCatching also turns the rethrown exceptions into null, so every failure while loading
        // ends as ProjectBaseResult.Empty.
        val composition = runCatching {
            parseProjectFile(stickerImage.projectUrl)
        }.getOrNull()
        val mediaLayer = composition?.findMediaLayer()
        return when {
            composition == null -> ProjectBaseResult.Empty
            mediaLayer == null -> {
                // A project with no media layer still works for a static sticker, which starts
                // from an empty base; for other sticker types it counts as empty.
                if (stickerImage.stickerType == StickerType.STATIC) {
                    ProjectBaseResult.Success(ProjectBaseType.Empty())
                } else {
                    ProjectBaseResult.Empty
                }
            }

            else ->
                ProjectBaseResult.Success(
                    toProjectBaseType(mediaLayer, stickerImage.creationSource)
                )
        }

    }
}
