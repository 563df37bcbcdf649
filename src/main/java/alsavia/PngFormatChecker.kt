package alsavia

import decoder.PngHeader
import stream.Reader

object PngFormatChecker {

    /**
     * The result comes entirely from PngHeader.check on the given reader.
     */
    fun isPng(reader: Reader): Boolean {
        return PngHeader.check(reader)
    }
}
