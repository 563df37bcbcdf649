/*
 * Supplies VideoRepositoryImpl as the VideoRepository, built from the context and an IO
 * dispatcher.
 */
package app.di

import android.content.Context
import app.caldanor.repository.VideoRepository
import app.caldanor.repository.VideoRepositoryImpl
import kotlinx.coroutines.CoroutineDispatcher

class StorageModule {

    fun provideFileManager(context: Context, ioDispatcher: CoroutineDispatcher): VideoRepository {
        return VideoRepositoryImpl(context, ioDispatcher)
    }
}
