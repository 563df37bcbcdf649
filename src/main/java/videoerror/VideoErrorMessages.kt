package videoerror

import app.R

/** The messages shown when a video can't be played. */
object VideoErrorMessages {
    val fileNotFound = R.string.video_error_file_not_found
    val unsupportedFormat = R.string.video_error_unsupported_format
    val cannotPlay = R.string.video_error_cannot_play
}
