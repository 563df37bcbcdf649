/*
 * Loads the bad-word list and then refreshes its cache in the background, on the IO dispatcher
 * inside the app-wide scope, so start-up does not wait for the work. As a BaseInitializer it is
 * reached through runOnce, which launches the job at most once per instance.
 */
package app.startup

import android.app.Application
import app.imageutil.retryIO
import app.lifecycle.GeneralDataManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger2

class BadWordListInitializer(
    private val ioDispatcher: CoroutineDispatcher,
    private val appWideScope: CoroutineScope,
    private val generalDataManager: GeneralDataManager
) : BaseInitializer() {

    override fun doInitialize(application: Application) {
        // doInitialize returns at once, and the load and refresh run later on ioDispatcher.
        appWideScope.launch(context = ioDispatcher) {
            // This call is outside the try block, so a failure here is not caught by the handler
            // below and the refresh is never reached.
            generalDataManager.loadBadWords()
            try {
                // The retry settings are times 10, a first delay of 10,000 ms and a cap of 60,000
                // ms.
                retryIO(
                    times = 10,
                    initialDelayMs = TimeUnit.SECONDS.toMillis(10),
                    maxDelayMs = TimeUnit.MINUTES.toMillis(1)
                ) {
                    generalDataManager.updateBadWordsListCache()
                }
            } catch (exception: Exception) {
                // Any exception that escapes retryIO is only logged, and the coroutine then ends
                // normally.
                Logger2.logFailure(exception, "Failed to update bad words list cache after retry.")
            }
        }

    }
}
