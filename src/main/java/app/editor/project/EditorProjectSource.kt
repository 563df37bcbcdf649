/*
 * Describes the three ways an editor project can be started: from a new base image or video with
 * an optional frame id, from the path of a saved project file, or from Composition JSON.
 */
package app.editor.project

import com.linecorp.caldanor.editor.model.project.ProjectBaseType

/**
 * [EditorProject]を構築する際に用いる入力値。
 */
sealed interface EditorProjectSource {

    /**
     * 新しい[EditorProject]を参照する値。
     */
    data class NewProject(
        /**
         * ベースとして使われる画像、動画の情報。
         */
        val projectBaseType: ProjectBaseType,
        /**
         * デコフレーム画像の識別子。
         */
        val obdeNexId: Long?,
    ) : EditorProjectSource

    /**
     * 保持されている[EditorProject]を参照する値。
     */
    data class FromProjectUrl(
        /**
         * [Composition]のローカルのURL。
         */
        val projectUrl: String,
    ) : EditorProjectSource

    data class FromCompositionString(
        /**
         * [Composition]のjsonデータ。
         */
        val compositionString: String,
    ) : EditorProjectSource
}
