package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This state holds setting for the export and within the export for the input and output.
 */
abstract class SaveSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

  /** Output folder where the exported file should be saved. */
  var outputFolder: String? by ImglySettings.PropertyDelegate(null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

  /** Name of the exported file. */
  var outputName: String? by ImglySettings.PropertyDelegate(null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

  /**
   * The setter is private, so only useUserUri writes this, always together with
   * OutputType.USER_URI.
   */
  var outputUri: Uri? by ImglySettings.PropertyDelegate(null, Uri::class.java, RevertStrategy.NONE, true, arrayOf("AbstractSaveSettings.OUTPUT_URI"), null, null, null, null, null)
    private set

  /** Exporting mode that configures when to export. */
  var outputMode: OutputMode by ImglySettings.PropertyDelegate(OutputMode.EXPORT_ALWAYS, OutputMode::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

  /** Format of the exported file. */
  var exportFormat: ExportFormat by ImglySettings.PropertyDelegate(ExportFormat.AUTO, ExportFormat::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)
    protected set

  /**
   * Kept private so the public outputType stays read-only and changes only through useUserUri. The
   * default is TEMP.
   */
  private var outputTypeValue: OutputType by ImglySettings.PropertyDelegate(OutputType.TEMP, OutputType::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

  /** Main output type that configures where to store the exported file. */
  val outputType: OutputType
    get() = outputTypeValue

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any = super.clone()

  /**
   * Export is not allowed at this level.
   */
  override fun isExportAllowed(): Boolean = false

  fun useUserUri(outputUri: Uri) {
    // The type and URI are set together, so outputType never reports USER_URI without a URI.
    outputTypeValue = OutputType.USER_URI
    this.outputUri = outputUri
  }

  companion object {
    /**
     * Locale setting used for placeholders.
     */
    var defaultLocale: Locale = Locale.US

    /**
     * Placeholder resolver. It replaces everything in <> with the current date,
     * formatted by [SimpleDateFormat] with the enclosed pattern.
     */
    var placeholderResolver: (name: String) -> String = { name ->
      "[<]([^<]*)[>]".toRegex().replace(name) {
        if (it.groupValues.size > 1) {
          // For example, "img_<yyyyMMdd>.jpg" becomes "img_" plus today's date in that pattern
          // plus ".jpg". "<>" yields an empty string. Because the group excludes "<", "a<b<c>"
          // replaces only "<c>". Invalid pattern letters make SimpleDateFormat throw
          // IllegalArgumentException.
          SimpleDateFormat(it.groupValues[1], defaultLocale).format(Date())
        } else {
          ""
        }
      }
    }
  }

}
