/*
 * Names each kind of filter: a fixed set of adjustment singletons plus effect types that carry
 * data, each usable as a Parcelable and each with a display name. Adjustment objects write one
 * placeholder int, and their creators read and discard it and return the same singleton, so
 * identity survives unparceling. Effect types write their five fields in order and rebuild from
 * them, storing the theme by its enum name.
 */
package com.linecorp.caldanor.filter.core

import android.os.Parcel
import android.os.Parcelable
import filter.FilterTheme

sealed class FilterType(val displayName: String) : Parcelable {

    /**
     * The label passed in becomes the inherited displayName.
     */
    sealed class AdjustmentType(private val adjustmentName: String) : FilterType(adjustmentName) {

        object Brightness : AdjustmentType("Brightness") {

            override fun describeContents(): Int = 0

            /**
             * One int gives the object a body, and the creator must read exactly this int so the
             * data that follows stays aligned.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            class BrightnessCreator : Parcelable.Creator<Brightness> {
                /**
                 * The int is ignored, and returning the singleton keeps == and when checks on the
                 * object working.
                 */
                override fun createFromParcel(parcel: Parcel) = parcel.readInt().let {
                    Brightness
                }

                override fun newArray(size: Int) = arrayOfNulls<Brightness>(size)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Brightness> = BrightnessCreator()
        }

        /**
         * Uses the same one-int layout as Brightness, so when it is parceled through
         * writeParcelable, only the stored class name tells the objects apart on read.
         */
        object Contrast : AdjustmentType("Contrast") {

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            class ContrastCreator : Parcelable.Creator<Contrast> {
                override fun createFromParcel(parcel: Parcel) = parcel.readInt().let {
                    Contrast
                }

                override fun newArray(size: Int) = arrayOfNulls<Contrast>(size)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Contrast> = ContrastCreator()
        }

        /**
         * Follows the Brightness layout, and its creator returns the Exposure singleton.
         */
        object Exposure : AdjustmentType("Exposure") {

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            class ExposureCreator : Parcelable.Creator<Exposure> {
                override fun createFromParcel(parcel: Parcel) = parcel.readInt().let {
                    Exposure
                }

                override fun newArray(size: Int) = arrayOfNulls<Exposure>(size)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Exposure> = ExposureCreator()
        }

        /**
         * Follows the Brightness layout, and its creator returns the Highlights singleton.
         */
        object Highlights : AdjustmentType("Highlights") {

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            class HighlightsCreator : Parcelable.Creator<Highlights> {
                override fun createFromParcel(parcel: Parcel) = parcel.readInt().let {
                    Highlights
                }

                override fun newArray(size: Int) = arrayOfNulls<Highlights>(size)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Highlights> = HighlightsCreator()
        }

        /**
         * Follows the Brightness layout, and its creator returns the Saturation singleton.
         */
        object Saturation : AdjustmentType("Saturation") {

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            class SaturationCreator : Parcelable.Creator<Saturation> {
                override fun createFromParcel(parcel: Parcel) = parcel.readInt().let {
                    Saturation
                }

                override fun newArray(size: Int) = arrayOfNulls<Saturation>(size)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Saturation> = SaturationCreator()
        }

        /**
         * Follows the Brightness layout, and its creator returns the Shadows singleton.
         */
        @Suppress("unused")
        object Shadows : AdjustmentType("Shadows") {

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            class ShadowsCreator : Parcelable.Creator<Shadows> {
                override fun createFromParcel(parcel: Parcel) = parcel.readInt().let {
                    Shadows
                }

                override fun newArray(size: Int) = arrayOfNulls<Shadows>(size)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Shadows> = ShadowsCreator()
        }

        /**
         * Follows the Brightness layout, and its creator returns the Sharpen singleton.
         */
        object Sharpen : AdjustmentType("Sharpen") {

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            class SharpenCreator : Parcelable.Creator<Sharpen> {
                override fun createFromParcel(parcel: Parcel) = parcel.readInt().let {
                    Sharpen
                }

                override fun newArray(size: Int) = arrayOfNulls<Sharpen>(size)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Sharpen> = SharpenCreator()
        }
    }

    /**
     * As a data class, its equals and hashCode cover all five fields, and name doubles as
     * displayName.
     */
    data class EffectType(
        val id: Int,
        val name: String,
        val lutResourceId: Int,
        val previewResId: Int,
        val styleCategory: FilterTheme,
    ) : FilterType(name) {

        override fun describeContents(): Int = 0

        /**
         * This write order is the read order in EffectTypeCreator. A mismatch shifts every later
         * read, including the float that Filter.Effect writes after it.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(name)
            dest.writeInt(lutResourceId)
            dest.writeInt(previewResId)
            // The theme is stored by its constant name, so valueOf must find that same name on
            // read.
            dest.writeString(styleCategory.name)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<EffectType> = EffectTypeCreator()
        }

        class EffectTypeCreator : Parcelable.Creator<EffectType> {
            /**
             * Throws if either string is null or if the theme string names no FilterTheme
             * constant.
             */
            override fun createFromParcel(parcel: Parcel): EffectType = EffectType(
                id = parcel.readInt(),
                name = parcel.readString()!!,
                lutResourceId = parcel.readInt(),
                previewResId = parcel.readInt(),
                styleCategory = FilterTheme.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<out EffectType?> = arrayOfNulls(size)
        }
    }
}
