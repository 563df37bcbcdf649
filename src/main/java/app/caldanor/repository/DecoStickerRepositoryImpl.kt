/*
 * Serves deco sticker data from a remote service and a plain HTTP client. The service supplies
 * categories, while each category's sticker list is fetched from its own URL with OkHttp and
 * decoded from JSON. A sync pass fetches the categories with retries, then downloads every
 * category's list in parallel and discards the bodies, so its only lasting effect is whatever the
 * HTTP client keeps. A 400 during the first sync pass clears the client's HTTP cache and triggers
 * one more pass. Lookup failures are logged to two loggers and rethrown.
 */
package app.caldanor.repository

import com.linecorp.caldanor.model.DecoSticker
import com.linecorp.caldanor.model.DecoStickerCategory
import com.linecorp.caldanor.model.DecoStickerListApiResponse
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService

import app.imageutil.retryCatchingIO

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

import logging.CompositeLogger
import logging.LogTag

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.util.concurrent.TimeUnit

import logging.Logger2

class DecoStickerRepositoryImpl(
    private val ioDispatcher: CoroutineDispatcher,
    private val caldaNorService: SuspendableCaldaNorService,
    private val okHttpClient: OkHttpClient,
    private val json: Json,
) : DecoStickerRepository {

    /**
     * Held for a whole sync, so concurrent syncDecoStickers calls run one after another instead of
     * overlapping refreshes.
     */
    private val mutex = Mutex()

    override suspend fun getDecoStickers(category: DecoStickerCategory): List<DecoSticker> {
        return withContext(ioDispatcher) {
            try {
                val response = requestGetDecoStickerListApi(category)
                // requireNotNull turns a missing body into IllegalArgumentException, which the
                // catch below maps to its own message.
                val decoStickerList = json.decodeFromString(DecoStickerListApiResponse.serializer(), requireNotNull(response.body).string()).decoStickerList
                decoStickerList
            } catch (t: CancellationException) {
                // Cancellation is rethrown ahead of the generic catch, so it is neither logged nor
                // given an error message.
                throw t
            } catch (t: Exception) {
                // The message text is chosen by exception type only; the original exception is
                // still rethrown unchanged after logging.
                val message = when (t) {
                    is StickerUsageHttpException -> "Failed to get deco sticker list because of API error (code = ${t.errorResponse.code}, message = ${t.errorResponse.message}request url = ${t.errorResponse.request.url})"
                    is SerializationException -> "Failed to parse cached json data."
                    is IllegalArgumentException -> "Body of cached response was null. No data can be parsed."
                    else -> "Failed to get deco sticker list because of because of unknown error"
                }
                Logger2.i(t, message)
                CompositeLogger.error(t, LogTag.DECO_STICKER_REPOSITORY, message)
                throw t
            }
        }
    }

    override suspend fun syncDecoStickers() {
        mutex.withLock {
            // Passing true allows one extra cache-clearing pass if a category answers 400.
            updateDecoStickerCacheWithRetry(true)
        }
    }

    override suspend fun getDecoStickerCategories(): List<DecoStickerCategory> {
        return withContext(ioDispatcher) {
            // runCatching also catches cancellation; any failure is logged, then getOrThrow
            // rethrows the same exception.
            runCatching {
                val response = caldaNorService.getDecoStickerCategories()
                return@withContext response.decoStickerCategoryList
            }.onFailure {
                Logger2.i(it, "Failed to get deco sticker category.")
                CompositeLogger.error(it, LogTag.DECO_STICKER_REPOSITORY, "Failed to get deco sticker category.")
            }.getOrThrow()
        }
    }

    suspend fun requestGetDecoStickerListApi(category: DecoStickerCategory): Response {
        return withContext(ioDispatcher) {
            val request = Request.Builder().url(category.stickerListUrl).build()
            val response = okHttpClient.newCall(request).execute()
            // Non-200 responses are closed before throwing, so callers only need to close the
            // successful responses they receive.
            if (response.code != 200) {
                response.close()
                throw StickerUsageHttpException(response)
            }
            response
        }
    }

    private suspend fun updateDecoStickerCacheWithRetry(retryOnBadRequest: Boolean) {
        // If the category list still fails after these retries, the error is logged and rethrown,
        // and no per-category download starts.
        val result = retryCatchingIO(
            times = 10,
            initialDelayMs = INITIAL_RETRY_DELAY_MILLIS,
            maxDelayMs = MAX_RETRY_DELAY_MILLIS,
            onRetry = ::logCacheUpdateError
        ) {
            caldaNorService.getDecoStickerCategories()
        }.getOrElse {
            Logger2.i(it, "Failed to update deco sticker category list cache after retries.")
            CompositeLogger.error(it, LogTag.DECO_STICKER_REPOSITORY, "Failed to update deco sticker category list cache after retries.")
            throw it
        }
        try {
            // limitedParallelism(3) caps concurrent category downloads at three, and withContext
            // returns only after every launched child has finished.
            withContext(ioDispatcher.limitedParallelism(3)) {
                result.decoStickerCategoryList.forEach { category ->
                    launch {
                        retryCatchingIO(
                            times = 10,
                            maxDelayMs = MAX_RETRY_DELAY_MILLIS,
                            onRetry = { t -> logCategoryUpdateError(category, t) }
                        ) {
                            // use closes the response after the body is read in full and
                            // discarded.
                            requestGetDecoStickerListApi(category).use { it.body.string() }
                        }.onFailure {
                            Logger2.i(it, "Failed to update deco sticker list cache for category(" + category + ") after retries.")
                            // A 400 aborts the sync only on the first pass: the exception thrown
                            // in this child cancels its siblings and leaves withContext. Other
                            // failures are only logged.
                            if (retryOnBadRequest && it is StickerUsageHttpException && it.errorResponse.code == 400) {
                                throw StickerUsageException()
                            }
                        }
                    }
                }
            }
        } catch (t: CancellationException) {
            throw t
        } catch (t: Exception) {
            // After a 400 response the HTTP cache is cleared and the update runs once more without this retry.
            if (t is StickerUsageException) {
                // For example, if a category gets 400 on the first pass, the cache is evicted and
                // the pass reruns with false. A 400 on that second pass is only logged, so the
                // recursion stops after one level.
                okHttpClient.cache?.evictAll()
                updateDecoStickerCacheWithRetry(false)
            }
        }
    }

    private fun logCacheUpdateError(t: Throwable) {
        Logger2.i(t, "Failed to update deco sticker category list cache. Going to retry ...")
    }

    private fun logCategoryUpdateError(category: DecoStickerCategory, t: Throwable) {
        Logger2.i(t, "Failed to update deco sticker list cache for category ($category). Going to retry")
    }

    companion object {
        /**
         * This 1000 ms starting delay is passed only to the category-list retry; the per-category
         * retries leave it to retryCatchingIO.
         */
        private val INITIAL_RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1)
        private val MAX_RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10)
    }
}
