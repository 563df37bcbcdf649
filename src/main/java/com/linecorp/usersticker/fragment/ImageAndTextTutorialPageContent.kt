/*
 * Parcelable tutorial page holding resource ids for an image, a title, a message and a button,
 * plus a button color. The Parcel constructor reads back exactly the five ints that writeToParcel
 * writes, matched only by position, so the two must keep the same order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.linecorp.usersticker.fragment

import android.os.Parcel
import android.os.Parcelable
import com.linecorp.usersticker.colors.DefaultResources

/**
 * Unset ids default to 0; the button color defaults to DefaultResources.defaultButtonColor.
 */
class ImageAndTextTutorialPageContent(
  val imageResId: Int = 0,
  val titleResId: Int = 0,
  val messageResId: Int = 0,
  val buttonResId: Int = 0,
  val buttonColorResId: Int = DefaultResources.defaultButtonColor
) : TutorialPageContent() {
  constructor(source: Parcel) : this(
      source.readInt(),
      source.readInt(),
      source.readInt(),
      source.readInt(),
      source.readInt()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(imageResId)
    writeInt(titleResId)
    writeInt(messageResId)
    writeInt(buttonResId)
    writeInt(buttonColorResId)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ImageAndTextTutorialPageContent> =
        object : Parcelable.Creator<ImageAndTextTutorialPageContent> {
          override fun createFromParcel(
            source: Parcel
          ): ImageAndTextTutorialPageContent = ImageAndTextTutorialPageContent(source)

          // Parcelable.Creator needs this for typed arrays; every slot starts null.
          override fun newArray(size: Int): Array<ImageAndTextTutorialPageContent?> =
              arrayOfNulls(size)
        }
  }
}
