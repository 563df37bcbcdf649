package encoding

import java.nio.charset.Charset

/** The charset of the texts written into binary formats, such as a PNG chunk's type. */
object Encodings {
    val CHARSET: Charset = Charsets.US_ASCII
}
