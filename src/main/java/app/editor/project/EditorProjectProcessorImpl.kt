/*
 * Converts project Compositions to and from JSON, reading project files on the IO dispatcher and
 * parsing or encoding on the worker dispatcher. updateProjectImage and isProjectPublished both go
 * through loadProject, which reads the file text and hands it to parseComposition, so each call
 * rereads the file. Encoding uses the shared Json instance below, which writes default values,
 * while decoding uses the default Json.
 */
package app.editor.project

import app.imagesource.Composition
import app.imagesource.SingleImageLayer
import app.project.store.ProjectCompositionStore
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * [ProjectCompositionStore]の実装。
 *
 * [Composition]とjsonデータの相互変換を行う。
 */
class EditorProjectProcessorImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val workerDispatcher: CoroutineDispatcher,
) : ProjectCompositionStore {

    /**
     * [Composition]をjsonデータに変換
     */
    override suspend fun renderCompositionPreview(
        composition: Composition,
    ): String {
        return withContext(workerDispatcher) {
            json.encodeToString(Composition.serializer(), composition)
        }
    }

    /**
     * プロジェクトの単一画像レイヤーの画像パスを更新し、jsonデータを返す
     */
    override suspend fun updateProjectImage(projectUrl: String, updatedImageSourcePath: String): String {
        return withContext(workerDispatcher) {
            val composition = loadProject(projectUrl = projectUrl)
            // Only a single-image media layer can be updated; any other layer type, or no media
            // layer, fails with IllegalArgumentException.
            val layer = requireNotNull(composition.findMediaLayer() as? SingleImageLayer) {
                "Single image media layer is missing: $projectUrl"
            }
            // Only the loaded Composition changes; nothing is written back to the file here, and
            // the caller gets the updated JSON.
            layer.imageSourcePath = updatedImageSourcePath
            json.encodeToString(Composition.serializer(), composition)
        }
    }

    /**
     * プロジェクトのメディアレイヤーが単一画像か判定
     */
    override suspend fun isProjectPublished(projectUrl: String): Boolean {
        return withContext(workerDispatcher) {
            val composition = loadProject(projectUrl = projectUrl)
            composition.findMediaLayer() is SingleImageLayer
        }
    }

    /**
     * プロジェクトファイルからComposition作成
     */
    override suspend fun loadProject(projectUrl: String): Composition {
        val compositionString = withContext(ioDispatcher) {
            File(projectUrl).readText()
        }
        return parseComposition(compositionString)
    }

    /**
    * jsonデータからComposition作成
    */
    override suspend fun parseComposition(
        compositionString: String
    ): Composition {
        return withContext(workerDispatcher) {
            Json.decodeFromString<Composition>(compositionString)
        }
    }

    private companion object {
        /**
         * With encodeDefaults, fields still holding their default values also appear in the output
         * JSON.
         */
        val json = Json {
            encodeDefaults = true
        }
    }
}
