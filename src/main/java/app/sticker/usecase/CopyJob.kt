package app.sticker.usecase

import s10.v0_2

/**
 * Holds two copy jobs, each yielding a Result with a String.
 */
internal data class CopyJob(
    val copyImageFileJob: v0_2<Result<String>>,
    val copyProjectOutputFileJob: v0_2<Result<String>>)
