/*
 * Bundles the pending results of copying a sticker's image file and its project file.
 */
package app.sticker.usecase

import kotlinx.coroutines.Deferred

internal data class CopyJobs(
    val copyImageFileJob: Deferred<Result<String>>,
    val copyProjectOutputFileJob: Deferred<Result<String?>>
)
