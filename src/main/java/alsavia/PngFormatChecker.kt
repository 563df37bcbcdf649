package alsavia

import com.github.penfeizhou.animation.apng.decode.APNGParser
import com.github.penfeizhou.animation.io.Reader

object PngFormatChecker {

    /**
     * The result comes entirely from APNGParser.isAPNG on the given reader.
     */
    fun isPng(reader: Reader): Boolean {
        return APNGParser.isAPNG(reader)
    }
}
