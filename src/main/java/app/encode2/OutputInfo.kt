package app.encode2

import java.io.File

/** The file an encode wrote its sticker into. */
data class OutputInfo(val file: File)
