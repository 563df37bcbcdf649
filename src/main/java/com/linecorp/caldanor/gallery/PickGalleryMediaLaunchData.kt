/*
 * Wraps a GalleryConfig as Parcelable launch input for the contract. writeToParcel writes only the
 * config, and the creator reads it back with this class's class loader.
 */
package com.linecorp.caldanor.gallery

import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.gallery.model.GalleryConfig

data class PickGalleryMediaLaunchData(
    val galleryConfig: GalleryConfig,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(galleryConfig, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickGalleryMediaLaunchData> = LaunchDataCreator()
    }

    class LaunchDataCreator : Parcelable.Creator<PickGalleryMediaLaunchData> {

        override fun createFromParcel(parcel: Parcel): PickGalleryMediaLaunchData {
            return PickGalleryMediaLaunchData(
                parcel.readParcelable<GalleryConfig>(PickGalleryMediaLaunchData::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<PickGalleryMediaLaunchData?> {
            return arrayOfNulls(size)
        }
    }
}
