/*
 * Forwards to three top-level factory functions, returning an EditorNavigator, a
 * ProjectCompositionStore built from two dispatchers the caller supplies, and a
 * StickerImageConverter. No method depends on another, so they may be called in any order.
 */
package app.dispatch

import editornav.EditorNavigator
import editornav.createEditorNavigator
import app.project.store.ProjectCompositionStore
import app.project.store.StickerImageConverter
import app.editor.project.createEditorProjectProcessor
import app.editor.project.createStickerProjectLoader
import kotlinx.coroutines.CoroutineDispatcher

class DispatcherFactory {
    /**
     * Each call returns what createEditorNavigator() gives back; this class holds no state
     * and caches nothing.
     */
    fun getCoroutineContextProvider(): EditorNavigator {
        return createEditorNavigator()
    }

    /**
     * Both dispatchers go to createEditorProjectProcessor in the order received.
     */
    fun createDispatcherPair(ioDispatcher: CoroutineDispatcher, workerDispatcher: CoroutineDispatcher): ProjectCompositionStore {
        return createEditorProjectProcessor(ioDispatcher, workerDispatcher)
    }

    fun getDefaultDispatchers(): StickerImageConverter {
        return createStickerProjectLoader()
    }
}
