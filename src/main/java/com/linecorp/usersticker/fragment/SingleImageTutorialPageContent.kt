/*
 * Parcelable tutorial page holding a single image resource id, which defaults to 0; it writes and
 * reads that one int, and CREATOR restores it through the Parcel constructor.
 */
package com.linecorp.usersticker.fragment

import android.os.Parcel
import android.os.Parcelable

class SingleImageTutorialPageContent @JvmOverloads constructor(
  val imageResId: Int = 0
) : TutorialPageContent() {
  constructor(source: Parcel) : this(
      source.readInt()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(imageResId)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SingleImageTutorialPageContent> = object :
        Parcelable.Creator<SingleImageTutorialPageContent> {
      override fun createFromParcel(
        source: Parcel
      ): SingleImageTutorialPageContent = SingleImageTutorialPageContent(source)

      override fun newArray(size: Int): Array<SingleImageTutorialPageContent?> = arrayOfNulls(size)
    }
  }
}
