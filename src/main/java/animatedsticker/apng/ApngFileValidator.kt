/*
 * Reads the file on the IO dispatcher and maps the result of PngFormatChecker.isPng on its stream
 * to Valid or NotApng.
 */
package animatedsticker.apng

import alsavia.PngFormatChecker
import com.github.penfeizhou.animation.io.StreamReader
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ApngFileValidator : FileValidator {
  override suspend fun check(file: File): ValidationResult = withContext(Dispatchers.IO) {
    // use closes the reader whether the check returns or throws.
    StreamReader(FileInputStream(file)).use { inputStream ->
      when (PngFormatChecker.isPng(inputStream)) {
        true -> ValidationResult.Valid
        false -> ValidationResult.NotApng
      }
    }
  }
}
