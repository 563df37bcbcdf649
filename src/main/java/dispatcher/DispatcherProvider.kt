package dispatcher

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The coroutine dispatchers that the photo editor's panels run on. */
object DispatcherProvider {
    fun main(): CoroutineDispatcher = Dispatchers.Main
}
