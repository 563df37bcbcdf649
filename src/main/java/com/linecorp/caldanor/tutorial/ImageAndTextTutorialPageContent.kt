/*
 * Holds the resource ids for one tutorial page with an image, title, message and button, and moves
 * them through a Parcel. The parcel constructor and writeToParcel form a pair, and CREATOR links
 * them for the platform.
 */
package com.linecorp.caldanor.tutorial

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import resource.R

class ImageAndTextTutorialPageContent(
    @DrawableRes val imageResId: Int = 0,
    @StringRes val titleResId: Int = 0,
    @StringRes val messageResId: Int = 0,
    @StringRes val buttonResId: Int = 0,
    @ColorRes val buttonColorResId: Int = R.color.tutorial_button_default,
) : TutorialPageContent() {

    companion object {
        /**
         * Reuses the zero NO_STATE value from the base class.
         */
        @JvmField
        val DEFAULT_STATE: Int = NO_STATE

        @JvmField
        val CREATOR: Parcelable.Creator<ImageAndTextTutorialPageContent> =
            object : Parcelable.Creator<ImageAndTextTutorialPageContent> {
                override fun createFromParcel(source: Parcel): ImageAndTextTutorialPageContent {
                    // Delegates to the secondary constructor, which reads the fields back from the
                    // Parcel.
                    return ImageAndTextTutorialPageContent(source)
                }

                override fun newArray(size: Int): Array<ImageAndTextTutorialPageContent?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Reads the five ints positionally, so the order must match writeToParcel exactly or fields
     * swap silently.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    /**
     * Writes the fields in constructor-parameter order so the Parcel constructor can read them
     * back in sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(imageResId)
        dest.writeInt(titleResId)
        dest.writeInt(messageResId)
        dest.writeInt(buttonResId)
        dest.writeInt(buttonColorResId)
    }
}
