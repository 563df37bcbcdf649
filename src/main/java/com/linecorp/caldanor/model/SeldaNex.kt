/*
 * Wraps a LanviLio in one of several cases, each adding its own data, and lets every case cross
 * Android Parcels. Creating adds an image Uri, a From entry and an optional creation source;
 * Editing adds a StickerImage; Cropping adds an image Uri; UnitTest adds nothing. Each subclass
 * writes its fields and reads them back, in its Parcel constructor or Creator, in the same order.
 * The write and read sides of a subclass must therefore change together.
 */
package com.linecorp.caldanor.model

import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable

/**
 * The base class only stores the item; each subclass implements Parcelable itself and supplies its
 * own CREATOR.
 */
sealed class SeldaNex(
    val lanviLio: LanviLio,
) : Parcelable {
    class Creating : SeldaNex {
        val imageUri: Uri
        val from: From
        val creationSource: StickerCreationSource?

        constructor(
            lanviLio: LanviLio,
            from: From,
            imageUri: Uri,
            creationSource: StickerCreationSource?,
        ) : super(lanviLio) {
            this.from = from
            this.imageUri = imageUri
            this.creationSource = creationSource
        }

        /**
         * Reads in writeToParcel's order: item, From name, image Uri, then the creation source,
         * which may come back null.
         */
        constructor(source: Parcel) : this(
            requireNotNull(source.readParcelable<LanviLio>(LanviLio::class.java.classLoader)),
            enumValueOf(requireNotNull(source.readString())),
            requireNotNull(source.readParcelable<Uri>(Uri::class.java.classLoader)),
            // The typed readParcelable overload only exists from API 33 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                source.readParcelable<StickerCreationSource>(StickerCreationSource::class.java.classLoader)
            } else {
                source.readParcelable(
                    StickerCreationSource::class.java.classLoader,
                    StickerCreationSource::class.java,
                )
            },
        )

        override fun describeContents() = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeParcelable(lanviLio, flags)
            // From is stored by name rather than ordinal, so reordering its entries keeps old
            // parcels readable while renaming one does not.
            dest.writeString(from.name)
            dest.writeParcelable(imageUri, flags)
            // A null creation source is written as a null parcelable, which readParcelable on the
            // reading side returns as null.
            dest.writeParcelable(creationSource, flags)
        }

        /**
         * Kept as text in parcels, so the entry names are part of the stored format.
         */
        enum class From {
            Scratch,
            Gallery,
            Camera,
            CustomGallery,
            CustomGalleryScratch,
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Creating> =
                object : Parcelable.Creator<Creating> {
                    override fun createFromParcel(source: Parcel): Creating = Creating(source)

                    override fun newArray(size: Int): Array<Creating?> = arrayOfNulls(size)
                }
        }
    }

    class Editing : SeldaNex {
        val stickerImage: StickerImage

        constructor(
            lanviLio: LanviLio,
            stickerImage: StickerImage,
        ) : super(lanviLio) {
            this.stickerImage = stickerImage
        }

        /**
         * Both parcelables are required; a missing item or image makes requireNotNull throw
         * IllegalArgumentException.
         */
        constructor(source: Parcel) : this(
            requireNotNull(source.readParcelable<LanviLio>(LanviLio::class.java.classLoader)),
            requireNotNull(source.readParcelable<StickerImage>(LanviLio::class.java.classLoader)),
        )

        override fun describeContents() = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeParcelable(lanviLio, flags)
            dest.writeParcelable(stickerImage, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Editing> =
                object : Parcelable.Creator<Editing> {
                    override fun createFromParcel(source: Parcel): Editing = Editing(source)

                    override fun newArray(size: Int): Array<Editing?> = arrayOfNulls(size)
                }
        }
    }

    class UnitTest : SeldaNex {
        constructor(lanviLio: LanviLio) : super(lanviLio)

        /**
         * Private, so a UnitTest can be rebuilt from a Parcel only through CREATOR.
         */
        private constructor(source: Parcel) : this(
            requireNotNull(source.readParcelable<LanviLio>(LanviLio::class.java.classLoader)),
        )

        override fun describeContents() = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeParcelable(lanviLio, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UnitTest> =
                object : Parcelable.Creator<UnitTest> {
                    override fun createFromParcel(source: Parcel): UnitTest = UnitTest(source)

                    override fun newArray(size: Int): Array<UnitTest?> = arrayOfNulls(size)
                }
        }
    }

    /**
     * Keeps the item under its own private name as well as in the base property, as the same
     * reference; writeToParcel writes it through this name.
     */
    class Cropping(
        private val croppingLanviLio: LanviLio,
        val imageUri: Uri,
    ) : SeldaNex(croppingLanviLio) {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            // The group is written directly, with no class-name header in front of it. The reader
            // must therefore use LanviLio.CREATOR rather than readParcelable, and the two
            // sides must change together.
            croppingLanviLio.writeToParcel(dest, flags)
            dest.writeParcelable(imageUri, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Cropping> = Creator()
        }

        class Creator : Parcelable.Creator<Cropping> {
            override fun createFromParcel(parcel: Parcel): Cropping {
                // Must run first: it reads exactly the fields LanviLio.writeToParcel wrote, which
                // leaves the parcel positioned at the Uri.
                val stickerToEdit: LanviLio = LanviLio.CREATOR.createFromParcel(parcel)
                // A null Uri in the parcel makes requireNotNull throw IllegalArgumentException.
                val imageUri = requireNotNull(parcel.readParcelable<Uri>(Cropping::class.java.classLoader))

                return Cropping(stickerToEdit, imageUri)
            }

            override fun newArray(i: Int): Array<Cropping?> = arrayOfNulls(i)
        }
    }
}
