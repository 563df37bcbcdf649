package app.dispatch

import kn.EditorNavigator
import ko.EditorNavigatorFactory
import app.project.store.ProjectCompositionStore
import app.project.store.StickerImageConverter
import app.editor.project.EditorProjectProcessorFactory
import app.editor.project.StickerProjectLoaderFactory
import s10.m0_2

class DispatcherFactory {
    /**
     * Each call returns what EditorNavigatorFactory.create() gives back; this class holds no state
     * and caches nothing.
     */
    fun getCoroutineContextProvider(): EditorNavigator {
        return EditorNavigatorFactory.create()
    }

    /**
     * Both dispatchers are handed straight to the processor factory in the same order.
     */
    fun createDispatcherPair(ioDispatcher: m0_2, workerDispatcher: m0_2): ProjectCompositionStore {
        return EditorProjectProcessorFactory.create(ioDispatcher, workerDispatcher)
    }

    fun getDefaultDispatchers(): StickerImageConverter {
        return StickerProjectLoaderFactory.create()
    }
}
