/*
 * Adds photo export options to the shared save settings: how EXIF data is handled and the JPEG
 * quality, both kept in settings delegates that use no revert strategy. applyImageExportFormat
 * converts an image format into the inherited exportFormat, whose setter is protected, so callers
 * have a public way to choose the format.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.exif.modes.ExifMode
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyAll
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This state holds setting for the export and within the export for the input and output.
 */
open class PhotoEditorSaveSettings(parcel: Parcel? = null) : SaveSettings(parcel) {

  /**
   * Defaults to copying all EXIF data, and each settings object gets its own ExifModeCopyAll
   * instance.
   */
  var exifMode: ExifMode by ImglySettings.PropertyDelegate(ExifModeCopyAll(), ExifMode::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

  /**
   * Defaults to 80 and is stored as given, with no range check here.
   */
  var jpegQuality: Int by ImglySettings.PropertyDelegate(80, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf("AbstractSaveSettings.JPEG_QUALITY"), null, null, null, null, null)

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any = super.clone()

  public fun applyImageExportFormat(imageExportFormat: ImageExportFormat) {
    exportFormat = imageExportFormat.toExportFormat()
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PhotoEditorSaveSettings> {
      override fun createFromParcel(source: Parcel) = PhotoEditorSaveSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<PhotoEditorSaveSettings?>(size)
    }
  }

}
