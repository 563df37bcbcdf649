/*
 * Builds the project store with one dispatcher for file reads and another for JSON work, returned
 * as a ProjectCompositionStore.
 */
package app.editor.project

import app.project.store.ProjectCompositionStore
import kotlinx.coroutines.CoroutineDispatcher

/**
 * [EditorProjectProcessorImpl]を生成する。
 */
fun createEditorProjectProcessor(
    ioDispatcher: CoroutineDispatcher,
    workerDispatcher: CoroutineDispatcher,
): ProjectCompositionStore {
    return EditorProjectProcessorImpl(ioDispatcher, workerDispatcher)
}
