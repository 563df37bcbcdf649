/*
 * Pairs two pending copy tasks, each yielding a Deferred Result of String.
 */
package app.sticker.usecase

import kotlinx.coroutines.Deferred

internal data class CopyJob(
    val copyImageFileJob: Deferred<Result<String>>,
    val copyProjectOutputFileJob: Deferred<Result<String>>)
