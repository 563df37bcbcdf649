package app.imageutil

import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Retry a suspending function with configurable max attempts and delay, adapted for IO operations
 * @param times maximum number of times to retry
 * @param initialDelayMs initial delay in milliseconds between attempts
 * @param maxDelayMs maximum delay in milliseconds between attempts
 * @param factor multiplier to increase delay between attempts
 * @param block suspending function to retry
 * @return [Result] of the block, [Result.failure] with the [Throwable] in case it fails [times]
 *   times in a row
 */
suspend fun <T> retryCatchingIO(
  times: Int = Int.MAX_VALUE,
  initialDelayMs: Long = 100L,
  maxDelayMs: Long = 1000, // 1 second
  factor: Double = 2.0,
  onRetry: (Throwable) -> Unit = {},
  block: suspend () -> T
) = runCatching {
  // runCatching turns the exception from the last attempt into Result.failure.
  retryIO(
    times = times,
    initialDelayMs = initialDelayMs,
    maxDelayMs = maxDelayMs,
    factor = factor,
    onRetry = onRetry,
    block = block
  )
}

/**
 * Retry a suspending function with configurable max attempts and delay, adapted for IO operations
 * @param times maximum number of times to retry
 * @param initialDelayMs initial delay in milliseconds between attempts
 * @param maxDelayMs maximum delay in milliseconds between attempts
 * @param factor multiplier to increase delay between attempts
 * @param block suspending function to retry
 * @return result of the block, throws the [Throwable] in case it fails [times] times in a row
 */
suspend fun <T> retryIO(
  times: Int = Int.MAX_VALUE,
  initialDelayMs: Long = 100L,
  maxDelayMs: Long = 1000, // 1 second
  factor: Double = 2.0,
  onRetry: (Throwable) -> Unit = {},
  block: suspend () -> T
): T {
  var currentDelay = initialDelayMs
  // Runs block times - 1 times here, then once more below. For times of 1 or less, block runs
  // exactly once with no retry.
  repeat(times - 1) {
    try {
      return block()
    } catch (e: Exception) {
      // A throwing onRetry is logged and ignored so it cannot end the retry loop.
      try {
        onRetry(e)
      } catch (ignore: Exception) {
        Timber.w(ignore, "Exception happens while doing onRetry action. Ignored it.")
      }
    }
    // delay before next retry
    delay(currentDelay)
    // With the defaults, the waits are 100, 200, 400, 800, then 1000 ms for each later wait.
    currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelayMs)
  }
  // The last attempt is outside the try, so its exception goes to the caller.
  return block() // last attempt
}
