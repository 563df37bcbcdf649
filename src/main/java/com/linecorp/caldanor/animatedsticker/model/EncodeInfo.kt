/*
 * Holds the measurements of one APNG encode run and carries them between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, or every later field is read from the wrong position.
 */
package com.linecorp.caldanor.animatedsticker.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Size
import apng.ColorType
import com.linecorp.caldanor.extension.KParcelable
import app.extension.writeEnum
import java.io.File

class EncodeInfo(
    val file: File,
    val spentTime: Long,
    val imageSize: Size,
    val colorType: ColorType,
    val numberOfFrames: Int,
    val loopCount: Int,
    val numberOfColorsInPalette: Int,
    private val warningMessage: String? = null
) : KParcelable {

    /**
     * Reads the fields in writeToParcel's order: path, time, width, height, color type, frames,
     * loop count, palette size, then warning. A null path becomes File(""). The color type int is
     * used as an index into ColorType.values(): a negative value falls back to FullColor, and an
     * index past the end throws.
     */
    constructor(
        parcel: Parcel
    ) : this(
        file = File(parcel.readString() ?: ""),
        spentTime = parcel.readLong(),
        imageSize = Size(parcel.readInt(), parcel.readInt()),
        colorType = parcel.readInt().let { index ->
            if (index >= 0) ColorType.values()[index] else null
        } ?: ColorType.FullColor,
        numberOfFrames = parcel.readInt(),
        loopCount = parcel.readInt(),
        numberOfColorsInPalette = parcel.readInt(),
        warningMessage = parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(file.path)
        dest.writeLong(spentTime)
        dest.writeInt(imageSize.width)
        dest.writeInt(imageSize.height)
        // This must write the int that the Parcel constructor reads back as a ColorType.values()
        // index.
        dest.writeEnum(colorType)
        dest.writeInt(numberOfFrames)
        dest.writeInt(loopCount)
        dest.writeInt(numberOfColorsInPalette)
        dest.writeString(warningMessage)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EncodeInfo> = object : Parcelable.Creator<EncodeInfo> {
            override fun createFromParcel(source: Parcel): EncodeInfo {
                return EncodeInfo(source)
            }

            override fun newArray(size: Int): Array<EncodeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
